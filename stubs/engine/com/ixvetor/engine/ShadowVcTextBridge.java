/*
 * Stand-in for the native game's side of VCTextBridge: records each call.
 */
package com.ixvetor.engine;

import com.ixvetor.util.VCTextBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VCTextBridge.class)
public class ShadowVcTextBridge {

    @Implementation
    protected static boolean initNative() {
        GameCalls.record("VCTextBridge.initNative");
        return false;
    }

    @Implementation
    protected static void deinitNative() {
        GameCalls.record("VCTextBridge.deinitNative");
    }
}
