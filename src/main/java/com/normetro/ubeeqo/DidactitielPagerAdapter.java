package com.normetro.ubeeqo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.aa;
import android.support.v4.app.ak;

import com.normetro.ubeeqo.ui.TutorialPageFragment;

final class DidactitielPagerAdapter extends ak
{
    final DidactitielActivity activity;

    public DidactitielPagerAdapter(DidactitielActivity activity, aa fm)
    {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final Fragment a(int i)
    {
        Fragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", i);
        args.putInt("nbPages", activity.pageCount);
        args.putString("locale", activity.language);
        fragment.a(args);
        return fragment;
    }

    @Override
    public final int c()
    {
        return activity.pageCount;
    }
}
