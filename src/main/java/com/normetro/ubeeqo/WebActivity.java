/*
 * Shows the site in a WebView with a sliding navigation menu. onCreate reads the PHPSESSID, url,
 * forwardTo and top extras and sets the session cookie. It then sets up the web view with the
 * custom client, WebChromeClientImpl and WebDownloadListener, and loads the url with an
 * Accept-Language header, the forwardTo page, or the login page. Menu picks reach onItemSelected,
 * which maps positions to site paths, logout or settings. File-chooser results come back through
 * onActivityResult to the callback that WebChromeClientImpl stored, and that client also swaps
 * fullscreen views into customViewContainer.
 */
package com.normetro.ubeeqo;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.normetro.ubeeqo.auth.RestClient;
import com.normetro.ubeeqo.core.UbeeqoApplication;
import com.normetro.ubeeqo.ui.NavigationFragment;
import com.normetro.ubeeqo.ui.NavigationListener;
import com.normetro.ubeeqo.web.UbeeqoWebView;
import com.normetro.ubeeqo.web.UbeeqoWebViewClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebActivity extends SlidingFragmentActivity implements NavigationListener
{
    /**
     * Request code 104 is used both by the request in onCreate and by the storage requests in
     * WebChromeClientImpl and WebDownloadListener. The outcome is only logged and nothing is
     * retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 104:
                // grantResults can be empty when the request is interrupted. Only the first entry
                // is checked, which is READ_CONTACTS for onCreate's request.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    Log.i("[CARSHARE] WebActivity", "Grant runtime permissions OK");
                }
                else
                {
                    // permission denied
                    Log.i("[CARSHARE] WebActivity", "Some runtime permissions denied");
                }
                break;
        }
    }

    /**
     * Menu callback: it closes the sliding menu before acting on the position. A fresh RestClient
     * checks the network on every selection.
     */
    @Override
    public final void onItemSelected(int position)
    {
        getSlidingMenu().toggle();

        //check internet connection

        RestClient aClient =    new RestClient(this);

        // Customer service (6), logout (7) and settings (8) work offline. Any other position shows
        // the error page when there is no network. For example, position 2 while offline never
        // loads the profile page.
        if ( (!aClient.isNetworkAvailable()) && (position != 6) && (position != 8) && (position != 7) )
        {
            webView.loadErrorPage();
        }
        else
        {
            // Paths are appended to api_base with no separator added, so the resource has to carry
            // its own trailing slash.
            String apiBase = getResources().getString(R.string.api_base);
            // There is no default case, so a position outside 0 to 8 only closes the menu.
            switch (position)
            {
                case 0:
                    webView.loadUrl( apiBase + "frontoffice/index/new-reservation");
                    break;
                case 1:
                    webView.loadUrl( apiBase + "frontoffice/my-reservations");
                    break;
                case 2:
                    webView.loadUrl( apiBase + "mon-profil");
                    break;
                case 3:
                    webView.loadUrl( apiBase + "frontoffice/message/list");
                    break;
                case 4:
                    webView.loadUrl( apiBase + "mon-compte");
                    break;
                case 5:
                    webView.loadUrl( apiBase + "mes-offres");
                    break;
                case 6:
                    webView.loadCustomerService();
                    break;
                case 7:
                    // Logout: every device account of this app's account type has its token and
                    // password overwritten and is then removed, while accounts of other types are
                    // left alone. removeAccount runs asynchronously with no callback, so the loop
                    // does not wait for it to finish.
                    AccountManager mAccountManager = AccountManager.get(this);
                    Account[] accounts = mAccountManager.getAccounts();
                    for (int i = 0; i < accounts.length; i++)
                    {
                        if (accounts[i].type.equals(getString(R.string.auth_account_type)))
                        {
                            mAccountManager.setAuthToken(accounts[i], "authtoken", "disconnected");
                            mAccountManager.setPassword(accounts[i], "disconnected");
                            mAccountManager.removeAccount(accounts[i], null, null);
                        }
                    }

                    // Finishing after starting SplashActivity means Back cannot return to the
                    // logged-in pages.
                    startActivity(new Intent(this, SplashActivity.class));
                    this.finish();
                    break;
                case 8:
                    // Settings opens on top without finishing this activity, so Back comes back
                    // here.
                    startActivity(new Intent(this, SettingsActivity.class));
                    break;
            }
        }
    }

    /**
     * When the activity was opened with the top extra, Back leaves at once. Otherwise it steps
     * back through the WebView history and leaves only when that history is empty.
     */
    @Override
    public void onBackPressed()
    {
        if(topLevel)
        {
            super.onBackPressed();
        }
        else if(webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Header progress bar that WebChromeClientImpl.onProgressChanged feeds through updateProgress.
     */
    private ProgressBar progressBar;

    /**
     * Set from the top extra in onCreate; when true, Back skips the web history.
     */
    public boolean topLevel = false;
    /**
     * Set in onCreate from the network state at launch. It chooses between the login page and
     * customer service, and whether forwardTo loads.
     */
    private boolean loggedIn = true;

    /**
     * Receives the WebView's page progress, 0 to 100, on each change.
     */
    public final void updateProgress(int progress)
    {
        progressBar.setProgress(progress);
    }

    /**
     * Stays null if loading the animated drawable ran out of memory in onCreate, and
     * onWindowFocusChanged then does nothing.
     */
    AnimationDrawable loaderAnimation = null;

    /**
     * A frame animation cannot be started during onCreate because the window is not attached yet,
     * so it starts here. This runs on every focus gain and loss, and start() has no effect on an
     * animation that is already running.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (loaderAnimation != null)
        {
            loaderAnimation.start();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        TextView button = (TextView) getSlidingMenu().getMenu().findViewById(R.id.button_legalmentions);
        // A new listener is attached on every resume and replaces the previous one.
        button.setOnClickListener(new WebLegalLinkListener(this));
    }

    /**
     * Looked up in onCreate and shared with the menu handlers, the chrome client and
     * WebLegalLinkListener.
     */
    UbeeqoWebView webView = null;
    /**
     * Its session cookie is read by WebDownloadListener for download requests.
     */
    UbeeqoWebViewClient webViewClient = null;

    /**
     * Pending file-chooser callback stored by WebChromeClientImpl.onShowFileChooser.
     * onActivityResult answers it under request code 1 and then clears it.
     */
    ValueCallback filePathCallback;
    /**
     * "file:" URI string of the temporary photo file. It is used when the camera returns no data
     * intent.
     */
    String cameraPhotoPath;

    private ValueCallback fileCallback;

    /**
     * On Lollipop and later, only request code 1 with a pending callback is handled here; every
     * other result goes to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (requestCode != 1 || filePathCallback == null)
            {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            // results stays null for a cancelled pick or an empty return. The null is still
            // delivered so that the page's pending chooser ends.
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK)
            {
                // A camera writing to EXTRA_OUTPUT returns no data intent, so the photo path saved
                // in onShowFileChooser stands in for the result.
                if (intent == null)
                {
                    // If there is not data, then we may have taken a photo
                    if (cameraPhotoPath != null)
                    {
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                }
                else
                {
                    // A document pick returns its URI as the data string.
                    String dataString = intent.getDataString();
                    if (dataString != null)
                    {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            filePathCallback.onReceiveValue(results);
            // Cleared so that a later result is not sent to a callback that has already been
            // answered.
            filePathCallback = null;
        }
        else //Lower api versions
        {
            // Older API path: it delivers a single Uri, or null when the result is not OK or
            // carries no intent.
            if (requestCode == 1) {
                if (fileCallback == null) return;
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    /**
     * The launching intent must carry extras, because getExtras returns null without them and the
     * getString call below would then throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String PHPSESSID = extras.getString("PHPSESSID");
        String url = extras.getString("url");
        String forwardTo = extras.getString("forwardTo");
        // getBoolean defaults to false when the extra is missing.
        boolean top = extras.getBoolean("top");
        if(top)
            topLevel = true;

        setTitle(R.string.app_name);

        setContentView(R.layout.activity_web);
        setBehindContentView(R.layout.navigation_frame);

        // Pad the layout above the navigation bar
        UbeeqoApplication application = (UbeeqoApplication) getApplication();
        // getIdentifier returns 0 when the system has no such dimension, so padding is added only
        // for a positive id.
        if(application.hasNavigationBarOverlay())
        {
            int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0)
            {
                LinearLayout mainlayout = (LinearLayout) findViewById(R.id.webactivity_container);
                mainlayout.setPadding(0,0,0, getResources().getDimensionPixelSize(id));
            }
        }

        //RUNTIME PERMISSIONS
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
            }
            // The request runs only when READ_CONTACTS is missing, but it asks for all four
            // permissions together under code 104.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, 104);
        }

        RestClient mRestClient = new RestClient(this);
        // Network availability at launch decides which page loads at the end of onCreate.
        loggedIn = mRestClient.isNetworkAvailable();

        // On a fresh start the NavigationFragment is added to the menu frame. After recreation the
        // fragment manager restores it, so adding another would duplicate it.
        if (savedInstanceState == null)
        {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            NavigationFragment mNavigationFragment = new NavigationFragment();
            t.replace(R.id.navigation_frame, mNavigationFragment);
            t.commit();
        }
        else
        {
            this.getSupportFragmentManager().findFragmentById(R.id.navigation_frame);
        }


        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        // Margin mode opens the menu only from a swipe at the screen edge, leaving other swipes to
        // the page.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        LinearLayout loaderLayout = (LinearLayout) findViewById(R.id.loading_layout);
        ImageView loaderImageView = (ImageView) findViewById(R.id.image_wv_loader);

        //Loading splash
        try
        {
            // The frames of the loader animation can exhaust memory. On OutOfMemoryError the plain
            // progress spinner is shown instead and loaderAnimation stays null.
            loaderImageView.setBackgroundResource(R.drawable.wv_loader);
            loaderAnimation = (AnimationDrawable) loaderImageView.getBackground();
        }
        catch (java.lang.OutOfMemoryError e)
        {
            Log.i("[CARSHARE] WebActivity", "Caught OOM");
            ProgressBar mProgress = (ProgressBar) findViewById(R.id.progress_wv_loader);
            mProgress.setVisibility(View.VISIBLE);
        }

        this.progressBar = (ProgressBar) findViewById(R.id.header_progress_bar);
        CookieManager cookieManager;
        cookieManager = CookieManager.getInstance();
        cookieManager.acceptCookie();
        // The session string from the extras is set as a cookie for api_base before any page
        // loads, so the first requests carry that session.
        cookieManager.setCookie(getResources().getString(R.string.api_base), PHPSESSID );

        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
        this.webView = (UbeeqoWebView) findViewById(R.id.mainwv);
        this.webViewClient = new UbeeqoWebViewClient(this, loaderLayout);
        if (savedInstanceState != null)
        {
            // Restores the previous instance's history. One of the loads at the end of onCreate
            // still runs afterwards.
            webView.restoreState(savedInstanceState);
        }

        this.webView.setWebViewClient(webViewClient);

        this.webView.setWebChromeClient(new WebChromeClientImpl(this));
        this.webView.setDownloadListener(new WebDownloadListener(this));

        // true also deletes the disk cache, so every creation starts with no cached pages.
        webView.clearCache(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript is on while the database and DOM storage are off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        // With multiple windows allowed, window.open and target=_blank links are routed to
        // WebChromeClientImpl.onCreateWindow.
        webView.getSettings().setSupportMultipleWindows(true);
        // For an explicit url the sliding menu is locked and the session cookie is replaced by an
        // empty PHPSESSID, so this page loads without the passed session.
        if (url != null)
        {
            sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            cookieManager.setCookie(getResources().getString(R.string.api_base), "PHPSESSID=''");
            Configuration systemConfig = getResources().getConfiguration();
            Locale devLocale = systemConfig.locale;

            Map<String,String> extraHeaders = new HashMap<String,String>();

            String HTTPAcceptLanguage = "";

            // The checks run in order, so country can win over language. A de_CH locale matches
            // "CH" in the French test first and gets fr-FR, and nl_BE gets fr-FR through "BE". Any
            // locale matching none of the tests gets en-US.
            if (devLocale.getCountry().equals("GB") || devLocale.getCountry().equals("AU") || devLocale.getCountry().equals("US") || devLocale.getLanguage().equalsIgnoreCase("EN") || devLocale.getCountry().equals("UK"))
            {
                HTTPAcceptLanguage = "en-US";
            }
            else
            {
                if (devLocale.getCountry().equals("CH") || devLocale.getLanguage().equalsIgnoreCase("FR") || devLocale.getCountry().equals("BE"))
                {
                    HTTPAcceptLanguage = "fr-FR";
                }
                else
                {
                    if (devLocale.getLanguage().equalsIgnoreCase("DE") || devLocale.getCountry().equals("AT"))
                    {
                        HTTPAcceptLanguage = "de-DE";
                    }
                    else
                    {
                        if (devLocale.getLanguage().equalsIgnoreCase("NL"))
                        {
                            HTTPAcceptLanguage = "nl-NL";
                        }
                        else
                        {
                            HTTPAcceptLanguage = "en-US";
                        }
                    }
                }
            }
            Log.i("[CARSHARE] Tools", "Recognized language: "+HTTPAcceptLanguage);

            extraHeaders.put("Accept-Language", HTTPAcceptLanguage);
            // The extra headers apply to this request only, not to later navigation within the
            // page.
            this.webView.loadUrl(url, extraHeaders);

        }
        else if(forwardTo != null)
        {
            // forwardTo is loaded exactly as given. Without a network at launch the error page is
            // shown instead.
            if(loggedIn)
            {
                this.webView.loadUrl(forwardTo);
            }
            else
            {
                webView.loadErrorPage();
            }
        }
        else
        {
            // With no url or forwardTo, the login page loads if the network was up at launch;
            // otherwise customer service loads.
            if(loggedIn)
                this.webView.loadUrl( getString(R.string.api_base) + "account/login/enter-front-user");
            else
                this.webView.loadCustomerService();
        }
    }

    /**
     * Holds the fullscreen view from WebChromeClientImpl. It is visible only while customView is
     * non-null.
     */
    FrameLayout customViewContainer;
    /**
     * Non-null while a fullscreen view is shown; onShowCustomView refuses a second view while it
     * is set.
     */
    View customView;
    /**
     * Must be invoked when the fullscreen view is hidden, which onHideCustomView does before
     * clearing customView.
     */
    WebChromeClient.CustomViewCallback customViewCallback;
}
