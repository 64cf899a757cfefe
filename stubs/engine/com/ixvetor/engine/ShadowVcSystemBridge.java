/*
 * Stand-in for the native game's side of vcsystembridge: records each call.
 */
package com.ixvetor.engine;

import com.ixvetor.util.vcsystembridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(vcsystembridge.class)
public class ShadowVcSystemBridge {

    @Implementation
    protected static boolean Attach() {
        GameCalls.record("vcsystembridge.Attach");
        return false;
    }

    @Implementation
    protected static void Detach() {
        GameCalls.record("vcsystembridge.Detach");
    }
}
