/*
 * Click handler that forwards each tap to SplashActivity.attemptLogin; all login work happens in
 * the activity.
 */
package com.normetro.ubeeqo;

import android.view.View;

final class SplashLoginListener implements View.OnClickListener
{
    final SplashActivity activity;

    SplashLoginListener(SplashActivity splashactivity)
    {
        activity = splashactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.attemptLogin();
    }
}
