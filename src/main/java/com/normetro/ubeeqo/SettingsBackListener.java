/*
 * Click handler that finishes the SettingsActivity it was built with, returning to the screen
 * beneath it.
 */
package com.normetro.ubeeqo;

import android.view.View;

final class SettingsBackListener implements View.OnClickListener
{
    final SettingsActivity activity;

    SettingsBackListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
