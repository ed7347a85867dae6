package com.normetro.ubeeqo.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.normetro.ubeeqo.R;
import com.normetro.ubeeqo.auth.RestClient;
import com.normetro.ubeeqo.core.Credentials;

import java.io.IOException;

/**
 * This is the "Ubeeqo Credentials Service"
 * Handles automatic login and login from form
 * to get the auth token and the password to store in the AccountManager
 * This service initializes the AccountManager and Account
 * Uses the common RestClient for authentication
 * 
 * @category Service
 * 
 */
public class CredentialsService extends IntentService {
	/**
	 * Field initialisers run before the system attaches a base context, so only the reference is
	 * taken here; resources are read later in onHandleIntent.
	 */
	Context context = this;
	AccountManager accountManager;
	RestClient httpClient = new RestClient(this);
    private String baseUrl, loginPath;
    
	/**
	 * Declare Service constructor
	 */
	public CredentialsService() {
		super("[UBEEQO][S] Credentials");
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// Resources and the AccountManager are read per request, once the service context is
		// usable.
		this.baseUrl = this.context.getResources().getString(R.string.api_base);
		this.loginPath  =  this.context.getResources().getString(R.string.api_login);
		this.accountManager = AccountManager.get(this);
		Credentials credentials = intent.getParcelableExtra("credentials");
		// The receiver must be present: without it nobody gets the answer.
		ResultReceiver receiver = intent.getParcelableExtra("receiver"); 
        
        Bundle b = new Bundle();
        String token; 
        try {
        	// No credentials in the intent means automatic login, which reuses the stored
        	// account's token; otherwise this is a login from the form.
        	if (credentials == null) {
        		credentials = new Credentials("","");
        		// Set no network error
        		if (!this.httpClient.isNetworkAvailable()) {
        			// Offline autologin marks autoLogin and puts the no-network message in host,
        			// so the caller can show it.
        			credentials.autoLogin = true;
        			credentials.host = getString(R.string.error_no_net);
        		}
        		// Get stored token
        		token = this.getValidToken();
        		
        		if (!token.equals("")) {
        			credentials.rememberMe = true;
        			credentials.setToken(token);
        		} else {
        			credentials.rememberMe = false;
        			credentials.setToken("");
        		}
        		
        	} else {
        		boolean logged_in = false;
        		if (!this.httpClient.isNetworkAvailable()) {
        			credentials.rememberMe = false;
        			credentials.host = getString(R.string.error_no_net);
        		}
        		// Login
        		String username = credentials.getUsername();
    		    String password = credentials.getPassword();
        		// Offline, no request is sent; logged_in stays false and the token below is
        		// re-read, which is empty offline.
        		if (this.httpClient.isNetworkAvailable()) {
    		    
	    		    this.httpClient.addParam("login", username);
	    		    this.httpClient.addParam("password", password);
	    			this.httpClient.post(this.baseUrl + this.loginPath);
	    			if (this.httpClient.getResponseCode().equals("200")) {
	    				Account account = this.getOrCreateAccount(username, password);
	    				// The session cookies from the login response are stored as the
	    				// "authtoken", and getStoredToken reads that value back later.
	    				this.accountManager.setAuthToken(account, "authtoken", this.httpClient.getCookies());
	    				this.httpClient.disconnect();
	    				logged_in = true;
	    			} else {
	    				this.httpClient.disconnect();
	    			}
        		}
    			credentials.rememberMe = logged_in;
    			// The token is re-read through getValidToken, which also checks it against the
    			// server, rather than using the cookie just stored.
    			credentials.setToken(this.getValidToken());
        	}
        	
        	b.putParcelable("credentials", credentials);
            receiver.send(0, b);
        	
        } catch (Exception e) {
    		e.printStackTrace();
    		// The caller still gets an answer, with the credentials as far as they got.
    		if (receiver != null) {
    			b.putParcelable("credentials", credentials);
    			receiver.send(0, b);
    		}
    	} 
	}
	
