/*
 * Drives the app screen by screen under Robolectric with native graphics. start opens the
 * manifest's launcher activity while an in-process ApiServer listens, and run then builds each
 * activity from the intent the previous screen started, after letting the main looper and every
 * started service finish. show prints the visible texts and web addresses of each window and saves
 * a PNG of it, numbered in the order the screens appeared. The server is stopped once the chain
 * ends or a screen throws.
 */
package com.normetro.ubeeqo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import carshare.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app: runs the launcher activity that the manifest names under Robolectric, then what
 * the app starts in turn, with the API server stand-in in-process; prints each screen and saves it
 * as a PNG under target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Caps the chain so that activities which keep starting one another still end the run; an
     * eleventh screen is never built.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Null when the manifest names no launcher activity; run then shows no screen.
        Intent next = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        File folder = new File("target/screens");
        // Existing PNGs with the same names are overwritten.
        folder.mkdirs();
        // The server must listen before the first activity is set up, because that activity may
        // send requests during its startup.
        ApiServer server = Host.startApiServer();
        try {
            run(application, next, folder);
        } finally {
            // Runs even when a screen throws, so the port is free again for the next run.
            server.stop();
        }
    }

    private static void run(Application application, Intent next, File folder) throws Exception {
        // The chain stops when the last screen started no activity or after MAX_SCREENS screens.
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, resume and visible, so its window is
            // laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Idles first so that delayed posts fire and may start a service. The loop repeats
            // while a service ran, because that service's results can post more work or start
            // another service.
            do {
                Host.idle(3);
            } while (Host.runNextStartedService());
            // For example, the second screen built from WebActivity is saved as
            // "2-WebActivity.png".
            show(activity, new File(folder, screen + "-" + type.getSimpleName() + ".png"));
            // Takes the oldest activity start still queued on the application, whichever screen
            // made it; null ends the loop.
            next = shadowOf(application).getNextStartedActivity();
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        // A finishing screen is still printed and drawn, with the flag shown after its class name.
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root);
        // A view that was never laid out has zero width or height, which createBitmap rejects, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void print(View view) {
        // Skips a view hidden by itself or by a parent, or lying wholly off screen, together with
        // its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead. Buttons are TextViews too, so their labels
            // are printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof WebView) {
            // A WebView is checked before ViewGroup, so its own children are never visited; only
            // the last address it loaded is printed.
            System.out.println("   WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
