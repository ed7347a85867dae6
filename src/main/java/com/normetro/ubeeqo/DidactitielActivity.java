/*
 * Shows a full-screen tutorial pager with a row of dots as its page indicator. onCreate narrows
 * the device language to NL, FR, DE or EN and picks the page count from it, then builds one dot
 * per page. It hands the dots, the indicator and the done button to a page-change listener and
 * gives the done button its own listener. Back steps one page left and leaves the activity only
 * from the first page.
 */
package com.normetro.ubeeqo;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Locale;

public class DidactitielActivity extends FragmentActivity {

    private static String TAG = "[UBEEQO] Didactitiel";
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    int pageCount = 0;
    String language = "unknown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requesting a window feature must happen before setContentView further down, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Resources resources = this.getResources();
        Locale locale = resources.getConfiguration().locale;
        Log.i("didactitiel locale", locale.getCountry());
        Log.i("didactitiel locale lang", locale.getDisplayLanguage());

        //Do nothing but retrieve the language user is using
        if (locale.getDisplayLanguage().equals("Nederlands"))
            language = "NL";
        else if (locale.getDisplayLanguage().equals("français"))
            language = "FR";
        else if (locale.getDisplayLanguage().equals("Deutsch"))
            language = "DE";
        else
            language = "EN";

        // The names are compared exactly as getDisplayLanguage returns them, in the default
        // locale's language. Anything unmatched falls back to EN, Dutch gets 3 pages and every
        // other case gets 4.
        switch (language) {
            case "FR":
                pageCount = 4;
                break;
            case "NL":
                pageCount = 3;
                break;
            case "DE":
                pageCount = 4;
                break;
            default:
                pageCount = 4;
                break;
        }

        Log.i(TAG, "Narrowed locale: " + language);

        this.setContentView(R.layout.activity_didactitiel);
        this.viewPager = (ViewPager)findViewById(R.id.didactitiel_pager);
        this.pagerAdapter = new DidactitielPagerAdapter(
                this,
                this.getSupportFragmentManager()
        );
        this.viewPager.setAdapter(
                this.pagerAdapter
        );
        
        LinearLayout indicator = (LinearLayout)findViewById(R.id.didactitiel_pager_indicator);
        Button doneButton = (Button)findViewById(R.id.button_login);
        // Keys run from 1 to pageCount, one above the pager's 0-based positions, and each maps to
        // the dot drawn for that page.
        HashMap<Integer, ImageView> dotViews = new HashMap<Integer, ImageView>();

        // For NL, with pageCount 3, this builds dots 1, 2 and 3, and only dot 1 starts as
        // selected.
        for (int i = 1; i <= pageCount; i++) {
            ImageView img = new ImageView(this);

            if (i == 1) {
                img.setImageResource(R.drawable.dot_selected);
            }
            else {
                img.setImageResource(R.drawable.dot_unselected);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 7dp to pixels for the current density, truncated by the cast; at density
            // 2.0 that is 14px of margin on each side.
            int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    7, getResources().getDisplayMetrics());
            lp.setMargins(marginInDp, 0, marginInDp, 0);

            dotViews.put(i, img);
            indicator.addView(img, lp);
        }

        doneButton.setOnClickListener(new DidactitielDoneListener(this));
        viewPager.addOnPageChangeListener(
                new DidactitielPageChangeListener(this, doneButton, indicator, dotViews)
        );
    }

    @Override
    public void onBackPressed() {

        // On the first page back behaves normally; on any later page it moves one page left
        // instead.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        }
        else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }
}
