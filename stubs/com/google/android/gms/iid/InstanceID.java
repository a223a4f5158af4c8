// Stand-in for the GCM token server of Google Play services: a token is made on the device for
// the sender and scope and kept until deleteToken.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences tokens;

    private InstanceID(Context context) {
        tokens = context.getApplicationContext().getSharedPreferences("stub.instanceid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public synchronized String getToken(String authorizedEntity, String scope, android.os.Bundle extras) throws IOException {
        String key = key(authorizedEntity, scope);
        String token = tokens.getString(key, null);
        if (token == null) {
            // Made locally from the sender and a random UUID; Play services gets tokens from the
            // GCM server.
            token = authorizedEntity + ":" + UUID.randomUUID();
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        tokens.edit().remove(key(authorizedEntity, scope)).commit();
    }

    private static String key(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return authorizedEntity + "/" + scope;
    }
}
