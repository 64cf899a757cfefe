/*
 * Tests of the static helpers in vcsystembridge, run under the de-rDE locale with a game screen
 * set up: disk space, cache directory, language, device name, network proxy, opening the store
 * page, a stored unique user id and the app review request. The device and store are faked through
 * ShadowStatFs, system properties and the shadow package manager.
 */
package com.ixvetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.ixvetor.myteam.gameactivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.util.UUID;

import app.bridge.NativeHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class SystemBridgeTest {

    private gameactivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(gameactivity.class).setup().get();
    }

    /**
     * Registers a store activity that resolves exactly this intent (action NativeHelper.get(704),
     * data prefix plus package name), so only the addresses registered in a test can be opened.
     */
    private Intent storeIntent(String prefix, String packageName) {
        Intent intent = new Intent(NativeHelper.get(704)).setData(Uri.parse(prefix + packageName));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Main";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(intent, store);
        return intent;
    }

    @Test
    public void diskSpaceIsBlocksTimesBlockSizeInLong() {
        // The three counts are total, free and available blocks; the results must be multiplied as
        // long. With 4096-byte blocks, for example, 3,000,000 blocks come to 12,288,000,000 bytes,
        // which does not fit in an int.
        ShadowStatFs.registerStats("/data", 3_000_000, 2_000_000, 1_000_000);
        assertEquals(1_000_000L * ShadowStatFs.BLOCK_SIZE, vcsystembridge.GetAvailableDiskSpace("/data"));
        assertEquals(3_000_000L * ShadowStatFs.BLOCK_SIZE, vcsystembridge.GetTotalDiskSpace("/data"));
    }

    @Test
    public void deviceAndAppFacts() {
        assertEquals(game.getExternalCacheDir().getAbsolutePath(), vcsystembridge.GetExternalCacheDir());
        // Only the language of the de-rDE locale is returned, without the region.
        assertEquals("de", vcsystembridge.GetPreferedLanguages());
        assertEquals(Build.MODEL, vcsystembridge.GetDeviceName());

        // Host and port come from system properties and are joined with NativeHelper.get(693). The
        // properties are cleared in finally so later tests do not see them.
        System.setProperty(NativeHelper.get(695), "proxy.test");
        System.setProperty(NativeHelper.get(696), "8080");
        try {
            assertEquals("proxy.test" + NativeHelper.get(693) + "8080", vcsystembridge.GetNetworkProxy());
        } finally {
            System.clearProperty(NativeHelper.get(695));
            System.clearProperty(NativeHelper.get(696));
        }
    }

    @Test
    public void theStorePageOpensWhereAnActivityResolvesItElseTheSecondAddress() {
        // When no activity resolves either address, nothing is started.
        vcsystembridge.GotoAppStore("com.example.none");
        assertNull(shadowOf(game).getNextStartedActivity());

        // When only the second address (prefix 705) resolves, that is the one opened.
        Intent market = storeIntent(NativeHelper.get(705), "com.example.second");
        vcsystembridge.GotoAppStore("com.example.second");
        assertEquals(market.getData(), shadowOf(game).getNextStartedActivity().getData());

        // When both addresses resolve, the first one (prefix 703) is opened and no second activity
        // is started.
        Intent page = storeIntent(NativeHelper.get(703), "com.example.first");
        storeIntent(NativeHelper.get(705), "com.example.first");
        vcsystembridge.GotoAppStore("com.example.first");
        assertEquals(page.getData(), shadowOf(game).getNextStartedActivity().getData());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theUserIdIsMadeOnceKeptAndStored() {
        // The id is a canonical UUID, the second call returns the same one, and it is stored under
        // key 702 in the preferences named by NativeHelper.get(700).
        String id = vcsystembridge.GetUniqueUserId();
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, vcsystembridge.GetUniqueUserId());
        assertEquals(id, game.getSharedPreferences(NativeHelper.get(700), Context.MODE_PRIVATE).getString(NativeHelper.get(702), null));
    }

    @Test
    public void aReviewRequestWithoutThePlayStoreIsDroppedQuietly() {
        // With no Play Store present, the request starts nothing, even after the looper has run.
        vcsystembridge.RequestAppReview();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
