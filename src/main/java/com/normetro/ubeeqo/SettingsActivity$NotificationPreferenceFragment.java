package com.normetro.ubeeqo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.normetro.ubeeqo.auth.RestClient;
import com.normetro.ubeeqo.services.NotificationsRegistrationService;

/**
 * Notifications settings page with a single switch for new-message notifications.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$NotificationPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar is looked up in the hosting activity, so this fragment only works inside a
        // layout that has R.id.toolbar.
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.pref_header_notifications);

        addPreferencesFromResource(R.xml.pref_notification);
        setHasOptionsMenu(true);


        final Intent serviceIntent = new Intent(this.getActivity(), NotificationsRegistrationService.class);
        final SwitchPreference notificationsNewMessage = (SwitchPreference)findPreference("notifications_new_message");

        // The title shows the current state instead of a fixed label.
        if (notificationsNewMessage.isChecked()) {
            notificationsNewMessage.setTitle(R.string.enabled);
        } else {
            notificationsNewMessage.setTitle(R.string.disabled);
        }

        // When the RestClient reports that it is not available, the switch is greyed out while
        // keeping its stored value.
        if (!(new RestClient(
                getActivity().getApplicationContext()
        )).isAvailable()) {
            notificationsNewMessage.setEnabled(false);

        }

        notificationsNewMessage.setOnPreferenceChangeListener(
                new NotificationPreferenceChangeListener(this, serviceIntent)
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent i = new Intent(getActivity(), SettingsActivity.class);
            // Restarts the settings activity as a new task and finishes the current one, rather
            // than relying on the back stack.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            startActivity(i);
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
