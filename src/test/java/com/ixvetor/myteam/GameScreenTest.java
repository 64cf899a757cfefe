/*
 * Tests of what gameactivity reports to the game through vcbootbridge and vcsystembridge:
 * controllers found or lost across pause and resume, screen size and orientation, vibration
 * broadcasts, and the version code. Devices are faked through ShadowInputManager and broadcasts
 * through ShadowApplication. The results are read from GameCalls.calls, which some tests clear
 * between steps so that each assertion only sees the calls made since the last one.
 */
package com.ixvetor.myteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.ixvetor.engine.GameCalls;
import com.ixvetor.util.vcsystembridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInputManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.bridge.NativeHelper;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * Vendor and product ids are derived from the device id, so id 3 gives 30 and 300, which is
     * what onUpdateDeviceDetail(3, 30, 300) reports.
     */
    private static InputDevice device(int id, String name, int sources) {
        return InputDeviceBuilder.newBuilder().setId(id).setName(name).setVendorId(id * 10).setProductId(id * 100)
                .setSources(sources).build();
    }

    /**
     * Keeps only boot bridge calls whose text contains "Device", which drops the configuration and
     * language calls from the comparison.
     */
    private static List<String> deviceCalls() {
        return GameCalls.calls.stream().filter(call -> call.startsWith("vcbootbridge.") && call.contains("Device")).collect(Collectors.toList());
    }

    @Test
    public void resumeReportsControllersThatCameAndWent() {
        ShadowInputManager inputs = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(InputManager.class));
        inputs.addInputDevice(device(3, "Pad", InputDevice.SOURCE_GAMEPAD));
        // setup() runs create, start and resume, so the pad registered beforehand is reported
        // first as added and then with its details.
        ActivityController<gameactivity> game = Robolectric.buildActivity(gameactivity.class).setup();
        assertEquals(Arrays.asList("vcbootbridge.onInputDeviceAdded(3, Pad)", "vcbootbridge.onUpdateDeviceDetail(3, 30, 300)"),
                deviceCalls());
        GameCalls.calls.clear();

        game.pause();
        // While the screen is paused, pad 3 goes away and a joystick (7) and a keyboard-only
        // device (9) arrive.
        inputs.removeInputDevice(3);
        inputs.addInputDevice(device(7, "Stick", InputDevice.SOURCE_JOYSTICK));
        inputs.addInputDevice(device(9, "Keys", InputDevice.SOURCE_KEYBOARD));
        game.resume();

        // On resume only the joystick is reported, not the keyboard, and the removal of 3 comes
        // after the additions.
        assertEquals(Arrays.asList("vcbootbridge.onInputDeviceAdded(7, Stick)", "vcbootbridge.onUpdateDeviceDetail(7, 70, 700)",
                "vcbootbridge.onInputDeviceRemoved(3)"), deviceCalls());
        GameCalls.calls.clear();
        // A pause and resume with no device change reports nothing, so the screen compares against
        // the devices it saw at the last resume.
        game.pause().resume();
        assertEquals(Collections.emptyList(), deviceCalls());
    }

    @Test
    @Config(qualifiers = "land-hdpi")
    public void screenSizeInDpAndOrientationReachTheGame() {
        ActivityController<gameactivity> game = Robolectric.buildActivity(gameactivity.class).setup();
        Configuration shown = game.get().getResources().getConfiguration();
        // The final 2 equals Configuration.ORIENTATION_LANDSCAPE, which comes from the land
        // qualifier, while the width and height are whatever dp values the framework picked for
        // land-hdpi.
        assertTrue(GameCalls.calls.contains(
                "vcbootbridge.onConfigurationChanged(" + shown.screenWidthDp + ", " + shown.screenHeightDp + ", 2)"));

        Configuration changed = new Configuration(shown);
        changed.screenWidthDp = 800;
        changed.screenHeightDp = 400;
        changed.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A runtime change to 800 by 400 dp in landscape must reach the game as its own
        // onConfigurationChanged call.
        game.configurationChange(changed);
        assertTrue(GameCalls.calls.contains("vcbootbridge.onConfigurationChanged(800, 400, 2)"));
    }

    /** The vibrator and the broadcast's action are looked up by hidden names: what runs is the sending and the registering. */
    @Test
    public void vibrationIsBroadcastWithItsPatternAndDurationAndTheScreenListensWhileResumed() {
        ActivityController<gameactivity> game = Robolectric.buildActivity(gameactivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        BroadcastReceiver receiver = game.get().mVibrationReceiver;
        assertTrue(app.getRegisteredReceivers().stream().anyMatch(
                r -> r.getBroadcastReceiver() == receiver && r.getIntentFilter().hasAction(NativeHelper.getString(2804))));
        // The receiver is unregistered on pause and registered exactly once again on resume. A
        // count of 1 would catch a second registration of the same receiver.
        game.pause();
        assertTrue(app.getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() == receiver));
        game.resume();
        assertEquals(1, app.getRegisteredReceivers().stream().filter(r -> r.getBroadcastReceiver() == receiver).count());

        // The duration is compared with a delta of 0, so 150.7f has to reach the broadcast's float
        // extra unchanged.
        vcsystembridge.InvokeVibration(1, 150.7f);
        Intent sent = app.getBroadcastIntents().get(app.getBroadcastIntents().size() - 1);
        assertEquals(NativeHelper.get(706), sent.getAction());
        assertEquals(1, sent.getIntExtra(NativeHelper.get(707), 0));
        assertEquals(150.7f, sent.getFloatExtra(NativeHelper.get(708), 0), 0);
    }

    @Test
    public void versionCodeIsTheManifests() {
        // The screen reports version code 2.
        assertEquals(2, Robolectric.buildActivity(gameactivity.class).create().get().getVersionCode());
    }
}
