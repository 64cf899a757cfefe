/*
 * Tests that gameactivity forwards its resume and pause to the Adjust SDK, and that the SDK, once
 * started with a token, builds its device info. After each test the SDK's handler is torn down and
 * its static default instance is set to null, so no running SDK state carries over into the next
 * test.
 */
package com.ixvetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.a;
import com.ixvetor.myteam.gameactivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    @After
    public void stopTheSdk() {
        // The handler is read by reflection and is null when the SDK never started, as in the test
        // without an app token, so teardown is skipped in that case.
        ActivityHandler handler = ReflectionHelpers.getField(Adjust.getDefaultInstance(), "activityHandler");
        if (handler != null) {
            handler.teardown();
        }
        ReflectionHelpers.setStaticField(Adjust.class, "defaultInstance", null);
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("Adjust").stream().anyMatch(item -> item.msg.equals(message));
    }

    /** The game gives no app token, so the SDK refuses to start and says so on each forwarded call. */
    @Test
    public void theScreensResumeAndPauseAreForwardedToTheSdk() {
        // The SDK logs these messages under the tag "Adjust", and the assertions only look for
        // exact matches of them.
        Robolectric.buildActivity(gameactivity.class).setup().pause();
        assertTrue(logged("Missing App Token"));
        assertTrue(logged("Adjust not initialized, can't perform onResume"));
        assertTrue(logged("Adjust not initialized, can't perform onPause"));
    }

    @Test
    public void theDeviceInfoRunsInsideTheSdkOnceItStarts() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The INTERNET permission is granted before onCreate, so the SDK has network permission
        // when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Adjust.onCreate(new AdjustConfig(app, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX));
        AdjustInstance sdk = Adjust.getDefaultInstance();
        a deviceInfo = null;
        // The loop polls up to 100 times, 50 ms apart (about five seconds), because device info
        // may still be null right after onCreate returns. The loop stops as soon as a value
        // appears.
        for (int tries = 0; deviceInfo == null && tries < 100; tries++) {
            Thread.sleep(50);
            ActivityHandler handler = ReflectionHelpers.getField(sdk, "activityHandler");
            deviceInfo = handler.getDeviceInfo();
        }
        assertNotNull(deviceInfo);
        assertEquals(app.getPackageName(), deviceInfo.i);
        assertEquals(android.os.Build.MODEL, deviceInfo.l);
    }
}
