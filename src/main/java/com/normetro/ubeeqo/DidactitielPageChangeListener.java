/*
 * Keeps DidactitielActivity's controls in step with the ViewPager. Each time a page is selected it
 * shows either the done button (last page) or the navigation layout, then redraws the dot map.
 * Dots are keyed from 1 to pageCount, so zero-based position p maps to key p+1.
 */
package com.normetro.ubeeqo;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Map;

final class DidactitielPageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
    final DidactitielActivity activity;

    final Button doneButton;
    final LinearLayout navLayout;
    final Map<Integer, ImageView> dotViews;

    DidactitielPageChangeListener(DidactitielActivity activity, Button doneButton, LinearLayout navLayout, Map<Integer, ImageView> dotViews)
    {
        this.activity = activity;
        this.doneButton = doneButton;
        this.navLayout = navLayout;
        this.dotViews = dotViews;
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Positions are zero-based: with pageCount 4, position 3 is the last page and shows the
        // done button.
        if (position + 1 == activity.pageCount)
        {
            doneButton.setVisibility(View.VISIBLE);
            navLayout.setVisibility(View.GONE);
        }
        else
        {
            doneButton.setVisibility(View.GONE);
            navLayout.setVisibility(View.VISIBLE);
        }
        // Every dot is reset first, so only the one set below stays highlighted. The map must hold
        // every key from 1 to pageCount, or get returns null and throws here.
        for (int i = 1; i <= activity.pageCount; i++)
        {
            dotViews.get(i).setImageResource(R.drawable.dot_unselected);
        }
        // Example: position 0 highlights the dot stored under key 1.
        dotViews.get(position + 1).setImageResource(R.drawable.dot_selected);
    }
}
