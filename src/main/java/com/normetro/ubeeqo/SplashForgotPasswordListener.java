/*
 * Click handler that passes every tap to SplashActivity.openForgotPassword; it keeps nothing but
 * the activity reference.
 */
package com.normetro.ubeeqo;

import android.view.View;

final class SplashForgotPasswordListener implements View.OnClickListener
{
    final SplashActivity activity;

    SplashForgotPasswordListener(SplashActivity splashactivity)
    {
        activity = splashactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.openForgotPassword();
    }
}
