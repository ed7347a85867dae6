/*
 * Builds a preference screen whose headers come from a resource and which uses two panes only on
 * extra-large screens, with a toolbar inserted above the list whose back icon goes to a listener.
 * The nested notification fragment titles that toolbar and loads its switch preference. It labels
 * the switch by its checked state, disables it while no network is available, and passes changes
 * to a listener together with an intent for NotificationsRegistrationService.
 * bindPreferenceToValue attaches one shared static listener and fires it at once with the stored
 * value.
 */
package com.normetro.ubeeqo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetro.ubeeqo.auth.RestClient;
import com.normetro.ubeeqo.services.NotificationsRegistrationService;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {

    /**
     * One static instance is shared by every preference passed to bindPreferenceToValue.
     */
    static Preference.OnPreferenceChangeListener bindListener = new ListPreferenceChangeListener();
    private Toolbar toolbar;

    /**
     * Attaches the shared listener to the preference and fires it once with the stored value.
     */
    static void bindPreferenceToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(bindListener);
        // Reads the stored value as a string with "" as the default, so only string-valued
        // preferences may be passed; getString on a value of another type throws
        // ClassCastException.
        bindListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Climbs three parents up from the list view to reach the enclosing LinearLayout, so this
        // depends on the framework's preference layout nesting; a different nesting makes the cast
        // fail.
        LinearLayout root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
        // Inflated against root without attaching, so it gets root's layout params, then inserted
        // at index 0 to sit above the list.
        this.toolbar = (Toolbar)LayoutInflater.from(this).inflate(R.layout.preferences_toolbar, root, false);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        root.addView(this.toolbar, 0);
        toolbar.setNavigationOnClickListener(new SettingsBackListener(this));
    }

    @Override
    public boolean onIsMultiPane() {
        // Masks out the screen size class, so only extra-large screens get two panes and large
        // ones stay single-pane.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // The framework refuses to instantiate any fragment name other than these four.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || DataSyncPreferenceFragment.class.getName().equals(fragmentName)
                || NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Needs the activity's view tree to contain a view with id toolbar that holds a
            // toolbar_title text view, or the lookups return null.
            Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
            TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
            toolbar_title.setText(R.string.pref_header_notifications);

            addPreferencesFromResource(R.xml.pref_notification);
            setHasOptionsMenu(true);


            final Intent serviceIntent = new Intent(this.getActivity(), NotificationsRegistrationService.class);
            // The key must match the switch declared in pref_notification.
            final SwitchPreference notificationsNewMessage = (SwitchPreference)findPreference("notifications_new_message");

            // Sets the title once from the state stored at creation; later toggles reach only the
            // listener attached below.
            if (notificationsNewMessage.isChecked()) {
                notificationsNewMessage.setTitle(R.string.enabled);
            } else {
                notificationsNewMessage.setTitle(R.string.disabled);
            }

            if (!(new RestClient(
                    getActivity().getApplicationContext()
            )).isNetworkAvailable()) {
                // Disabled while offline so it cannot be toggled, and it stays disabled for this
                // fragment's lifetime even if the network returns.
                notificationsNewMessage.setEnabled(false);

            }

            notificationsNewMessage.setOnPreferenceChangeListener(
                    new NotificationPreferenceChangeListener(this, serviceIntent)
            );
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // Home restarts the settings activity in a new task and finishes the current one
            // instead of popping back.
            if (id == android.R.id.home) {
                Intent i = new Intent(getActivity(), SettingsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                startActivity(i);
                getActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

    }

}
