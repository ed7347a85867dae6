/*
 * Handles a boolean notification preference. The value "true" or "false" retitles the preference
 * as enabled or disabled and starts the shared intent's service with a matching "register" extra.
 * Any other value returns false, so the change is refused and not stored.
 */
package com.normetro.ubeeqo;

import android.content.Intent;
import android.preference.Preference;

final class NotificationPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
    final SettingsActivity.NotificationPreferenceFragment fragment;
    final Intent intent;

    NotificationPreferenceChangeListener(SettingsActivity.NotificationPreferenceFragment fragment, Intent intent)
    {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value)
    {
        // The value is compared through toString, so Boolean.TRUE and the string "true" both
        // match.
        if (value.toString().equals("true"))
        {
            preference.setTitle(R.string.enabled);
            // The same Intent object is reused on every change, and each call overwrites its
            // register extra.
            intent.putExtra("register",true);
            fragment.getActivity().startService(intent);
            return true;
        }
        else
        {
            if (value.toString().equals("false"))
            {
                preference.setTitle(R.string.disabled);
                intent.putExtra("register",false);
                fragment.getActivity().startService(intent);
                return true;
            }
            else
            {
                // Refuses the change; nothing is retitled and no service is started.
                return false;
            }
        }
    }
}
