/*
 * Click handler for the sliding menu's legal mentions button: it loads the legal page under
 * api_base in the activity's web view, then closes the menu.
 */
package com.normetro.ubeeqo;

import android.view.View;

final class WebLegalLinkListener implements View.OnClickListener
{
    final WebActivity activity;

    WebLegalLinkListener(WebActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.webView.loadUrl(activity.getString(R.string.api_base) + "legal");
        activity.getSlidingMenu().toggle();
    }
}
