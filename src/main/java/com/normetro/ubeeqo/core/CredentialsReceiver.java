package com.normetro.ubeeqo.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * This class is the receiver for credentials
 */

@SuppressLint("ParcelCreator")
public class CredentialsReceiver extends ResultReceiver {
    private CredentialsCallback callback;

    public CredentialsReceiver(Handler handler){
        super(handler);
    }

    // Sets the credentials callback
    public final void setCallback(CredentialsCallback callback){
        this.callback = callback;
    }

    // Actually receives the credentials from whatever sender
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (callback != null){
            // resultCode is ignored and the bundle is passed on unchanged. Results that arrive
            // before a callback is set are dropped.
            callback.onResult(resultData);
        }
    }
}
