/*
 * Animator end callback for SplashActivity. When the animation finishes it sets loginForm to GONE
 * if built with hide true, and to VISIBLE otherwise, so the form's visibility changes only once
 * the animation is over.
 */
package com.normetro.ubeeqo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class SplashFormHideListener extends AnimatorListenerAdapter
{
    final SplashActivity activity;
    final boolean hide;

    SplashFormHideListener(SplashActivity activity, boolean hide)
    {
        this.activity = activity;
        this.hide = hide;
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        activity.loginForm.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
