package com.normetro.ubeeqo.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.normetro.ubeeqo.R;

/**
 * This class hosts various utility methods related to account management
 */

@SuppressWarnings("UnusedDeclaration")
public final class AccountUtils {
    // Returns the stored authentication token
    public static String getAuthToken(Context context) {
        // Gets the accounts manager
        AccountManager manager = AccountManager.get(context);
        // Fetched account list
        final Account[] accounts = manager.getAccountsByType(context.getResources().getString(R.string.auth_account_type));
        // Where the user token is stored
        String userToken;

        // If at least one account has been found, then
        if (accounts.length > 0) {
            // Gets the result whose access token is stored
            AccountManagerFuture<Bundle> accountManagerFuture = manager.getAuthToken(accounts[0], "authtoken", null, null, null, null);
            // Initializes the token string
            userToken = "";

            // getResult blocks until the account manager answers, so this must not run on the main
            // thread.
            try {// Gets the auth token from the fetched result
                Bundle authTokenBundle = accountManagerFuture.getResult();
                // A missing token makes get return null, and the resulting NullPointerException is
                // caught below, leaving an empty string.
                userToken = authTokenBundle.get(AccountManager.KEY_AUTHTOKEN).toString();
                Log.i("AccountManager utils", "Stored token notif srv-> [hidden]");
            } catch (Exception error) {
                // getMessage can be null, so the error goes with a message of its own.
                Log.e("AccountManager utils", "cannot get the stored token", error);
            }
        } else {
            Log.i("AccountManager utils", "No account was found");
            userToken = "";
        }

        // An empty string means either no account was found or the token lookup failed.
        return userToken;
    }
}
