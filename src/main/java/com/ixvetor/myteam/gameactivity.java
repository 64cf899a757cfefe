/*
 * Full-screen landscape NativeActivity that sets up the native bridges in onCreate, tears them
 * down in onDestroy, and forwards controller, display-size and text-input events to them. In
 * onResume it takes a snapshot of gamepad and joystick ids and diffs it against the stored list to
 * report additions and removals to vcbootbridge. It then registers a listener that keeps the list
 * current until onPause unregisters it. A vibration broadcast receiver is registered over the same
 * resume-to-pause window. Text entry runs through inputactivity: showInput launches it, and
 * onActivityResult stores the result for polling.
 */
package com.ixvetor.myteam;

import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvetor.util.VCTextBridge;
import com.ixvetor.util.inputactivity;
import com.ixvetor.util.vcbootbridge;
import com.ixvetor.util.vcgoogleactivity;
import com.ixvetor.util.vcgooglebilling;
import com.ixvetor.util.vcsystembridge;
import com.ixvetor.util.vcwebbridge;

import app.bridge.NativeHelper;

public class gameactivity extends NativeActivity
{
    private static final String TAG = null;
    private vcbootbridge mvcbootbridge = null;
    private InputManager inputManager = null;

    private VCTextBridge textBridge = null;


    /**
     * Static; set in each onCreate and used by invokeVibration.
     */
    static private Vibrator vibrator = null;

    // input device
    private java.util.ArrayList gameControllerDeviceIds = new java.util.ArrayList();

    private Surface currentSurface = null;

    private float CurrentRefreshRate = 0.0f;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    GamePlayInputDeviceListener inputDeviceListener = null;

    /**
     * Set in onCreate and returned by getInstance.
     */
    private static gameactivity Instance = null;

    /**
     * Must exist before hideNavigationBar posts to it, which first happens later in onCreate.
     */
    private Handler mHandler;
    /**
     * True from showInput until a result code 2 arrives or isInputShown sees inputactivity report
     * itself shown.
     */
    private boolean mInputShown;
    private String mInputString;

    /**
     * Keeps gameControllerDeviceIds in step with system device events while registered, and
     * reports each change to vcbootbridge.
     */
    private class GamePlayInputDeviceListener implements InputManager.InputDeviceListener
    {
        /**
         * An id is never stored twice, but the bridge is notified on every call for a controller
         * that can be resolved.
         */
        @Override
        public void onInputDeviceAdded(int deviceId)
        {
            // Only game controllers are tracked and reported, as in the snapshot onResume takes.
            if (!getGameControllerIds().contains(deviceId))
            {
                return;
            }
            // add
            if (!gameControllerDeviceIds.contains(deviceId))
            {
                gameControllerDeviceIds.add(deviceId);
            }

            // If the device can no longer be resolved, its id stays stored but nothing is
            // reported.
            InputDevice gameDevice = InputDevice.getDevice(deviceId);
            if (gameDevice != null)
            {
                String name = gameDevice.getName();

                vcbootbridge.onInputDeviceAdded(deviceId, name);
                vcbootbridge.onUpdateDeviceDetail(deviceId, gameDevice.getVendorId(), gameDevice.getProductId());
            }
        }

        /**
         * Removes the first matching entry. The bridge is notified even for an id that was never
         * tracked.
         */
        @Override
        public void onInputDeviceRemoved(int deviceId)
        {
            // remove
            for (int i = 0; i < gameControllerDeviceIds.size(); i++)
            {
                // Entries in the raw list are boxed Integers, so the cast unboxes before
                // comparing.
                if ((int) gameControllerDeviceIds.get(i) == deviceId)
                {
                    gameControllerDeviceIds.remove(i);
                    break;
                }
            }
            vcbootbridge.onInputDeviceRemoved(deviceId);
        }

