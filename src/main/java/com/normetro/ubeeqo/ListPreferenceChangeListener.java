/*
 * Change listener that shows a preference's new value as its summary: the display entry for a
 * ListPreference, the plain string for any other kind.
 */
package com.normetro.ubeeqo;

import android.preference.ListPreference;
import android.preference.Preference;

final class ListPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
    @Override
    public final boolean onPreferenceChange(Preference preference, Object value)
    {
        String stringValue = value.toString();

        if (preference instanceof ListPreference)
        {
            ListPreference listPreference = (ListPreference) preference;
            // findIndexOfValue returns -1 for a value missing from the entry values, and the
            // summary is then cleared. Example: values {"15","60"} with "60" gives index 1, so the
            // summary is entries[1].
            int index = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        }
        else
        {
            preference.setSummary(stringValue);
        }
        // Returning true lets the new value be saved.
        return true;
    }
}
