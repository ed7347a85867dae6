/*
 * Checks that ApplicationActivity binds ApplicationService, fills its sliding menu, binds again on
 * each resume and unbinds on each pause. The service is built directly, and its binder is
 * registered on the shadow application, so the activity's bindService connects to this very
 * instance.
 */
package com.normetro.ubeeqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.normetro.ubeeqo.services.ApplicationService;
import com.normetro.ubeeqo.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest {

    @Test
    public void bindsTheApplicationServiceShowsTheMenuAndRebindsOnResume() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ApplicationService.class);
        ApplicationService service = Robolectric.buildService(ApplicationService.class, intent).create().get();
        // Without this registration, a bindService with an equal intent would get no binder from
        // this service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ApplicationService.class), service.onBind(intent));

        ActivityController<ApplicationActivity> controller = Robolectric.buildActivity(ApplicationActivity.class).setup();
        ApplicationActivity activity = controller.get();
        // The connection callback arrives through the main looper, so it must run before the
        // service field is checked.
        Host.idle(1);

        assertSame(service, activity.applicationService);
        ListView menu = activity.getSlidingMenu().getMenu().findViewById(android.R.id.list);
        // The menu list holds nine entries.
        assertEquals(9, menu.getAdapter().getCount());

        // Each pause drops the connection and each resume makes a new one. After two pauses
        // nothing is left bound and exactly one unbound connection is recorded.
        controller.pause();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        controller.resume();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        controller.pause();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
