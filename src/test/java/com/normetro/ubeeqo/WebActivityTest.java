/*
 * Checks how WebActivity starts and behaves under Robolectric. Each screen is built by web() from
 * an intent that always carries the session extra and may carry one more extra. Results are read
 * back from the shadow of the activity's WebView: the last URL given to loadUrl, the headers sent
 * with it, or the HTML given to loadDataWithBaseURL for pages built on the device. offline()
 * removes the active network, and the side menu is driven by synthetic touches, toggle() and list
 * clicks. WebClientTest imports web() as well.
 */
package com.normetro.ubeeqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import com.normetro.ubeeqo.web.UbeeqoWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String apiBase;

    @Before
    public void setUp() {
        // Every expected URL is this resource value with a path appended, so the tests follow
        // whatever base the build configures.
        apiBase = app.getString(R.string.api_base);
    }

    /**
     * A null key adds nothing beyond the PHPSESSID extra, which holds the whole cookie pair and
     * not just its value.
     */
    static WebActivity web(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("PHPSESSID", "PHPSESSID=abc123");
        if (key != null) {
            intent.putExtra(key, value);
        }
        // A url extra always comes with top set to true, so every screen opened through url here
        // is a top-level one.
        if ("url".equals(key)) {
            intent.putExtra("top", true);
        }
        // setup() runs the activity through create, start, resume and visible, so the first page
        // load and the permission request have happened before the test looks.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    static void offline() {
        Application app = RuntimeEnvironment.getApplication();
        // With no active network info, the connectivity shadow reports no network to every check
        // made after this call, including checks by a screen that is already open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static String loadedUrl(WebActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    static String acceptLanguage(WebActivity activity) {
        return shadowOf(activity.webView).getLastAdditionalHttpHeaders().get("Accept-Language");
    }

    static String loadedPage(WebActivity activity) {
        // Pages built on the device, such as the customer-service and error pages, are loaded as
        // data, so their HTML is read here instead of a URL.
        return shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
    }

    private static boolean swipeOpens(WebActivity activity) {
        long now = SystemClock.uptimeMillis();
        // Presses at x 2, at the left edge, then moves to x 200 at the same height 50 ms later;
        // the menu shows only if this drag is allowed to open it.
        activity.getSlidingMenu().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 100, 0));
        activity.getSlidingMenu().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
        return activity.getSlidingMenu().getMenu().isShown();
    }

    @Test
    public void startPageSetsTheSessionCookieAndOpensTheFrontUser() {
        WebActivity activity = web(null, null);

        // The PHPSESSID extra must be in the cookie store for the API base once the start has run.
        assertTrue(CookieManager.getInstance().getCookie(apiBase).contains("PHPSESSID=abc123"));
        assertEquals(apiBase + "account/login/enter-front-user", loadedUrl(activity));
        // Only the first requested permission and its request code are checked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(104, request.requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // A start without the url extra is not top level, so the menu can still be swiped open.
        assertFalse(activity.topLevel);
        assertTrue(swipeOpens(activity));
    }

    @Test
    public void offlineStartPagesAreTheCustomerServiceAndTheErrorPage() {
        // commit() writes synchronously, so the JSON is in the preferences file named by
        // preferences_v2 before the activity below reads it.
        app.getSharedPreferences(app.getString(R.string.preferences_v2), Context.MODE_PRIVATE).edit()
                .putString("customer_service_data", "{\"phone\":\"+33 1 23 45 67 89\"}").commit();
        offline();

        // Offline with no target, the start page is the customer-service page, and its script
        // holds the stored JSON verbatim after var data =.
        String customerService = loadedPage(web(null, null));
        assertTrue(customerService.contains("var data = {\"phone\":\"+33 1 23 45 67 89\"};"));
        assertTrue(customerService.contains(app.getString(R.string.navigation_customer_srv)));

        // Offline with a forwardTo target, the error page with the no-network text is shown
        // instead of the target.
        String error = loadedPage(web("forwardTo", apiBase + "mon-profil"));
        assertTrue(error.contains(app.getString(R.string.error)));
        assertTrue(error.contains(app.getString(R.string.error_no_net)));
    }

    @Test
    public void forwardTargetLoadsOnline() {
        assertEquals(apiBase + "mon-profil", loadedUrl(web("forwardTo", apiBase + "mon-profil")));
    }

    @Test
    public void topLevelPageClearsTheCookieLocksTheMenuAndSendsTheLanguage() {
        WebActivity activity = web("url", apiBase + "account/subscribe/front");

        assertTrue(activity.topLevel);
        assertEquals(apiBase + "account/subscribe/front", loadedUrl(activity));
        // With no locale qualifier the header is en-US; the next tests change only the locale.
        assertEquals("en-US", acceptLanguage(activity));
        // The abc123 cookie that came with the intent is gone from the store on a top-level
        // screen.
        assertFalse(CookieManager.getInstance().getCookie(apiBase).contains("abc123"));
        // The same edge drag that opens the menu on the start page leaves it closed here.
        assertFalse(swipeOpens(activity));
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchDevicesAskForFrench() {
        WebActivity activity = web("url", apiBase + "account/subscribe/front");
        assertEquals("fr-FR", acceptLanguage(activity));
    }

    @Test
    @Config(qualifiers = "de")
    public void germanDevicesAskForGerman() {
        WebActivity activity = web("url", apiBase + "account/subscribe/front");
        assertEquals("de-DE", acceptLanguage(activity));
    }

    @Test
    public void countryCodesAreMatchedAgainstTheCountryNotTheLanguage() {
        // Italian in Switzerland still gives fr-FR, so the country, not the language, picks the
        // header.
        RuntimeEnvironment.setQualifiers("it-rCH");
        WebActivity swiss = web("url", apiBase + "account/subscribe/front");
        assertEquals("fr-FR", acceptLanguage(swiss));

        // be is the language and BY the country; the result is en-US, so the language code be is
        // not taken for a country.
        RuntimeEnvironment.setQualifiers("be-rBY");
        WebActivity belarusian = web("url", apiBase + "account/subscribe/front");
        assertEquals("en-US", acceptLanguage(belarusian));
    }

    @Test
    public void navigationBarOverlayPadsTheScreen() {
        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A real height 48 px above the usable height makes the display look like one with a
        // navigation bar drawn over the content.
        shadowOf(display).setRealHeight(display.getHeight() + 48);

        WebActivity activity = web(null, null);

        // The expected padding is the platform's own navigation_bar_height dimension, not the 48
        // px difference set above.
        int id = app.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        assertEquals(app.getResources().getDimensionPixelSize(id),
                activity.findViewById(R.id.webactivity_container).getPaddingBottom());
    }

    @Test
    public void sideMenuListsNineEntriesAndEachTapShutsIt() {
        WebActivity activity = web(null, null);
        ListView list = activity.getSlidingMenu().getMenu().findViewById(android.R.id.list);
        // Nine rows; the title of position 5 is read from a freshly inflated row view.
        assertEquals(9, list.getAdapter().getCount());
        View offers = list.getAdapter().getView(5, null, list);
        assertEquals(app.getString(R.string.navigation_offers), ((TextView) offers.findViewById(R.id.row_title)).getText());

        String[] pages = {"frontoffice/index/new-reservation", "frontoffice/my-reservations", "mon-profil",
                "frontoffice/message/list", "mon-compte", "mes-offres"};
        for (int position = 0; position < pages.length; position++) {
            // The menu is opened before each click, so the check after it shows that choosing an
            // entry closes the menu; positions 0 to 5 map to the six paths in order.
            activity.getSlidingMenu().toggle();
            list.performItemClick(null, position, position);
            assertEquals(apiBase + pages[position], loadedUrl(activity));
            assertFalse(activity.getSlidingMenu().getMenu().isShown());
        }
        // Position 6 builds the customer-service page as data, and position 8 starts
        // SettingsActivity; position 7 is the disconnect entry tested below.
        list.performItemClick(null, 6, 6);
        assertTrue(loadedPage(activity).contains(app.getString(R.string.navigation_customer_srv)));
        list.performItemClick(null, 8, 8);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        offline();
        // The network went away after the screen opened, and choosing the profile entry still
        // shows the error page, so connectivity is checked when the choice is made.
        list.performItemClick(null, 2, 2);
        assertTrue(loadedPage(activity).contains(app.getString(R.string.error_no_net)));
    }

    @Test
    public void disconnectRemovesTheAccountAndOpensTheSplash() {
        AccountManager accounts = AccountManager.get(app);
        // Only the account type matters for the disconnect entry; the password just lets the
        // account be created.
        accounts.addAccountExplicitly(new Account("jane@example.com", app.getString(R.string.auth_account_type)), "secret42", null);
        WebActivity activity = web(null, null);
        ListView list = activity.getSlidingMenu().getMenu().findViewById(android.R.id.list);

        // Position 7 leaves no account of that type, starts the splash screen and finishes this
        // one.
        list.performItemClick(null, 7, 7);

        assertEquals(0, accounts.getAccountsByType(app.getString(R.string.auth_account_type)).length);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void legalLinkLoadsTheLegalPageAndShutsTheMenu() {
        WebActivity activity = web(null, null);
        activity.getSlidingMenu().toggle();

        activity.getSlidingMenu().getMenu().findViewById(R.id.button_legalmentions).performClick();

        assertEquals(apiBase + "legal", loadedUrl(activity));
        assertFalse(activity.getSlidingMenu().getMenu().isShown());
    }

    @Test
    public void backGoesBackInTheWebViewAndFinishesATopLevelScreen() {
        WebActivity activity = web(null, null);
        // The shadow reports canGoBack true, so back can step back in the WebView's history.
        shadowOf((UbeeqoWebView) activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // A top-level screen finishes on back even when its WebView could go back, and goBack is
        // never called.
        WebActivity top = web("url", apiBase + "account/subscribe/front");
        shadowOf(top.webView).setCanGoBack(true);
        top.onBackPressed();
        assertEquals(0, shadowOf(top.webView).getGoBackInvocations());
        assertTrue(top.isFinishing());
    }
}
