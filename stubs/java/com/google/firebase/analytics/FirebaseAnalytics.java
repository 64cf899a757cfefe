/*
 * Stand-in for Firebase Analytics, a Google service that is not served here: it logs what it is
 * handed.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId(" + id + ")");
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty(" + name + ", " + value + ")");
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("logEvent(").append(name);
        // Unlike Firebase, which takes null params, this loop needs a non-null Bundle.
        for (String key : params.keySet()) {
            text.append(", ").append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, text.append(')').toString());
    }
}
