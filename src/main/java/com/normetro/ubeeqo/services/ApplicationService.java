/*
 * A bound service that logs its creation and destruction and hands each binding client the same
 * ServiceBinder, which points back to this instance.
 */
package com.normetro.ubeeqo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * @category Service
 *
 */
public class ApplicationService extends Service {
	
    private final IBinder binder = new ServiceBinder(this);

    
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		Log.i("[UBEEQO] Service(app)", "### Service Created ###");
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		Log.i("[UBEEQO] Service(app)", "### Service Destroyed ###");
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return this.binder;
	}
    
	@Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Not sticky: if the process is killed after a start, the system does not recreate the
        // service until it is started again.
        return Service.START_NOT_STICKY;    
    }

}
