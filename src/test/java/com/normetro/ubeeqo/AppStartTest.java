/*
 * Checks that the application object is a UbeeqoApplication and that the manifest's launcher is
 * SplashActivity. On a fresh install, where the tutorial preference is unset, the splash must
 * start DidactitielActivity and finish itself.
 */
package com.normetro.ubeeqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.normetro.ubeeqo.core.UbeeqoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheSplashWhichHandsOnToTheTutorialOnAFirstRun() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof UbeeqoApplication);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // No looper idling is needed here: the splash starts the tutorial and finishes during
        // setup itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DidactitielActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
