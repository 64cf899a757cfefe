/*
 * Stand-in for the native game's side of vcwebbridge: records each call; it lets every page event go on.
 */
package com.ixvetor.engine;

import com.ixvetor.util.vcwebbridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(vcwebbridge.class)
public class ShadowVcWebBridge extends ShadowActivity {

    @Implementation
    protected static boolean initBridge() {
        GameCalls.record("vcwebbridge.initBridge");
        return false;
    }

    @Implementation
    protected static void deinitBridge() {
        GameCalls.record("vcwebbridge.deinitBridge");
    }

    @Implementation
    protected static void setAsyncStatus(int status) {
        GameCalls.record("vcwebbridge.setAsyncStatus", status);
    }

    @Implementation
    protected static boolean triggerEvent(int eventType, String msg) {
        GameCalls.record("vcwebbridge.triggerEvent", eventType, msg);
        return true;
    }
}
