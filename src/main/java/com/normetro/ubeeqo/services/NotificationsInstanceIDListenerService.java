package com.normetro.ubeeqo.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Runs when the Instance ID token changes and hands the work to the registration service.
 */
public class NotificationsInstanceIDListenerService extends InstanceIDListenerService {

	/* (non-Javadoc)
	 * @see com.google.android.gms.iid.InstanceIDListenerService#b()
	 */
	@Override
	public final void b() {
	        // Hand the token refresh over to the registration service
	        Intent intent = new Intent(this, NotificationsRegistrationService.class);
	        // The intent carries no extras, so the registration service gets a null extras bundle.
	        startService(intent);
	    }
}
