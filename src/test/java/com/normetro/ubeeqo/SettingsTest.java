/*
 * Checks SettingsActivity: the header list of two pages under a toolbar whose arrow closes the
 * screen, the single pane except on extra-large screens, and which fragment names are accepted. It
 * also covers the data sync summary with the restart from home, and the notification switch with
 * its title, registration service and offline state. settings opens the header list or, given a
 * page class, that page directly; page finds the shown PreferenceFragment.
 */
package com.normetro.ubeeqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.normetro.ubeeqo.services.NotificationsRegistrationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static SettingsActivity settings(Class<?> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        if (page != null) {
            // EXTRA_SHOW_FRAGMENT makes PreferenceActivity open this fragment at once instead of
            // the header list.
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName());
        }
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static PreferenceFragment page(SettingsActivity activity) {
        // Returns the first PreferenceFragment found and fails the test if there is none.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                return (PreferenceFragment) fragment;
            }
        }
        throw new AssertionError("no preference page");
    }

    @Test
    public void settingsListTheirPagesBelowTheToolbarWhoseArrowCloses() {
        SettingsActivity activity = settings(null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Index 0 means the toolbar is the first child of its parent, above the list.
        assertEquals(0, ((ViewGroup) toolbar.getParent()).indexOfChild(toolbar));
        // Exactly two headers, with the notifications page first.
        assertEquals(2, activity.getListAdapter().getCount());
        assertEquals(app.getString(R.string.pref_header_notifications),
                ((PreferenceActivity.Header) activity.getListAdapter().getItem(0)).getTitle(app.getResources()));
        assertFalse(activity.onIsMultiPane());

        // Only the two page classes are valid, so an intent naming any other fragment cannot make
        // the settings load it.
        assertTrue(activity.isValidFragment(SettingsActivity.NotificationPreferenceFragment.class.getName()));
        assertTrue(activity.isValidFragment(DataSyncPreferenceFragment.class.getName()));
        assertFalse(activity.isValidFragment("com.example.InjectedFragment"));

        // The toolbar's navigation arrow is its ImageButton child; clicking it finishes the
        // activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void extraLargeScreensShowTwoPanes() {
        assertTrue(settings(null).onIsMultiPane());
    }

    @Test
    public void dataSyncShowsTheChosenFrequencyAndHomeRestartsTheSettings() {
        SettingsActivity activity = settings(DataSyncPreferenceFragment.class);
        PreferenceFragment page = page(activity);
        ListPreference frequency = (ListPreference) page.findPreference("sync_frequency");
        // The summary shows the label of the stored value, "1 hour" by default. After the change
        // to value "15" it shows the matching label "15 minutes".
        assertEquals("1 hour", frequency.getSummary());

        frequency.getOnPreferenceChangeListener().onPreferenceChange(frequency, "15");
        assertEquals("15 minutes", frequency.getSummary());

        // Home is handled by the page: it returns true, restarts SettingsActivity in a new task
        // and finishes this one.
        assertTrue(page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationSwitchNamesItsStateAndStartsTheRegistration() {
        SettingsActivity activity = settings(SettingsActivity.NotificationPreferenceFragment.class);
        // The toolbar title names the page that is shown.
        assertEquals(app.getString(R.string.pref_header_notifications),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        Preference notifications = page(activity).findPreference("notifications_new_message");
        assertTrue(notifications.isEnabled());
        // The title names the switch's state, "enabled" while it is on.
        assertEquals(app.getString(R.string.enabled), notifications.getTitle());

        // The listener accepts the change, retitles the switch and starts
        // NotificationsRegistrationService with "register" false; the default of true means a
        // missing extra would fail the check.
        assertTrue(notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, false));

        assertEquals(app.getString(R.string.disabled), notifications.getTitle());
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(NotificationsRegistrationService.class.getName(), registration.getComponent().getClassName());
        assertFalse(registration.getBooleanExtra("register", true));
    }

    @Test
    public void notificationSwitchIsDisabledOffline() {
        // Going offline before the page opens leaves the switch disabled.
        WebActivityTest.offline();
        SettingsActivity activity = settings(SettingsActivity.NotificationPreferenceFragment.class);
        assertFalse(page(activity).findPreference("notifications_new_message").isEnabled());
    }
}
