/*
 * Tests the app's push-notification services against the account API server, using the push tokens
 * the server stores as the result. An account with a session cookie is put into the AccountManager
 * first. NotificationsRegistrationService then sends or deletes this install's token with that
 * session. NotificationsInstanceIDListenerService starts a registration when the token is
 * refreshed, and NotificationsListenerService turns an incoming message into a notification. The
 * last test checks that AuthenticationService is declared as the account authenticator and binds.
 */
package com.normetro.ubeeqo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import carshare.server.ApiServer;

import com.google.android.gms.iid.InstanceID;
import com.normetro.ubeeqo.R;
import com.normetro.ubeeqo.SplashActivity;
import com.normetro.ubeeqo.auth.RestClient;
import com.normetro.ubeeqo.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private SharedPreferences preferences;
    private String sent;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = Host.startApiServer();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        sent = app.getString(R.string.sent_to_app_server);
        // The assertions expect the services to send this same token for the sender id.
        token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_sender_id), "GCM");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Stores the account with the cookie of a real login, or with the cookie given. */
    private void account(String cookie) {
        // A null cookie means a real login, so the server knows the session; any other cookie is
        // stored as given, and one the server never issued, like PHPSESSID=expired, gets 401 from
        // the token calls.
        if (cookie == null) {
            RestClient client = new RestClient(app);
            client.addParam("login", "jane@example.com");
            client.addParam("password", "secret42");
            // Posts login and password as form fields to the login path under the API base.
            client.post(app.getString(R.string.api_base) + app.getString(R.string.api_login));
            assertEquals("200", client.getResponseCode());
            cookie = client.getCookies();
        }
        Account account = new Account("jane@example.com", app.getString(R.string.auth_account_type));
        AccountManager.get(app).addAccountExplicitly(account, "secret42", null);
        // The cookie is stored as the account's auth token of type authtoken.
        AccountManager.get(app).setAuthToken(account, "authtoken", cookie);
    }

    private void register(boolean register) throws Exception {
        // The register extra chooses between sending the token and deleting it.
        Host.runService(new Intent(app, NotificationsRegistrationService.class).putExtra("register", register));
    }

    @Test
    public void registrationSendsAndRemovesThisInstallsToken() throws Exception {
        account(null);
        final int[] completed = {0};
        // Counts the local registration_complete broadcasts sent while the service runs.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0]++;
            }
        }, new IntentFilter("registration_complete"));

        register(true);
        assertTrue(server.pushTokens("jane@example.com").contains(token));
        assertTrue(preferences.getBoolean(sent, false));
        // Exactly one completion broadcast follows a successful registration.
        assertEquals(1, completed[0]);

        register(false);
        assertFalse(server.pushTokens("jane@example.com").contains(token));
        // The default true in this read means only a stored false can pass, so the flag must be
        // cleared, not merely absent.
        assertFalse(preferences.getBoolean(sent, true));
    }

    @Test
    public void refusedRequestsLeaveTheSentFlagAsItWas() throws Exception {
        // The server has no session for this cookie, so it refuses both the token post and the
        // delete.
        account("PHPSESSID=expired");

        register(true);
        // A refused registration does not set the flag.
        assertFalse(preferences.getBoolean(sent, false));

        // commit() stores true synchronously, so the deregistration below starts from a set flag.
        preferences.edit().putBoolean(sent, true).commit();
        register(false);
        // A refused delete keeps the flag true, so the token still counts as sent.
        assertTrue(preferences.getBoolean(sent, false));
    }

    @Test
    public void tokenRefreshRegistersAsTheSwitchStands() throws Exception {
        account(null);
        // The listener does not register by itself; it starts the registration service, whose
        // intent is read back and run by hand.
        Host.runService(new Intent(app, NotificationsInstanceIDListenerService.class));
        Intent registration = shadowOf(app).getNextStartedService();
        // The default false means only an explicit true passes: with no notifications_new_message
        // value stored, registration is on.
        assertTrue(registration.getBooleanExtra("register", false));
        Host.runService(registration);
        assertTrue(server.pushTokens("jane@example.com").contains(token));

        // With the switch off, the next refresh starts a deregistration, seen when the token
        // leaves the server.
        preferences.edit().putBoolean("notifications_new_message", false).commit();
        Host.runService(new Intent(app, NotificationsInstanceIDListenerService.class));
        Host.runNextStartedService();
        assertFalse(server.pushTokens("jane@example.com").contains(token));
    }

    /** Delivers a push message through the push service; returns the notification shown then. */
    private Notification push(String message, String link) throws Exception {
        // Runs the listener with the sender, message text and link as intent extras.
        Host.runService(new Intent(app, NotificationsListenerService.class)
                .putExtra("from", "carshare-push").putExtra("nav_message", message).putExtra("wlink", link));
        // Reads the notification posted with id 0; both messages in a later test land there, the
        // second replacing the first.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheSplashWithItsLink() throws Exception {
        String link = app.getString(R.string.api_base) + "frontoffice/my-reservations";
        Notification notification = push("Your car is ready", link);
        // The title is fixed, while the text is the message itself.
        assertEquals("CarShare", shadowOf(notification).getContentTitle());
        assertEquals("Your car is ready", shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        // With auto-cancel, tapping the notification removes it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The saved intent is what a tap starts: the splash screen with the link as forwardTo, the
        // same extra the web screen uses for its target.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(link, open.getStringExtra("forwardTo"));
    }

    @Test
    public void secondPushMessageBeforeATapOpensTheSecondLink() throws Exception {
        String base = app.getString(R.string.api_base);
        // Text and link are the same URL, so the text shows which message is on display.
        push(base + "frontoffice/my-reservations", base + "frontoffice/my-reservations");
        Notification notification = push(base + "frontoffice/message/list", base + "frontoffice/message/list");

        assertEquals(base + "frontoffice/message/list", shadowOf(notification).getContentText());
        // PendingIntents that differ only in extras match each other, so this checks that a tap
        // opens the second link and not the first one's.
        assertEquals(base + "frontoffice/message/list",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("forwardTo"));
    }

    @Test
    public void authenticationServiceIsRegisteredAndBindsToTheAuthenticator() throws Exception {
        // The action and package by which the account system finds an authenticator service.
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
        assertEquals(AuthenticationService.class.getName(), found.get(0).serviceInfo.name);
        XmlResourceParser xml = found.get(0).serviceInfo.loadXmlMetaData(app.getPackageManager(),
                "android.accounts.AccountAuthenticator");
        // Skips the document start and anything else before the root element, which holds the
        // authenticator attributes.
        while (xml.next() != XmlResourceParser.START_TAG) {
            continue;
        }
        // getAttributeResourceValue gives the resource id behind accountType, or 0 if there is
        // none, so the metadata must name the same string resource the app uses for its accounts.
        assertEquals(R.string.auth_account_type,
                xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "accountType", 0));

        // Binding with the authenticator intent must return a binder for the IAccountAuthenticator
        // interface.
        IBinder binder = Robolectric.buildService(AuthenticationService.class, bind).create().get().onBind(bind);
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
    }
}
