/*
 * Runnable that starts SplashActivity's serviceIntent, reading the field when it runs rather than
 * when it is built.
 */
package com.normetro.ubeeqo;

final class SplashServiceStarter implements Runnable
{
    final SplashActivity activity;

    SplashServiceStarter(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.startService(activity.serviceIntent);
    }
}
