/*
 * Registers or unregisters this device's GCM Instance ID token with the app server, as the boolean
 * "register" extra of each intent says. The token is fetched first, then either posted as JSON to
 * the push-token endpoint or deleted by appending it to that endpoint's path, each call carrying
 * the stored auth token. The sent_to_app_server preference becomes true after a 200 on register
 * and false after a 200 on unregister, and is left alone otherwise.
 */
package com.normetro.ubeeqo.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.normetro.ubeeqo.R;
import com.normetro.ubeeqo.auth.AccountUtils;
import com.normetro.ubeeqo.auth.RestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category Service
 *
 */
public class NotificationsRegistrationService extends IntentService {

	
	public NotificationsRegistrationService() {
		super("[UBEEQO] RegService");
	}
	
    private static final String[] topics = {"global"};

	@Override
	protected void onHandleIntent(final Intent intent) {
		 // register comes from the intent extras.
		 SharedPreferences sharedPreferences =
	                PreferenceManager.getDefaultSharedPreferences(this);
	        String token = null;
	        boolean register = false;
	        Bundle extras = intent.getExtras();
	        // A missing "register" extra counts as false, so the token is unregistered.
	        register = extras.getBoolean("register", false);
	        InstanceID instanceID = InstanceID.getInstance(this);
	        try {
			    // If fetching the token fails, there is no token to send or to delete.
			    token = instanceID.getToken(getString(R.string.gcm_sender_id),
			            "GCM");
	            Log.i("[UBEEQO] RegService","GCM Registration Token: " + token);

	        } catch (IOException e) {
	            Log.i("[UBEEQO] RegService","Failed to get regID from GCM or local");
	            // Returning here skips both server calls, so the sent_to_app_server preference
	            // keeps its previous value.
	            return;
	        }
	        if (register) {
	        	Log.i("[UBEEQO] RegService", "publish regID");
	        	if (sendTokenToServer(token)) {
		    		// If successful persist the token for the registration process
	                sharedPreferences.edit().putBoolean(
	                		this.getString(R.string.sent_to_app_server), true)
	                		.apply();
		    	}
	            
	            // Notify UI that registration has completed.
	            Intent registrationComplete = new Intent("registration_complete");
	            // Broadcast even when the server refused the token, so receivers learn the result
	            // only from the preference.
	            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	        }
	        else {
	        	Log.i("[UBEEQO] RegService", "un-publish regID");
	        	String reqUrl = this.getApplicationContext().getString(R.string.api_base);
		  		  String regUrl = this.getApplicationContext().getString(R.string.api_push_token);
		  		  RestClient httpClient = new RestClient(this.getApplicationContext());
		  		  // The token goes into the URL path, for example api_base + api_push_token + "/"
		  		  // + token.
		  		  httpClient.delete(reqUrl + regUrl + "/" + token, AccountUtils.getAuthToken(this.getApplicationContext()));
		  		  // Only the exact string "200" counts as success; any other code, such as 204,
		  		  // leaves the preference true.
		  		  boolean ok = httpClient.getResponseCode().equals("200");
		  		  httpClient.disconnect();
		  		  if (ok) {
		  			  sharedPreferences.edit().putBoolean(
		                		this.getString(R.string.sent_to_app_server), false).apply();
		  		  }
	        }
	}
	
	/**
	 * Sends the GCM registration token to the app server.
	 *
	 * @param token The new Instance ID token.
	 * @return true if the server answered with code 200
	 */
	private boolean sendTokenToServer(final String token) {
		  String reqUrl = this.getApplicationContext().getString(R.string.api_base);
		  String regUrl = this.getApplicationContext().getString(R.string.api_push_token);
		  JSONObject json =  new JSONObject();
		  try {
			  // On a JSONException the error is only logged and the request is still posted.
			  json.put("token", token);
		  } catch (JSONException e) {
			  Log.e("[UBEEQO] RegService", "error creating JSON object", e);
		  }
		  RestClient httpClient = new RestClient(this);
		  httpClient.postJson(reqUrl + regUrl, json, AccountUtils.getAuthToken(this));
		  boolean ok = httpClient.getResponseCode().equals("200");
		  // The response code is read before disconnecting because the client is not used
		  // afterwards.
		  httpClient.disconnect();
		  return ok;
	}
}
