/*
 * Exercises the callbacks that WebActivity installs on its WebView by calling them directly,
 * taking each one from the WebView's Robolectric shadow instead of loading real pages. open()
 * feeds a URL to shouldOverrideUrlLoading, where true means the app took the link over and false
 * lets the WebView load it. next() reads the activity the app started in response. Screens come
 * from WebActivityTest.web, so they carry the same session extra. The chooser and download tests
 * first run without storage permission, then grant it to cover both paths.
 */
package com.normetro.ubeeqo;

import static com.normetro.ubeeqo.WebActivityTest.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String apiBase;

    @Before
    public void setUp() {
        apiBase = app.getString(R.string.api_base);
    }

    private static boolean open(WebActivity activity, String url) {
        // This is the client WebActivity set on its WebView, so the app's own routing decides the
        // result.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(activity.webView, url);
    }

    private static WebChromeClient chrome(WebActivity activity) {
        return shadowOf(activity.webView).getWebChromeClient();
    }

    private Intent next() {
        // Each call takes the oldest intent off the queue of started activities, or gives null
        // when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void loadingViewCoversThePageUntilItFinishesAndTheSessionCookieIsKept() {
        WebActivity activity = web(null, null);
        // onPageStarted and onPageFinished are called by hand, in the order the WebView would use.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        View loading = activity.findViewById(R.id.loading_layout);

        // Starting a page shows the loading layout and makes the WebView INVISIBLE, so it keeps
        // its place in the layout.
        client.onPageStarted(activity.webView, apiBase + "mon-profil", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());

        // The cookie changes between start and finish, so the check below shows that the client
        // reads it at finish instead of keeping the one from the intent.
        CookieManager.getInstance().setCookie(apiBase + "mon-profil", "PHPSESSID=fresh42");
        client.onPageFinished(activity.webView, apiBase + "mon-profil");
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        // The value is compared after trim(), so spaces around what the client keeps do not fail
        // the check.
        assertEquals("PHPSESSID=fresh42", activity.webViewClient.getSessionCookie().trim());
    }

    @Test
    public void specialLinksBecomeAppActions() {
        WebActivity activity = web(null, null);

        // A tel link starts the dialer with the link unchanged as its data, without placing a
        // call, and returns true so the WebView loads nothing.
        assertTrue(open(activity, "tel://0123456789"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://0123456789", dial.getDataString());

        assertTrue(open(activity, "mailto:help@carshare.example"));
        // A mailto link is wrapped in a chooser whose EXTRA_INTENT is a send intent addressed to
        // the part after mailto:.
        Intent email = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"help@carshare.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The toggle_menu link opens the side menu and leaves a screen that is not top level open.
        assertTrue(open(activity, "ubeeqo://toggle_menu"));
        assertTrue(activity.getSlidingMenu().getMenu().isShown());
        assertFalse(activity.isFinishing());

        // Ordinary API pages, the front office included, stay in the WebView on a screen that is
        // not top level.
        assertFalse(open(activity, apiBase + "frontoffice/"));
        assertFalse(open(activity, apiBase + "mon-profil"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginPageHandsTheRedirectToTheSplash() {
        WebActivity activity = web(null, null);

        // The redirect_url is decoded from frontoffice%2Fmy-reservations to
        // frontoffice/my-reservations and appended to the API base as the splash screen's
        // forwardTo.
        assertTrue(open(activity, apiBase + "account/login/front?redirect_url=frontoffice%2Fmy-reservations"));

        Intent splash = next();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(apiBase + "frontoffice/my-reservations", splash.getStringExtra("forwardTo"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void topLevelScreenClosesOnTheMenuButtonAndTheFrontOffice() {
        // On a top-level screen the menu link and the front office both close the screen, so each
        // case needs a screen of its own.
        WebActivity toggled = web("url", apiBase + "account/subscribe/front");
        assertTrue(open(toggled, "ubeeqo://toggle_menu"));
        assertTrue(toggled.isFinishing());

        WebActivity frontOffice = web("url", apiBase + "account/subscribe/front");
        assertTrue(open(frontOffice, apiBase + "frontoffice/"));
        assertTrue(frontOffice.isFinishing());
    }

    @Test
    public void fileChooserAsksForStorageThenHandsThePickedFileToThePage() {
        WebActivity activity = web(null, null);
        // A one-slot array lets the anonymous callback record what it got, since a local it
        // assigned to would have to be effectively final.
        final Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        };

        // Without storage permission the chooser returns false, telling the WebView it will not
        // invoke the callback, and it asks for WRITE_EXTERNAL_STORAGE.
        assertFalse(chrome(activity).onShowFileChooser(activity.webView, callback, null));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the same call starts a picker for a result with request
        // code 1 and returns true.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(chrome(activity).onShowFileChooser(activity.webView, callback, null));
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        Uri picked = Uri.parse("content://media/external/images/7");
        // A result with request code 1 and RESULT_OK hands the callback the data URI as a
        // one-element array.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        chrome(activity).onShowFileChooser(activity.webView, callback, null);
        // After a new chooser, a cancelled result with no data calls back with null, overwriting
        // the URI stored before, so a pass proves the call happened.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void downloadsAreNamedFromTheirDispositionOrTypeAndCarryTheSessionCookie() {
        WebActivity activity = web(null, null);
        // The page cycle runs once with a new cookie set in between, so the client holds
        // PHPSESSID=fresh42 for the downloads.
        activity.webViewClient.onPageStarted(activity.webView, apiBase, null);
        CookieManager.getInstance().setCookie(apiBase, "PHPSESSID=fresh42");
        activity.webViewClient.onPageFinished(activity.webView, apiBase);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        // Without permission nothing is enqueued and storage access is asked for; this download is
        // not retried after the grant, so request 0 below belongs to the first row.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(apiBase + "invoice/3", "", "attachment", "image/png", 10);
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each row holds Content-Disposition, MIME type and expected name: a quoted filename is
        // used with or without a trailing semicolon, and without one the name comes from the type,
        // as in the last two rows.
        String[][] cases = {
                {"attachment; filename=\"invoice-3.pdf\";", "application/pdf", "invoice-3.pdf"},
                {"attachment; filename=\"receipt.pdf\"", "application/pdf", "receipt.pdf"},
                {"attachment", "text/calendar", "CarShare.ics"},
                {"", "image/png", "CarShare.jpg"},
        };
        for (int i = 0; i < cases.length; i++) {
            shadowOf(activity.webView).getDownloadListener().onDownloadStart(apiBase + "file/" + i, "", cases[i][0], cases[i][1], 10);
            // Requests are indexed in the order they were enqueued, so row i matches request i.
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(i));
            assertEquals(apiBase + "file/" + i, request.getUri().toString());
            // Only the end of the destination is checked, so the directory is not part of the
            // test.
            assertTrue(request.getDestination().toString().endsWith("/" + cases[i][2]));
            // Each request carries the session cookie read at page finish, not the one from the
            // intent.
            assertTrue(request.getRequestHeaders().contains(new Pair<>("Cookie", "PHPSESSID=fresh42")));
        }
        assertEquals(app.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenViewReplacesThePageProgressMovesAndNewWindowsOpenOutside() {
        WebActivity activity = web(null, null);
        View video = new View(activity);
        final boolean[] hidden = {false};
        // A full-screen view, such as a video player, takes the WebView's place until it is
        // hidden.
        chrome(activity).onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // The WebView becomes GONE, not just invisible, and the view is the container's first
        // child.
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertSame(video, activity.customViewContainer.getChildAt(0));

        // Hiding removes the view, brings the WebView back and reports to the callback given when
        // it was shown.
        chrome(activity).onHideCustomView();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(0, activity.customViewContainer.getChildCount());
        assertTrue(hidden[0]);

        // The progress value is copied straight to the header bar: 40 in, 40 shown.
        chrome(activity).onProgressChanged(activity.webView, 40);
        assertEquals(40, ((android.widget.ProgressBar) activity.findViewById(R.id.header_progress_bar)).getProgress());

        // onCreateWindow reads its target from the hit test result, where a link anchor supplies
        // its URL as the extra.
        shadowOf(activity.webView).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://partner.example/"));
        // The link is opened with an ACTION_VIEW intent for other apps to show.
        chrome(activity).onCreateWindow(activity.webView, false, true, null);
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://partner.example/", view.getDataString());

        // Clears the queue so the null check below sees only what the second call starts.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(activity.webView).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // With no anchor or URL at the touch point, onCreateWindow returns false and starts
        // nothing.
        assertFalse(chrome(activity).onCreateWindow(activity.webView, false, false, null));
        assertNull(next());
    }
}
