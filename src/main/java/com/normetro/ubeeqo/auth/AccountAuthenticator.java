/*
 * Plugs into the Android account framework as an authenticator that does no real work. Adding an
 * account and confirming credentials return null instead of a result bundle. Editing properties,
 * fetching tokens or token labels, updating credentials and checking features each throw
 * UnsupportedOperationException.
 */
package com.normetro.ubeeqo.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * Account authenticator stub: adding accounts and confirming credentials return null,
 * all other operations are unsupported.
 */


public final class AccountAuthenticator extends AbstractAccountAuthenticator {
    // Authentication Service context
    Context context;

    /**
     * The context goes to the framework base class and is also kept in the field.
     */
    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse r, String s) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle addAccount(final AccountAuthenticatorResponse response, String accountType,
                                   String authTokenType, String[] requiredFeatures, final Bundle options)
    {
        // Returning null means this call hands no result bundle back directly, and no account data
        // is produced here.
        return null;
    }

    @Override
    public final Bundle confirmCredentials(
            AccountAuthenticatorResponse response,
            Account account,
            Bundle options)
    {
        return null;
    }

    @Override
    public final Bundle getAuthToken(
            AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options)
    {
        // Every token request ends in this exception, so this authenticator never produces a
        // token.
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle updateCredentials(
            AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle hasFeatures(
            AccountAuthenticatorResponse response,
            Account account,
            String[] features)
    {
        throw new UnsupportedOperationException();
    }
}
