/*
 * Done-button handler for DidactitielActivity: it records the "didactitiel" flag in the default
 * shared preferences, opens SplashActivity with the same flag as an extra, and finishes the
 * current screen.
 */
package com.normetro.ubeeqo;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

final class DidactitielDoneListener implements View.OnClickListener
{
    final DidactitielActivity activity;

    DidactitielDoneListener(DidactitielActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("didactitiel", true).apply();
        Intent i = new Intent(activity, SplashActivity.class);
        i.putExtra("didactitiel", true);
        activity.startActivity(i);
        activity.finish();
    }
}
