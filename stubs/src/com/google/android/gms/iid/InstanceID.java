/*
 * Stand-in for the push-messaging library's instance id, which no registry serves: this install's
 * token is made once and kept in the app's preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /** This install's token; the sender and the scope do not change it. */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        // Made and kept locally with no server call, unlike the library, which fetches tokens from
        // its server.
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (!preferences.edit().putString("token", token).commit()) {
                throw new IOException("cannot keep the token");
            }
        }
        return token;
    }
}
