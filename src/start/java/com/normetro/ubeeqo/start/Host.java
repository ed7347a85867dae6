package com.normetro.ubeeqo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import carshare.server.ApiServer;

import com.normetro.ubeeqo.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

/**
 * The host's part of running the app under Robolectric, for the start and the tests: it runs what
 * the app started and the main looper's work, and no more.
 */
public final class Host {
    /**
     * Counts start commands across the whole run, so each start gets a new id as the system would
     * give.
     */
    private static int startId;

    private Host() {
    }

    /** Starts the API server stand-in on the port of the app's api_base. */
    public static ApiServer startApiServer() throws Exception {
        // Takes the port from api_base so that the app's own requests reach this server.
        Uri base = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base));
        return ApiServer.start(base.getPort(), Paths.get(ApiServer.USERS));
    }

    /** Runs the main looper's work that is due within the next seconds, delayed work included. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Creates and starts the service that the intent names, as the system would, and runs the main
     * looper while the service works on a thread of its own, until it stops itself.
     */
    public static Service runService(Intent intent) throws Exception {
        Class<? extends Service> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // No start flags; start ids count up from 1 for the life of the process.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, ++startId).get();
        // Gives the service at most 20 seconds to stop itself; after that it is returned still
        // running.
        long deadline = System.currentTimeMillis() + 20000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            // Runs whatever the service's thread posted to the main looper, checking again every
            // 10 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs what the service posted just before it stopped, which the loop may not have
        // reached.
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
