/*
 * Feeds the didactitiel ViewPager a new TutorialPageFragment for each position. Each fragment
 * receives its zero-based position, the page total and the activity's language through its
 * argument bundle, and the page count is read from DidactitielActivity.pageCount.
 */
package com.normetro.ubeeqo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.normetro.ubeeqo.ui.TutorialPageFragment;

final class DidactitielPagerAdapter extends FragmentPagerAdapter
{
    final DidactitielActivity activity;

    public DidactitielPagerAdapter(DidactitielActivity activity, FragmentManager fm)
    {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int i)
    {
        Fragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        // Values travel in the arguments bundle so that the framework can recreate the fragment
        // with the same data.
        args.putInt("position", i);
        args.putInt("nbPages", activity.pageCount);
        args.putString("locale", activity.language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final int getCount()
    {
        // This is read on every call, so it reflects the activity's current pageCount.
        return activity.pageCount;
    }
}
