/*
 * Stand-in for the native game: records each call that the Java side makes into it, in order, as
 * "class.method(args)". A test reads the list; each call is also logged under the tag "game".
 */
package com.ixvetor.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GameCalls {

    public static final List<String> calls = new ArrayList<>();

    private GameCalls() {}

    static void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String text = call.append(')').toString();
        synchronized (calls) {
            calls.add(text);
        }
        Log.i("game", text);
    }

    /** The calls recorded so far whose text starts with the prefix. */
    public static List<String> matching(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (calls) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    found.add(call);
                }
            }
        }
        return found;
    }
}
