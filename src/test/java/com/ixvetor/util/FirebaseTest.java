/*
 * Tests that vcfirebase and vcfirebasemessagingservice forward to the Firebase fakes only between
 * Initialize(game) and Deinitialize(), each recording Attach() and Detach() calls with the game.
 * The fakes' calls are read back from ShadowLog under each Firebase tag.
 */
package com.ixvetor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.ixvetor.engine.GameCalls;
import com.ixvetor.myteam.gameactivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.bridge.NativeHelper;

/**
 * Analytics and push bind to the game's screen by a hidden class name, which the placeholder does
 * not match: these tests bind them as that match would.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

    private gameactivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(gameactivity.class).setup().get();
        // The log is reset after setup, so lines written while the screen started do not appear in
        // the per-tag lists.
        ShadowLog.reset();
    }

    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void analyticsReachFirebaseOnlyWhileTheScreenIsBound() {
        // A user id set before binding never reaches analytics; only "player-1" appears in the
        // log.
        vcfirebase.SetUserId("before");
        vcfirebase.getInstance().Initialize(game);
        vcfirebase.SetUserId("player-1");
        vcfirebase.SetUserProperty("team", "red");
        vcfirebase.TrackEvent("level_up", "3");
        vcfirebase.TrackCrashlyticsEvent("boss fight");
        vcfirebase.getInstance().Deinitialize();

        assertEquals(Arrays.asList("vcfirebase.Attach()", "vcfirebase.Detach()"), GameCalls.matching("vcfirebase."));
        // The event's value 3 is logged under the parameter name NativeHelper.getString(2236).
        assertEquals(Arrays.asList("setUserId(player-1)", "setUserProperty(team, red)",
                "logEvent(level_up, " + NativeHelper.getString(2236) + "=3)"), logged("FirebaseAnalytics"));
        assertEquals(Collections.singletonList("log(boss fight)"), logged("FirebaseCrashlytics"));
    }

    @Test
    public void remoteNotificationsTurnOnMakeTheChannelAndAskPermissionOnceBound() {
        // Before binding, turning on remote notifications logs nothing and creates no "default"
        // channel.
        vcfirebasemessagingservice.InitRemoteNotification();
        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        assertEquals(Collections.emptyList(), logged("FirebaseMessaging"));
        assertNull(notifications.getNotificationChannel("default"));

        vcfirebasemessagingservice.getInstance().Initialize(game);
        vcfirebasemessagingservice.InitRemoteNotification();

        // Once bound, the same call enables auto-init, asks for the token, creates the "default"
        // channel named "Notifications" and requests the permission NativeHelper.getString(2085)
        // with request code 111.
        assertEquals(Arrays.asList("setAutoInitEnabled(true)", "getToken()"), logged("FirebaseMessaging"));
        assertEquals("Notifications", notifications.getNotificationChannel("default").getName().toString());
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(111, asked.requestCode);
        assertArrayEquals(new String[] {NativeHelper.getString(2085)}, asked.requestedPermissions);

        vcfirebasemessagingservice.getInstance().Deinitialize();
        assertEquals(Arrays.asList("vcfirebasemessagingservice.Attach()", "vcfirebasemessagingservice.Detach()"),
                GameCalls.matching("vcfirebasemessagingservice."));
    }
}
