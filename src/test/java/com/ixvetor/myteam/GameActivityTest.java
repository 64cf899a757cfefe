/*
 * Robolectric tests, run under the fr-rCA locale, that build gameactivity and compare what its
 * startup and teardown hand to the engine. They read the calls recorded in GameCalls.calls and the
 * log lines tagged "game" or "FMOD". One test checks the calls already made when the application
 * starts and the boot bridge calls made on create. The other checks the order in which each bridge
 * attaches on create and detaches on destroy, with close() coming before the detaches.
 */
package com.ixvetor.myteam;

import static org.junit.Assert.assertEquals;

import com.ixvetor.engine.GameCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rCA")
public class GameActivityTest {

    /** What the game and FMOD were handed, in order, leaving out the calls named elsewhere. */
    private static List<String> engineLog(String... names) {
        // Prefix filter: a message is kept when it starts with any given prefix, so engineLog("")
        // keeps every game or FMOD line, while a call with no prefixes keeps nothing.
        List<String> kept = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            boolean named = Arrays.stream(names).anyMatch(item.msg::startsWith);
            if ((item.tag.equals("game") || item.tag.equals("FMOD")) && named) {
                kept.add(item.msg);
            }
        }
        return kept;
    }

    @Test
    public void applicationStartHandsTheAssetsOnceTheBootBridgeInitializes() {
        // These three vcadjust calls are recorded before any activity is built, so they come from
        // application start alone.
        assertEquals(Arrays.asList("vcadjust.Attach()", "vcadjust.GetToken()", "vcadjust.IsSandBox()"), GameCalls.calls);

        Robolectric.buildActivity(gameactivity.class).create();

        // The language and region passed here, "fr, CA", come from the fr-rCA qualifier on the
        // class.
        assertEquals(Arrays.asList("vcbootbridge.setSystemLanguage(fr, CA)", "vcbootbridge.setAssetManager(true)"),
                GameCalls.matching("vcbootbridge."));
    }

    @Test
    public void screenAttachesEachBridgeAndItsDestroyDetachesThemAfterClosingFmod() {
        ActivityController<gameactivity> game = Robolectric.buildActivity(gameactivity.class).create();
        assertEquals(Arrays.asList("vcbootbridge.setSystemLanguage(fr, CA)", "vcwebbridge.initBridge()",
                "vcgoogleactivity.attach()", "vcgooglebilling.attach()", "vcgooglebilling.setPurchaseStatus(0)",
                "vcsystembridge.Attach()", "VCTextBridge.initNative()", "init(gameactivity)"),
                engineLog("vcbootbridge.setSystemLanguage", "vcwebbridge", "vcgoogleactivity.attach", "vcgooglebilling",
                        "vcsystembridge", "VCTextBridge", "init"));

        // The screen is walked through its whole lifecycle, and the log is reset only after stop.
        // That way the destroy assertion sees nothing but the lines written during destroy.
        game.start().resume().pause().stop();
        ShadowLog.reset();
        game.destroy();

        assertEquals(Arrays.asList("close()", "vcwebbridge.deinitBridge()", "vcgoogleactivity.detach()",
                "vcgooglebilling.detach()", "vcsystembridge.Detach()", "VCTextBridge.deinitNative()"), engineLog(""));
    }
}
