package com.normetro.ubeeqo;

import android.view.View;

final class SplashSecondButtonListener implements View.OnClickListener
{
    final SplashActivity activity;

    SplashSecondButtonListener(SplashActivity splashactivity)
    {
        activity = splashactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.openCreateAccount();
    }
}
