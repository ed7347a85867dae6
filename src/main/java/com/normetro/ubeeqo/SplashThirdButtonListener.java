package com.normetro.ubeeqo;

import android.view.View;

final class SplashThirdButtonListener implements View.OnClickListener
{
    final SplashActivity activity;

    SplashThirdButtonListener(SplashActivity splashactivity)
    {
        activity = splashactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.openForgotPassword();
    }
}
