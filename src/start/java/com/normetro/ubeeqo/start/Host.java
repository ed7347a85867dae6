package com.normetro.ubeeqo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The host's part of running the app under Robolectric, for the start and the tests: it runs what
 * the app started and the main looper's work, and no more.
 */
public final class Host {
    private static int startId;

    private Host() {
    }

    /** Runs the main looper's work that is due within the next seconds, delayed work included. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Creates and starts the service that the intent names, as the system would, waits while it
     * works on a thread of its own until it stops itself, then runs the main looper's work.
     */
    public static Service runService(Intent intent) throws Exception {
        Class<? extends Service> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, ++startId).get();
        long deadline = System.currentTimeMillis() + 20000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Runs the next service that the app started, if any; true when there was one. */
    public static boolean runNextStartedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return false;
        }
        runService(intent);
        return true;
    }
}
