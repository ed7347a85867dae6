package com.normetro.ubeeqo.services;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Runs when the Instance ID token changes and hands the work to the registration service.
 */
public class NotificationsInstanceIDListenerService extends InstanceIDListenerService {

	/* (non-Javadoc)
	 * @see com.google.android.gms.iid.InstanceIDListenerService#onTokenRefresh()
	 */
	@Override
	public final void onTokenRefresh() {
	        // Hand the token refresh over to the registration service, registering or not as the
	        // notifications switch stands
	        Intent intent = new Intent(this, NotificationsRegistrationService.class);
	        intent.putExtra("register", PreferenceManager.getDefaultSharedPreferences(this)
	                .getBoolean("notifications_new_message", true));
	        startService(intent);
	    }
}
