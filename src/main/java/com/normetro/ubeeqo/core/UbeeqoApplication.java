/*
 * Sets up the process-wide application. On creation it starts the Raygun crash reporter and
 * attaches its exception handler, and it logs creation and low-memory events. It also reports
 * whether a navigation bar takes up screen space. It measures only once and caches the answer in
 * two fields for later calls.
 */
package com.normetro.ubeeqo.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.mindscapehq.android.raygun4android.RaygunClient;

/**
 * This class is the application
 */

public class UbeeqoApplication extends Application {
    /**
     * metricsChecked tells whether hasNavigationBar already holds a measured answer.
     */
    private boolean hasNavigationBar, metricsChecked = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash reporter is set up at startup, before anything else in the application runs.
        RaygunClient.init(getApplicationContext());
        RaygunClient.attachExceptionHandler();

        Log.i("[UBEEQO] Application", "Creating Ubeeqo");
    }

    @SuppressLint("NewApi")
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("[UBEEQO] Application", "onLowMemory");
    }

    @SuppressWarnings("deprecation")
    public final boolean hasNavigationBarOverlay() {
        if (!metricsChecked){
            // Before KitKat the answer is fixed at false and no measuring is done.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                metricsChecked = true;
                return hasNavigationBar = false;
            }

            DisplayMetrics realScreenDisplayMetrics = new DisplayMetrics();
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            display.getRealMetrics(realScreenDisplayMetrics);
            int realScreenHeight = realScreenDisplayMetrics.heightPixels;
            int realScreenWidth = realScreenDisplayMetrics.widthPixels;

            DisplayMetrics appUsableDisplayMetrics = new DisplayMetrics();
            display.getMetrics(appUsableDisplayMetrics);
            int appUsableScreenHeight = appUsableDisplayMetrics.heightPixels;
            int appUsableScreenWidth = appUsableDisplayMetrics.widthPixels;

            // Real metrics cover the whole display while getMetrics leaves out system decorations,
            // so a real height of 1920 against a usable 1794 means a bar is there; checking the
            // width as well catches a bar at the side in landscape.
            hasNavigationBar = (realScreenWidth > appUsableScreenWidth || realScreenHeight > appUsableScreenHeight);
            metricsChecked = true;
        }

        return hasNavigationBar;
    }
}
