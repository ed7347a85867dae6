/*
 * Click handler that passes every tap to SplashActivity.openCreateAccount; it holds no state apart
 * from the activity.
 */
package com.normetro.ubeeqo;

import android.view.View;

final class SplashCreateAccountListener implements View.OnClickListener
{
    final SplashActivity activity;

    SplashCreateAccountListener(SplashActivity splashactivity)
    {
        activity = splashactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.openCreateAccount();
    }
}
