/*
 * Tests of vcgoogleactivity. On startup the game is handed a device id made once and stored in the
 * shared preferences "gameactivity", along with an app id and a project id. Sign-in and sign-out
 * report a pending status and open the vcgoogleactivity screen with a byte extra naming the
 * request. With no credential provider present, the screen finishes and reports its outcome.
 * calls() drains the main looper and clears the log each time it is used, so each assertion only
 * sees what happened since the previous call.
 */
package com.ixvetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixvetor.engine.GameCalls;
import com.ixvetor.myteam.gameactivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.bridge.NativeHelper;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest {

    private static List<String> calls() {
        // The looper is drained first so that callbacks posted to the main thread have recorded
        // their calls before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = GameCalls.matching("vcgoogleactivity.");
        GameCalls.calls.clear();
        return found;
    }

    /** The sign-in screen as it opens with the byte under the key that it reads. */
    private static vcgoogleactivity openScreen(gameactivity game, byte signIn) {
        Bundle bundle = new Bundle();
        // The byte goes under the key NativeHelper.getString(2852); 1 asks for sign-in and 0 for
        // sign-out.
        bundle.putByte(NativeHelper.getString(2852), signIn);
        Intent intent = new Intent(game, vcgoogleactivity.class).putExtras(bundle);
        return Robolectric.buildActivity(vcgoogleactivity.class, intent).setup().get();
    }

    @Test
    public void initializeHandsTheGameADeviceIdMadeOnceThenKept() {
        // An empty string is stored under the device id key before startup, and startup still
        // hands the game a freshly made UUID.
        RuntimeEnvironment.getApplication().getSharedPreferences("gameactivity", Context.MODE_PRIVATE).edit()
                .putString(NativeHelper.getString(2840), "").commit();
        ActivityController<gameactivity> first = Robolectric.buildActivity(gameactivity.class).setup();
        List<String> handed = calls();
        // Takes the text between the outer parentheses of the second call, so
        // "vcgoogleactivity.setDeviceId(x)" gives "x".
        String deviceId = handed.get(1).replaceAll(".*\\((.*)\\)", "$1");
        // Passing the id through UUID.fromString and back only returns the same text when the id
        // is in canonical lowercase UUID form.
        assertEquals(deviceId, UUID.fromString(deviceId).toString());
        assertEquals(Arrays.asList("vcgoogleactivity.attach()", "vcgoogleactivity.setDeviceId(" + deviceId + ")",
                "vcgoogleactivity.setAppId(" + NativeHelper.getString(2845) + ")",
                "vcgoogleactivity.setProjectId(" + NativeHelper.getString(2846) + ")"), handed);
        first.pause().stop().destroy();
        calls();

        // A new screen, built after the first one is destroyed, gets the same id, so the id is
        // read back from storage rather than made again.
        Robolectric.buildActivity(gameactivity.class).setup();
        assertEquals("vcgoogleactivity.setDeviceId(" + deviceId + ")", calls().get(1));
    }

    @Test
    public void signInAndOutReportPendingAndStartTheScreenWithTheirRequest() {
        gameactivity game = Robolectric.buildActivity(gameactivity.class).setup().get();
        calls();

        // Sign-in returns true, reports status 0 and starts the screen with byte 1 under key 2645.
        assertTrue(vcgoogleactivity.signInGoogle());
        assertEquals(Arrays.asList("vcgoogleactivity.setAsyncStatus(0)"), calls());
        Intent signIn = shadowOf(game).getNextStartedActivity();
        assertEquals(vcgoogleactivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(1, signIn.getByteExtra(NativeHelper.getString(2645), (byte) 0));

        vcgoogleactivity.signOutGoogle();
        assertEquals(Arrays.asList("vcgoogleactivity.setAsyncStatus(0)"), calls());
        // The default passed here is 1, so a 0 result proves sign-out put 0 under key 2646.
        assertEquals(0, shadowOf(game).getNextStartedActivity().getByteExtra(NativeHelper.getString(2646), (byte) 1));
    }

    @Test
    public void withoutASignInProviderSignInFailsAfterItsRetriesAndSignOutReportsOne() {
        // Before any game screen exists, the network status is 0.
        assertEquals(0, vcgoogleactivity.getNetworkAccessibleStatus());
        gameactivity game = Robolectric.buildActivity(gameactivity.class).setup().get();
        calls();

        // With no provider, sign-in logs three times under "CredentialManager", reports -3 and
        // finishes the screen.
        assertTrue(openScreen(game, (byte) 1).isFinishing());
        assertEquals(Arrays.asList("vcgoogleactivity.setAsyncStatus(-3)"), calls());
        assertEquals(3, ShadowLog.getLogsForTag("CredentialManager").size());

        // Sign-out sets result field 0 to NativeHelper.getString(2648), then reports status 1 and
        // finishes.
        assertTrue(openScreen(game, (byte) 0).isFinishing());
        assertEquals(Arrays.asList("vcgoogleactivity.setResultField(0, " + NativeHelper.getString(2648) + ")",
                "vcgoogleactivity.setAsyncStatus(1)"), calls());
    }
}
