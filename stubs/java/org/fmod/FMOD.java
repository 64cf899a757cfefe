/*
 * Stand-in for the FMOD audio engine's Java side: the game's sound runs in native code, which is
 * not here. It logs what it is handed.
 */
package org.fmod;

import android.content.Context;
import android.util.Log;

public final class FMOD {

    private static final String TAG = "FMOD";

    private FMOD() {}

    public static void init(Context context) {
        Log.i(TAG, "init(" + context.getClass().getSimpleName() + ")");
    }

    public static void close() {
        Log.i(TAG, "close()");
    }
}
