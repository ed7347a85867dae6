/*
 * Settings screen filled from the pref_data_sync resource. Its sync_frequency entry goes to
 * SettingsActivity.bindPreferenceToValue, and the Up button restarts SettingsActivity and then
 * closes the activity that hosts the fragment.
 */
package com.normetro.ubeeqo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DataSyncPreferenceFragment extends PreferenceFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated first, because findPreference below returns null for a
        // key that is not loaded yet.
        addPreferencesFromResource(R.xml.pref_data_sync);
        // Without this the fragment does not receive the home item in onOptionsItemSelected.
        setHasOptionsMenu(true);
        SettingsActivity.bindPreferenceToValue(findPreference("sync_frequency"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            Intent mIntent = new Intent(this.getActivity(), SettingsActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            startActivity(mIntent);
            // Finishing the host leaves the newly started SettingsActivity in its place.
            getActivity().finish();
            return true;
        }
        // Any item other than home gets the default handling.
        return super.onOptionsItemSelected(item);
    }

}
