/*
 * Binds an ApplicationActivity to a service: on connection it casts the binder to ServiceBinder,
 * stores the service it returns on the activity and sets the activity's serviceBound flag, which
 * disconnection clears.
 */
package com.normetro.ubeeqo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.normetro.ubeeqo.services.ServiceBinder;

final class ApplicationServiceConnection implements ServiceConnection
{
    final ApplicationActivity activity;

    ApplicationServiceConnection(ApplicationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        activity.serviceBound = true;
        // The cast requires the bound service to hand back a ServiceBinder; any other IBinder
        // throws ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        activity.applicationService = binder.getService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0)
    {
        // Only the flag is reset, so applicationService keeps its last reference.
        activity.serviceBound = false;
    }
}
