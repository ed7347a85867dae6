/*
 * Animator end callback for SplashActivity. When the animation finishes it sets progressBar to
 * VISIBLE if built with show true, and to GONE otherwise, so the change waits for the animation to
 * end.
 */
package com.normetro.ubeeqo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class SplashProgressShowListener extends AnimatorListenerAdapter
{
    final SplashActivity activity;
    final boolean show;

    SplashProgressShowListener(SplashActivity activity, boolean show)
    {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        activity.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
