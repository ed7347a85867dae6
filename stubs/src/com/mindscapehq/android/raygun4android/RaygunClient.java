/*
 * Stand-in for the crash reporter's client, which no registry serves: init(Context) keeps the
 * context and attachExceptionHandler() installs an uncaught-exception handler that logs the crash
 * and hands it on to the handler that was there before.
 */
package com.mindscapehq.android.raygun4android;

import android.content.Context;
import android.util.Log;

public final class RaygunClient {
    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static void attachExceptionHandler() {
        final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                // Only logs the crash; the real client also sends a report to the service.
                Log.e("[CARSHARE] Crash", "Uncaught exception in " + context.getPackageName()
                        + " on thread " + thread.getName(), error);
                if (before != null) {
                    before.uncaughtException(thread, error);
                }
            }
        });
    }
}
