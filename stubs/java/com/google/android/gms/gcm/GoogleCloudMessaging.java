// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging. Google's
// push service is not rebuilt: register makes a token for the sender ids and keeps it for the
// install (in this stand-in's own shared preferences).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final SharedPreferences tokens;

    private GoogleCloudMessaging(Context context) {
        tokens = context.getSharedPreferences("gcm_stand_in_tokens", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String senders = TextUtils.join(",", senderIds);
        if (senders.isEmpty()) {
            throw new IOException("No sender id given");
        }
        String token = tokens.getString(senders, null);
        if (token == null) {
            token = senders + ":" + UUID.randomUUID();
            tokens.edit().putString(senders, token).commit();
        }
        return token;
    }
}
