/*
 * Stand-in for the native game's side of vcgoogleactivity: records each call.
 */
package com.ixvetor.engine;

import com.ixvetor.util.vcgoogleactivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(vcgoogleactivity.class)
public class ShadowVcGoogleActivity extends ShadowActivity {

    @Implementation
    protected static boolean attach() {
        GameCalls.record("vcgoogleactivity.attach");
        return false;
    }

    @Implementation
    protected static void detach() {
        GameCalls.record("vcgoogleactivity.detach");
    }

    @Implementation
    protected static void setAsyncStatus(int status) {
        GameCalls.record("vcgoogleactivity.setAsyncStatus", status);
    }

    @Implementation
    protected static void setAppId(String appId) {
        GameCalls.record("vcgoogleactivity.setAppId", appId);
    }

    @Implementation
    protected static void setProjectId(String projectId) {
        GameCalls.record("vcgoogleactivity.setProjectId", projectId);
    }

    @Implementation
    protected static void setDeviceId(String deviceId) {
        GameCalls.record("vcgoogleactivity.setDeviceId", deviceId);
    }

    @Implementation
    protected static int setResultField(int field, String value) {
        GameCalls.record("vcgoogleactivity.setResultField", field, value);
        return 0;
    }
}