	/**
	 * Gets an Ubeeqo account from AccountManager and checks if the
	 * associated stored token is valid. In case is not, gets a new
	 * token and stores it in the AccountManager.
	 * @return A String with the valid authentication token
	 * or an empty String if no Ubeeqo Account was found in the AccountManager.
	 */
	private String getValidToken() {
		Account account = null;
		String token = "";
		boolean tokenValid = false;
		boolean result = true;
		// Offline, the token cannot be checked, so an empty string is returned even when an
		// account exists.
		if (!this.httpClient.isNetworkAvailable()) {
			token = "";
		} else {
			if (this.accountManager != null) {
				Account[] accounts = this.accountManager.getAccountsByType(getResources().getString(R.string.auth_account_type));
				
				Boolean multiple = false;
				// Only one account of this type is kept. With two or more, all of them are
				// removed, none is used, and the caller gets an empty token; the user has to log
				// in again.
				if (accounts.length > 1) { 
					multiple = true;
				}
				for (Account acc : accounts) {
					Log.i("[UBEEQO][S] Credentials", "found account: " + acc.name);
					if (multiple) {
						Log.i("[UBEEQO][S] Credentials", "removing account: " + acc.name);
						this.accountManager.removeAccount(acc, null, null);
					}
				}
				switch (accounts.length) {
					case 0:
						Log.i("[UBEEQO][S] Credentials", "No account was found");
						break;
					case 1:
						account = accounts[0];
						break;
				}
			}
			if (account == null) {
				token = "";
			} else {
				token = this.getStoredToken(account);
				// A request to the current-user endpoint with the stored cookie shows whether the
				// token still works; a 200 answer means it is valid.
				this.httpClient.connectWithCookie(getResources().getString(R.string.api_base) +  getResources().getString(R.string.api_users_current), token);
				tokenValid = this.httpClient.getResponseCode().equals("200");
				if (tokenValid) {
					// On success the response body is cached under "customer_service_data" for
					// other parts of the app.
					SharedPreferences prefs = getSharedPreferences(this.getString(R.string.preferences_v2), Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("customer_service_data", this.httpClient.getResponseBody());
					ed.commit();
				}
				this.httpClient.disconnect();
				Log.i("[UBEEQO][S] Credentials", "Token valid " + Boolean.toString(tokenValid));
				if (!tokenValid) {
					// When the token is rejected, a fresh login is done with the password kept in
					// the AccountManager, and the new cookie replaces the old token.
					this.httpClient.addParam("login", account.name);
					this.httpClient.addParam("password", this.accountManager.getPassword(account));
					this.httpClient.post(this.baseUrl + this.loginPath);
					if (this.httpClient.getResponseCode().equals("200")) {
						this.accountManager.setAuthToken(account, "authtoken", this.httpClient.getCookies());
						this.httpClient.disconnect();
					} else {
						this.httpClient.disconnect();
						result = false;
					}
					if (result) {
						Log.d("[UBEEQO][S] Credentials", "token refreshed");
						token = this.getStoredToken(account);
					} else {
						Log.d("[UBEEQO][S] Credentials", "token not refreshed");
						token = "";
					}
				}
			}
		}
		return token;
	}
	
	/**
	 * Gets or if necessary creates an Ubeeqo Account in the
	 * AccountManager. If the Account exists it changes the
	 * password, if not it creates it.
	 * @param username
	 * The username of the account that will be referenced
	 * @param password
	 * The password of the account that will be referenced
	 * @return Account
	 * The Ubeeqo account, or null if there is no AccountManager
	 */
	private Account getOrCreateAccount(final String username, final String password) {
		// Returns null only when there is no AccountManager, and callers pass that null straight
		// to setAuthToken.
		Account account = null;
		if (this.accountManager != null) {
		    Account[] accounts = this.accountManager.getAccountsByType(getResources().getString(R.string.auth_account_type));
		    
			for (Account acc : accounts) {
				// An existing account with the same name gets the new password; an account with
				// another name is removed, so only the account that just logged in is kept.
				if (acc.name.equals(username)) {
					this.accountManager.setPassword(acc, password);
					account = acc;
					return account;
				}
				this.accountManager.removeAccount(acc, null, null);
			}
			account = new Account(username, getResources().getString(R.string.auth_account_type));
			// Contacts sync is turned off before the account is added, so the new account never
			// syncs contacts.
			ContentResolver.setIsSyncable(account, "com.android.contacts", 0);
			this.accountManager.addAccountExplicitly(account, password, null);
		}
		return account;
	}
	
	/**
	 * Gets an authtoken previously stored in the received Account
	 * @param acc
	 * The Account that contains the AuthToken we want to get
	 * @return String
	 * The stored AuthToken
	 */
	private String getStoredToken(final Account acc) {
		// future.getResult blocks until the AccountManager answers; this is allowed here because
		// the service works on its own worker thread.
		AccountManagerFuture<Bundle> future = this.accountManager.getAuthToken(acc, "authtoken", null, null, null, null);
		String result = "";
		try {
			Bundle bundle = future.getResult();
			result = bundle.get(AccountManager.KEY_AUTHTOKEN).toString();
			Log.i("[UBEEQO][S] Credentials", "Stored token retrieved");
		} catch (IOException e) {
			Log.e("[UBEEQO][S] Credentials", "cannot get the stored token", e);
		} catch (OperationCanceledException e) {
			Log.e("[UBEEQO][S] Credentials", "cannot get the stored token", e);
		} catch (AuthenticatorException e) {
			Log.e("[UBEEQO][S] Credentials", "cannot get the stored token", e);
		}
		// Returns an empty string if the lookup fails, and the caller treats that like a missing
		// token.
		return result;
	}
}
