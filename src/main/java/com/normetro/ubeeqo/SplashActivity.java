/*
 * Runs the start screen. First-time users go to the tutorial; everyone else has CredentialsService
 * asked for a login, stored or typed into the form, and WebActivity opens with the returned
 * session token. Results come back through a CredentialsReceiver into onResult, and a login that
 * leaves both flags unset brings the form back through the view switcher. A forward target from
 * extras, checked against the API host, or built from a view link, is kept in forwardTo and handed
 * to WebActivity. Without a target the service starts after a two-second delay.
 */
package com.normetro.ubeeqo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.normetro.ubeeqo.core.Credentials;
import com.normetro.ubeeqo.core.CredentialsCallback;
import com.normetro.ubeeqo.core.CredentialsReceiver;
import com.normetro.ubeeqo.services.CredentialsService;

import java.util.List;

public class SplashActivity extends AppCompatActivity
                            implements CredentialsCallback
{
    EditText emailField;
    EditText passwordField;
    ProgressBar progressBar;
    LinearLayout loginForm;
    private ViewSwitcher switcher;
    ImageView logoView;
    /**
     * Both null and "" mean no forward target everywhere it is checked.
     */
    private String forwardTo = null;
    /**
     * Set only on the delayed path, holding the intent built for the later start.
     */
    Intent serviceIntent;

    // Validates the login form and starts the credentials service when it is valid
    void attemptLogin() {
        emailField.setError(null);
        passwordField.setError(null);
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active connection only a toast is shown; the field errors stay cleared and the
        // service is not started.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            Toast.makeText(this, R.string.error_no_net, Toast.LENGTH_LONG).show();
        } else {
            View focusView;
            boolean cancel;
            // Only non-empty passwords of 1 to 3 characters fail: "abc" is rejected, while "" and
            // "abcd" pass.
            if (!TextUtils.isEmpty(password) && password.length() <= 3) {
                passwordField.setError(getString(R.string.error_invalid_password));
                focusView = passwordField;
                cancel = true;
            } else {
                focusView = null;
                cancel = false;
            }
            // The email is checked after the password, so when both fail, focus goes to the email
            // field.
            if (TextUtils.isEmpty(email)) {
                emailField.setError(getString(R.string.error_field_required));
                focusView = emailField;
                cancel = true;
            } else if (!email.contains("@")) {
                emailField.setError(getString(R.string.error_invalid_email));
                focusView = emailField;
                cancel = true;
            }
            if (cancel) {
                focusView.requestFocus();
            } else {
                // Logo and spinner replace the form while the service runs, and its result arrives
                // in onResult.
                logoView.setVisibility(View.VISIBLE);
                showLoading(true);
                startService(createCredentialsIntent(new Credentials(email, password)));
            }
        }
    }

    void openCreateAccount() {
        Intent intent = new Intent(this, WebActivity.class);
        // Account pages are opened before any login, so an empty session id is passed.
        intent.putExtra("PHPSESSID", "");
        intent.putExtra("top", true);
        intent.putExtra("url", getString(R.string.api_base) + "account/subscribe/front");
        startActivity(intent);
    }

    void openForgotPassword() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("PHPSESSID", "");
        intent.putExtra("top", true);
        intent.putExtra("url", getString(R.string.api_base) + "account/password-request/front");
        startActivity(intent);
    }

    private boolean isApiUrl(String url) {
        Uri base = Uri.parse(getString(R.string.api_base));
        Uri target = Uri.parse(url);
        // Compares scheme and host case-insensitively and the port exactly, ignoring the path. A
        // target that spells out the default port while the base omits it fails, because getPort
        // returns -1 for an absent port.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    private Intent createCredentialsIntent(Credentials formCredentials) {
        Intent intent = new Intent(this, CredentialsService.class);
        // A Handler built with no arguments belongs to the calling thread's looper, which here is
        // the main thread.
        CredentialsReceiver credentialsReceiver = new CredentialsReceiver(new Handler());
        credentialsReceiver.setCallback(this);
        intent.putExtra("receiver", credentialsReceiver);
        // Null when called from onCreate, the typed form values when called from attemptLogin.
        intent.putExtra("credentials", formCredentials);
        return intent;
    }

    @Override
    public final void onResult(Bundle resultData) {
        Credentials data = resultData.getParcelable("credentials");
        // Without a credentials parcel the screen stays as it is.
        if (data == null) {
            Log.e("[UBEEQO] SplashActivity", "No credentials data received");
            return;
        }
        // An offline automatic login shows the toast and goes on to the web screen, which opens
        // on its offline page.
        if (data.autoLogin) {
            Toast.makeText(this, this.getString(R.string.error_no_net), Toast.LENGTH_LONG).show();
        } else if (!data.rememberMe && !data.autoLogin) {
            // With neither flag set the form comes back: the spinner is hidden, the logo removed
            // and the switcher flipped.
            showLoading(false);
            loginForm.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            toggleSwitcher();
            // An empty username skips the failure toast; only a non-empty one reports a failed
            // login.
            if (!data.getUsername().equals("")) {
                Toast.makeText(this, this.getString(R.string.error_login_failed), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Reached when autoLogin or rememberMe is set, with the token carried as PHPSESSID.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("PHPSESSID", data.getToken());
        if (forwardTo != null && !forwardTo.equals("")) {
            Log.i("[UBEEQO] SplashActivity", "forwarding to: " + forwardTo);
            intent.putExtra("forwardTo", forwardTo);
        }
        // Starts WebActivity as a new task and finishes this one, so back does not return to the
        // splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView imageView = (ImageView)findViewById(R.id.splash_background_image);
        ImageView imageViewBlur = (ImageView)findViewById(R.id.splash_background_image_blur);

        try {
            // The full-size backgrounds can exhaust memory, in which case both views fall back to
            // plain black.
            imageView.setBackgroundResource(R.drawable.ubeeqo_background);
            imageViewBlur.setBackgroundResource(R.drawable.ubeeqo_background_blur);
        } catch (OutOfMemoryError e) {
            imageView.setBackgroundColor(Color.BLACK);
            imageViewBlur.setBackgroundColor(Color.BLACK);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so on a fresh install this activity opens the tutorial and finishes
        // without building the form.
        boolean didacDone = preferences.getBoolean("didactitiel", false);

        if (!didacDone) {
            Log.d("[UBEEQO] SplashActivity", "didac NOT done");
            Intent intent = new Intent(this, DidactitielActivity.class);
            startActivity(intent);
            finish();
        } else {

            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // Defaults to "" when the extra is absent, and any target outside the API base is
                // cleared.
                forwardTo = extras.getString("forwardTo", "");
                if (forwardTo != null && !forwardTo.equals("") && !isApiUrl(forwardTo)) {
                    Log.w("[UBEEQO] SplashActivity", "ignoring forward target outside api base");
                    forwardTo = "";
                }
            }

            final String action = getIntent().getAction();
            if(Intent.ACTION_VIEW.equals(action)){
                // For a view link, the path is rebuilt from its segments.
                List<String> segments = getIntent().getData().getPathSegments();
                String tocheck = "";
                for (int i = 0; i < segments.size(); i++) {
                    // Each segment is encoded and followed by a slash; segments account,
                    // activation, front, token, x give "account/activation/front/token/x/".
                    tocheck += Uri.encode(segments.get(i)) + "/";
                }
                Log.i("[UBEEQO] SplashActivity", tocheck);
                // Activation and password-reset links are reopened as a view intent with the same
                // scheme and host, and the activity leaves before any login starts.
                if (tocheck.contains("account/activation/front/token") || tocheck.contains("account/password-reset/front/token")) {
                    String url = getIntent().getScheme() + "://" + getIntent().getData().getHost() + "/" + tocheck;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    finish();
                    return;
                }
                // Any other link becomes the forward target under the API base and replaces one
                // taken from extras.
                forwardTo = getString(R.string.api_base) + tocheck;
            }

            // With a forward target the service starts at once; otherwise it starts after two
            // seconds through SplashServiceStarter.
            if (forwardTo != null && !forwardTo.equals("")) {
                startService(createCredentialsIntent(null));
            } else {
                serviceIntent = createCredentialsIntent(null);
                Handler serviceHandler = new Handler();
                serviceHandler.postDelayed(
                    new SplashServiceStarter(this),
                    2000);
            }

            progressBar = (ProgressBar) findViewById(R.id.progress_login);
            loginForm = (LinearLayout) findViewById(R.id.linear_login);

            emailField = (EditText) findViewById(R.id.edittext_login);
            passwordField = (EditText) findViewById(R.id.edittext_password);

            switcher = (ViewSwitcher)findViewById(R.id.splash_switcher);
            logoView = (ImageView)findViewById(R.id.logo_ubeeqo_white);

            emailField.setHint(R.string.prompt_email);
            emailField.setAlpha(0.9F);

            passwordField.setHint(R.string.prompt_password);
            passwordField.setAlpha(0.9F);

            Button loginButton = (Button)findViewById(R.id.button_login);
            TextView registerLink = (TextView)findViewById(R.id.text_create_account);
            TextView forgotPasswordLink = (TextView)findViewById(R.id.text_forgot_password);

            loginButton.setOnClickListener(new SplashLoginListener(this));
            registerLink.setOnClickListener(new SplashCreateAccountListener(this));
            forgotPasswordLink.setOnClickListener(new SplashForgotPasswordListener(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // switcher is assigned only in onCreate, so once this instance stops, toggleSwitcher does
        // nothing.
        this.switcher = null;
        super.onStop();
    }

    private void toggleSwitcher() {
        if (switcher != null) {
            // Flips between the switcher's two children, whichever is showing.
            if (switcher.getDisplayedChild() == 0) {
                switcher.showNext();
            } else {
                switcher.showPrevious();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    final void showLoading(final boolean show) {
        // Older versions swap visibility at once without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The duration comes from the platform's short animation time.
            final int cAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Visibility changes at once, while the alpha fades animate, and each listener
            // receives the same show flag.
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            loginForm.animate().setDuration(cAnimTime).alpha(
                    show ? 0 : 1).setListener(new SplashFormHideListener(this, show));
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBar.animate().setDuration(cAnimTime).alpha(
                    show ? 1 : 0).setListener(new SplashProgressShowListener(this, show));
        } else {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            toggleSwitcher();
        }
    }
}