        /**
         * Reports changes for any device, not only controllers; an unresolvable device gets a
         * NativeHelper string instead of a name, and no detail update.
         */
        @Override
        public void onInputDeviceChanged(int deviceId)
        {
            InputDevice gameDevice = InputDevice.getDevice(deviceId);
            if (gameDevice == null)
            {
                vcbootbridge.onInputDeviceChanged(deviceId, NativeHelper.getString(767));
            }
            else
            {
                String name = gameDevice.getName();
                vcbootbridge.onInputDeviceChanged(deviceId, name);
                vcbootbridge.onUpdateDeviceDetail(deviceId, gameDevice.getVendorId(), gameDevice.getProductId());
            }
        }
    }

    /**
     * Builds a fresh list on each call, so callers can compare it against the stored list.
     */
    private java.util.ArrayList getGameControllerIds() {
        java.util.ArrayList gameControllerDeviceIds = new java.util.ArrayList();
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            int sources = dev.getSources();

            // Verify that the device has gamepad buttons, control sticks, or both.
            if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) || ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
                // This device is a game controller. Store its device ID.
                if (!gameControllerDeviceIds.contains(deviceId)) {
                    gameControllerDeviceIds.add(deviceId);
                }
            }
        }
        return gameControllerDeviceIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Placed before super.onCreate, since window features must be requested before content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mHandler = new Handler();
        hideNavigationBarImmediately();
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Instance = this;

        hideNavigationBar();

        // vcbootbridge is set up first; the text bridge object is created before its native side
        // is initialised.
        mvcbootbridge = vcbootbridge.getInstance();
        mvcbootbridge.initialize(this);
        textBridge = new VCTextBridge(this);
        vcwebbridge.initialize(this);
        vcgoogleactivity.initialize(this);
        vcgooglebilling.initialize(this);
        vcsystembridge.Initialize(this);

        VCTextBridge.initNative();
        org.fmod.FMOD.init(this);

        // The service name comes from NativeHelper; the cast assumes it names the input service.
        inputManager = (InputManager) getSystemService(NativeHelper.getString(2802));
        inputDeviceListener = new GamePlayInputDeviceListener();

        vibrator = (Vibrator) getSystemService(NativeHelper.getString(2803));
    }

    /**
     * Falls back to 1 when the package lookup fails.
     */
    public int getVersionCode()
    {
        int version = 1;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e){ }

        return version;
    }

    /**
     * Only result code 2 is handled; the request code is not checked. Any other result leaves
     * mInputShown unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        if (resultCode == 2) {
            mInputShown = false;
            if(data != null && data.getExtras() != null && data.getExtras().getString(NativeHelper.getString(2801)) != null)
            {
                mInputString = data.getExtras().getString(NativeHelper.getString(2801));
            }
        }

    }

    @Override
    public void onPause()
    {
        // Unregistered before super.onPause, matching the registrations in onResume.
        if (inputManager != null)
        {
            inputManager.unregisterInputDeviceListener(inputDeviceListener);
        }
        // Always paired with the registration in onResume, because onPause follows onResume.
        unregisterReceiver(mVibrationReceiver);
        super.onPause();
    }

    /**
     * Example: with stored [5, 7] and a snapshot of [7, 9], id 9 is reported added and 5 removed,
     * and the list becomes [7, 9].
     */
    @Override
    public void onResume()
    {
        super.onResume();

        hideNavigationBar();

        java.util.ArrayList ids = getGameControllerIds();
        int index1 = 0;
        while (index1 < ids.size())
        {
            int id = (int)ids.get(index1);
            if (!gameControllerDeviceIds.contains(id))
            {
                InputDevice dev = InputDevice.getDevice(id);
                vcbootbridge.onInputDeviceAdded(id, dev.getName());
                vcbootbridge.onUpdateDeviceDetail(id, dev.getVendorId(), dev.getProductId());
            }
            index1++;
        }

        int index2 = 0;
        while (index2 < gameControllerDeviceIds.size())
        {
            int id = (int)gameControllerDeviceIds.get(index2);
            if (!ids.contains(id))
            {
                vcbootbridge.onInputDeviceRemoved(id);
            }
            index2++;
        }

        // Replaced before the listener is registered, so listener callbacks edit the new list.
        gameControllerDeviceIds = ids;

        if (inputManager != null)
        {
            // A null handler runs the callbacks on the calling thread's looper.
            inputManager.registerInputDeviceListener(inputDeviceListener, null);
        }

        // From API 33 the flagged overload is used, so the receiver is not exported to other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mVibrationReceiver, new IntentFilter(NativeHelper.getString(2804)), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mVibrationReceiver, new IntentFilter(NativeHelper.getString(2804)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    }

   /**
    * Returns false whatever super returns. Volume keys can bring the system bars back, so hiding
    * is scheduled again.
    */
   @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        super.onKeyUp(keyCode, event);
        
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            hideNavigationBar();
        }

        return false;
    }

    /**
     * Missing extras default to type 0, which vibrates nothing, and duration 0.
     */
    BroadcastReceiver mVibrationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra(NativeHelper.getString(1001), 0);
            float duration = intent.getFloatExtra(NativeHelper.getString(1002), 0);
            invokeVibration(type, duration);
        }
    };

    /**
     * Type 1 is a one-shot whose duration is truncated to whole milliseconds (250.7 gives 250);
     * types 2 to 5 are predefined effects; any other type does nothing.
     */
    public void invokeVibration(int type, float duration)
    {
        if (!vibrator.hasVibrator())
        {
            return;
        }
        switch (type)
        {
            case 1:
                vibrator.vibrate(VibrationEffect.createOneShot((long) duration, VibrationEffect.DEFAULT_AMPLITUDE));
                break;
            case 2:
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
                break;
            case 3:
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK));
                break;
            case 4:
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
                break;
            case 5:
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        // FMOD is closed first, before the bridges are torn down.
        org.fmod.FMOD.close();

        vcwebbridge.deinitalize();
        vcgoogleactivity.deinitalize();
        vcgooglebilling.deinitalize();
        vcsystembridge.Deinitialize();

        VCTextBridge.deinitNative();

        super.onDestroy();
    }

    /**
     * Forwards the configuration's dp width, dp height and orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        if (mvcbootbridge != null)
        {
            mvcbootbridge.onConfigurationChanged(configuration.screenWidthDp, configuration.screenHeightDp, configuration.orientation);
        } 
    }

    /**
     * Converts pixels to dp by truncating division. For example, 2400 px at density 2.75 becomes
     * 872.
     */
    @Override
    public void onGlobalLayout()
    {
        super.onGlobalLayout();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int realWidth = dm.widthPixels;
        int realHeight = dm.heightPixels;
        if (mvcbootbridge != null)
        {
            mvcbootbridge.onConfigurationChanged((int) (realWidth / dm.density), (int) (realHeight / dm.density), getResources().getConfiguration().orientation);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            hideNavigationBar();
        }
    }

    /**
     * Each call posts its own runnable, so several calls within a second each hide the bars again
     * after 1000 ms.
     */
    public void hideNavigationBar()
    {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideNavigationBarImmediately();
            }
        }, 1000);
    }

    /**
     * Sets the immersive sticky full-screen flags, then hides the action bar if there is one.
     */
    public void hideNavigationBarImmediately()
    {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        if (getActionBar() != null)
        {
            getActionBar().hide();
        }
    }


    public static final gameactivity getInstance()
    {
        return Instance;
    }

    /**
     * Clears the earlier text and marks input as shown before launching inputactivity with request
     * code 1.
     */
    public void showInput(String title, String summary, boolean singleLine, int maxLength)
    {
        mInputString = null;
        mInputShown = true;
        Intent intent = new Intent(this, inputactivity.class);
        intent.putExtra(NativeHelper.getString(2805), title);
        intent.putExtra(NativeHelper.getString(2806), summary);
        intent.putExtra(NativeHelper.getString(2807), singleLine);
        intent.putExtra(NativeHelper.getString(2808), maxLength);
        startActivityForResult(intent, 1);
    }

    /**
     * While inputactivity reports itself shown, this returns true and clears mInputShown, so the
     * local flag no longer keeps the answer true.
     */
    public boolean isInputShown()
    {
        if (inputactivity.isInputShown())
        {
            mInputShown = false;
            return true;
        }
        return mInputShown;
    }

    /**
     * Null until an input result carrying text arrives after the latest showInput.
     */
    public String getInputText()
    {
        return mInputString;
    }
}
