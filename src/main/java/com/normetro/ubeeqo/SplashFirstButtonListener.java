package com.normetro.ubeeqo;

import android.view.View;

final class SplashFirstButtonListener implements View.OnClickListener
{
    final SplashActivity activity;

    SplashFirstButtonListener(SplashActivity splashactivity)
    {
        activity = splashactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.attemptLogin();
    }
}
