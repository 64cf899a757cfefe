/*
 * Stand-in for Firebase Performance's connection wrapper, which is not served at all: it logs the
 * connection and hands it back unwrapped.
 */
package com.google.firebase.perf.network;

import android.util.Log;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) {
        Log.i("FirebasePerfUrlConnection", "instrument(" + connection + ")");
        return connection;
    }
}
