/*
 * Callback that is handed a result Bundle when credentials arrive.
 */
package com.normetro.ubeeqo.core;

import android.os.Bundle;

public interface CredentialsCallback {
    public abstract void onResult(Bundle bundle);
}
