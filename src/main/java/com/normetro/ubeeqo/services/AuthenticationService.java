package com.normetro.ubeeqo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.normetro.ubeeqo.auth.AccountAuthenticator;

/**
 * This is the "Ubeeqo Account Authenticator" Service 
 * Used by Account Manager for the management of accounts, 
 * part of the Accounts/Sync functionality
 * 
 * @category Service
 *
 */
public class AuthenticationService extends Service {
    /**
     * Created in onCreate, which the system calls before onBind, so onBind never sees it null.
     */
    private AccountAuthenticator authenticator;

	@Override
	public void onCreate() {
		Log.i("[UBEEQO] Auth..Service", "CREATED");
		this.authenticator = new AccountAuthenticator(this);
		
	}

    @Override
    public IBinder onBind(final Intent intent) {
        // The binder belongs to the authenticator, so the AccountManager talks to it rather than
        // to this service.
        return this.authenticator.getIBinder();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Not sticky, so a killed process does not bring this service back until the
        // AccountManager binds again.
        return Service.START_NOT_STICKY;
    }
    
}
