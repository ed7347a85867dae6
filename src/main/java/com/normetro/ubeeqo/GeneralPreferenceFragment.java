package com.normetro.ubeeqo;

import android.annotation.TargetApi;
import android.os.Build;
import android.preference.PreferenceFragment;

/**
 * General settings page; no header lists it, so it shows no preference of its own.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GeneralPreferenceFragment extends PreferenceFragment
{
}
