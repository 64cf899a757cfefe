/*
 * Stand-in for Firebase Cloud Messaging, a Google service that is not served here: it logs what it
 * is handed. With no push server on this machine, no token can be had and getToken fails.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
        Log.i(TAG, "setAutoInitEnabled(" + enabled + ")");
    }

    public Task<String> getToken() {
        Log.i(TAG, "getToken()");
        return Tasks.forException(new IOException("no push service on this machine"));
    }
}
