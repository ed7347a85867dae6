/*
 * Exercises SplashActivity's login flows against an in-process ApiServer: the login form,
 * automatic login with a stored account, cookie refresh, offline handling, deep links and forward
 * targets. Each test gets a fresh server in setUp and stops it in tearDown. splash and submit
 * drive the main looper and run every service the app starts until none is left, so the asserts
 * see the end state. An account lives in the AccountManager under the app's account type, with its
 * password and the session cookie kept as the "authtoken" token.
 */
package com.normetro.ubeeqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.normetro.ubeeqo.WebActivityTest.offline;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import carshare.server.ApiServer;

import com.normetro.ubeeqo.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;
    private ApiServer server;
    private AccountManager accounts;
    private String apiBase;
    private String type;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Host.startApiServer();
        accounts = AccountManager.get(app);
        apiBase = app.getString(R.string.api_base);
        type = app.getString(R.string.auth_account_type);
        // Marks the tutorial as seen, so the splash shows the form instead of handing on to
        // DidactitielActivity. commit writes the value before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("didactitiel", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private SplashActivity splash(Intent intent) throws Exception {
        // Three seconds let the splash's delayed work run before services are taken.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Host.idle(3);
        // Each started service runs until it stops itself. The following second of idling delivers
        // its results, which may start the next service.
        while (Host.runNextStartedService()) {
            Host.idle(1);
        }
        return splash;
    }

    private SplashActivity splash() throws Exception {
        return splash(new Intent(app, SplashActivity.class));
    }

    private Intent nextActivity(Class<?> type) {
        // If nothing was started, next is null and the test fails here.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Returns the text of the latest toast shown during this submit, or null if none was shown.
     */
    private String submit(SplashActivity splash, String email, String password) throws Exception {
        ((EditText) splash.findViewById(R.id.edittext_login)).setText(email);
        ((EditText) splash.findViewById(R.id.edittext_password)).setText(password);
        // Clears toasts from earlier steps, so an old message is not taken as this submit's
        // result.
        ShadowToast.reset();
        splash.findViewById(R.id.button_login).performClick();
        while (Host.runNextStartedService()) {
            Host.idle(1);
        }
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    private String login() throws Exception {
        SplashActivity splash = splash();
        assertNull(submit(splash, "jane@example.com", "secret42"));
        // The PHPSESSID extra that WebActivity receives is the session cookie.
        return nextActivity(WebActivity.class).getStringExtra("PHPSESSID");
    }

    @Test
    public void formLogsInStoresTheAccountAndOpensTheWebScreen() throws Exception {
        SplashActivity splash = splash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.linear_login).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        assertNull(submit(splash, "jane@example.com", "secret42"));

        Account[] stored = accounts.getAccountsByType(type);
        assertEquals(1, stored.length);
        assertEquals("jane@example.com", stored[0].name);
        assertEquals("secret42", accounts.getPassword(stored[0]));
        String cookie = accounts.peekAuthToken(stored[0], "authtoken");
        // The token holds the whole cookie with its name, as "PHPSESSID=…", and the same string is
        // handed to WebActivity.
        assertTrue(cookie.startsWith("PHPSESSID="));
        assertEquals(cookie, nextActivity(WebActivity.class).getStringExtra("PHPSESSID"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void formChecksEachFieldBeforeAnyRequest() throws Exception {
        SplashActivity splash = splash();
        EditText email = splash.findViewById(R.id.edittext_login);
        EditText password = splash.findViewById(R.id.edittext_password);

        // Validation runs before any request, and each failing field gets its error and the focus.
        // An empty email is "required", an address without "@" is an invalid email, and "abc" is
        // rejected as a password.
        submit(splash, "", "secret42");
        assertEquals(app.getString(R.string.error_field_required), email.getError().toString());
        assertTrue(email.hasFocus());

        submit(splash, "jane.example.com", "secret42");
        assertEquals(app.getString(R.string.error_invalid_email), email.getError().toString());

        submit(splash, "jane@example.com", "abc");
        assertEquals(app.getString(R.string.error_invalid_password), password.getError().toString());
        // An earlier email error is cleared once the email passes.
        assertNull(email.getError());
        assertTrue(password.hasFocus());

        // None of the three failed submits started a service or stored an account.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, accounts.getAccountsByType(type).length);
    }

    @Test
    public void formOfflineShowsTheNoNetworkToastAndSendsNothing() throws Exception {
        SplashActivity splash = splash();
        // Going offline only after the splash opens means the submit is the step that finds no
        // network.
        offline();
        assertEquals(app.getString(R.string.error_no_net), submit(splash, "jane@example.com", "secret42"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void wrongPasswordBringsTheFormBackWithTheFailureToast() throws Exception {
        SplashActivity splash = splash();
        // With a password the server rejects, the form stays visible, no activity starts and no
        // account is stored.
        assertEquals(app.getString(R.string.error_login_failed), submit(splash, "jane@example.com", "wrong-one"));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.linear_login).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, accounts.getAccountsByType(type).length);
    }

    @Test
    public void automaticLoginChecksTheStoredCookieAndOpensTheWebScreen() throws Exception {
        // A first login stores the account and its cookie, so the second splash has something to
        // check.
        String cookie = login();

        SplashActivity splash = splash();

        assertEquals(cookie, nextActivity(WebActivity.class).getStringExtra("PHPSESSID"));
        assertTrue(splash.isFinishing());
        // The check also stores customer service data under "customer_service_data" in
        // preferences_v2 as JSON text that includes the phone number.
        String stored = app.getSharedPreferences(app.getString(R.string.preferences_v2), Context.MODE_PRIVATE)
                .getString("customer_service_data", null);
        assertTrue(stored.contains("\"phone\":\"+33 1 23 45 67 89\""));
    }

    @Test
    public void automaticLoginRefreshesARefusedCookieWithTheStoredPassword() throws Exception {
        // A stored account whose password is valid but whose cookie the server refuses.
        Account account = new Account("jane@example.com", type);
        accounts.addAccountExplicitly(account, "secret42", null);
        accounts.setAuthToken(account, "authtoken", "PHPSESSID=expired");

        splash();

        // The refreshed cookie replaces the refused one on the account.
        String fresh = accounts.peekAuthToken(account, "authtoken");
        assertFalse(fresh.equals("PHPSESSID=expired"));
        assertTrue(fresh.startsWith("PHPSESSID="));
        assertEquals(fresh, nextActivity(WebActivity.class).getStringExtra("PHPSESSID"));
    }

    @Test
    public void automaticLoginOfflineShowsTheToastAndGoesOnToTheWebScreen() throws Exception {
        login();
        offline();

        splash();

        assertEquals(app.getString(R.string.error_no_net), ShadowToast.getTextOfLatestToast());
        // Offline, the automatic login still opens WebActivity, with an empty cookie extra, after
        // the no-network toast.
        assertEquals("", nextActivity(WebActivity.class).getStringExtra("PHPSESSID"));
    }

    @Test
    public void twoStoredAccountsAreBothRemovedAndTheFormShows() throws Exception {
        // Two accounts of the app's type are both removed, and the form appears without any toast
        // or next screen.
        accounts.addAccountExplicitly(new Account("jane@example.com", type), "secret42", null);
        accounts.addAccountExplicitly(new Account("john@example.com", type), "secret43", null);

        SplashActivity splash = splash();

        assertEquals(0, accounts.getAccountsByType(type).length);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.linear_login).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedCookieWithoutAStoredPasswordStillBringsTheFormBack() throws Exception {
        Account account = new Account("jane@example.com", type);
        // Without a stored password the refused cookie cannot be renewed, so the form comes back.
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "authtoken", "PHPSESSID=expired");

        SplashActivity splash = splash();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.linear_login).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void formLoginAsAnotherUserReplacesTheStoredAccount() throws Exception {
        // The other user's stored login fails, so the form shows. After a form login as another
        // user, only that user's account remains.
        Account other = new Account("john@example.com", type);
        accounts.addAccountExplicitly(other, "changed-elsewhere", null);
        accounts.setAuthToken(other, "authtoken", "PHPSESSID=expired");
        SplashActivity splash = splash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.linear_login).getVisibility());

        assertNull(submit(splash, "jane@example.com", "secret42"));

        Account[] stored = accounts.getAccountsByType(type);
        assertEquals(1, stored.length);
        assertEquals("jane@example.com", stored[0].name);
        String cookie = accounts.peekAuthToken(stored[0], "authtoken");
        assertTrue(cookie.startsWith("PHPSESSID="));
        assertEquals(cookie, nextActivity(WebActivity.class).getStringExtra("PHPSESSID"));
    }

    @Test
    public void forwardTargetOnTheApiHostStartsAtOnceAndReachesTheWebScreen() throws Exception {
        login();
        Intent intent = new Intent(app, SplashActivity.class).putExtra("forwardTo", apiBase + "frontoffice/my-reservations");

        // No idle happens before taking the service: a forward target on the API host makes the
        // splash start its service during setup itself.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        assertTrue(Host.runNextStartedService());

        // The target reaches WebActivity unchanged.
        assertEquals(apiBase + "frontoffice/my-reservations", nextActivity(WebActivity.class).getStringExtra("forwardTo"));
    }

    @Test
    public void forwardTargetOnAnotherHostIsDropped() throws Exception {
        login();

        // A target on another host is dropped before WebActivity is opened.
        splash(new Intent(app, SplashActivity.class).putExtra("forwardTo", "http://elsewhere.example/page"));

        assertNull(nextActivity(WebActivity.class).getStringExtra("forwardTo"));
    }

    @Test
    public void activationLinkIsHandedOutAndOtherLinksAreForwarded() throws Exception {
        Uri activation = Uri.parse(apiBase + "account/activation/front/token/abc123");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, activation)).setup().get();
        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://localhost/account/activation/front/token/abc123/", out.getDataString());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        login();
        splash(new Intent(Intent.ACTION_VIEW, Uri.parse(apiBase + "frontoffice/message/list")));
        // Other links on the API host become WebActivity's forward target, with a trailing slash
        // added.
        assertEquals(apiBase + "frontoffice/message/list/", nextActivity(WebActivity.class).getStringExtra("forwardTo"));
    }

    @Test
    public void createAccountAndForgotPasswordOpenTopLevelWebPages() throws Exception {
        SplashActivity splash = splash();

        splash.findViewById(R.id.text_create_account).performClick();
        Intent create = nextActivity(WebActivity.class);
        // Both pages open in WebActivity with "top" set, and their url is the API base followed by
        // the page's path.
        assertTrue(create.getBooleanExtra("top", false));
        assertEquals(apiBase + "account/subscribe/front", create.getStringExtra("url"));

        splash.findViewById(R.id.text_forgot_password).performClick();
        assertEquals(apiBase + "account/password-request/front", nextActivity(WebActivity.class).getStringExtra("url"));
    }
}
