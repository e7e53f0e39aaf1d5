/*
 * Stand-in for Firebase's RemoteMessage (com.google.firebase:firebase-messaging), which no registry
 * serves: a push message with its data map, read from the extras the push service delivers.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    /**
     * Keeps every string extra, while Firebase drops reserved keys such as from.
     */
    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
