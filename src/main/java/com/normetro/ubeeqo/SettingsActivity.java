package com.normetro.ubeeqo;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Preference screen that adds its own toolbar above the system list layout.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * One listener is shared by every preference bound through bindPreferenceToValue.
     */
    static Preference.OnPreferenceChangeListener bindListener = new ListPreferenceChangeListener();
    private Toolbar toolbar;

    /**
     * Attaches the shared listener to the preference and fires it once with the stored value.
     */
    static void bindPreferenceToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(bindListener);
        // The stored value is read as a String with "" as the default, so this only fits
        // preferences that store strings.
        bindListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Walks three parents up from the list view to reach the LinearLayout root; this relies on
        // the platform's preference layout nesting and fails with a ClassCastException if that
        // changes.
        LinearLayout root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
        this.toolbar = (Toolbar)LayoutInflater.from(this).inflate(R.layout.preferences_toolbar, root, false);

        toolbar.l();
        // Index 0 places the toolbar above the preference list.
        root.addView(this.toolbar, 0);
        toolbar.a(new SettingsBackListener(this));
    }

    @Override
    public boolean onIsMultiPane() {
        // Two-pane layout only on screens of xlarge size or bigger.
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
        // Only fragment names in this list may be loaded by the activity; any new preference
        // fragment has to be added here.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || DataSyncPreferenceFragment.class.getName().equals(fragmentName)
                || SettingsActivity$NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

}
