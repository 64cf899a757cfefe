/*
 * Stand-in for the native game's side of vcbootbridge: records each call.
 */
package com.ixvetor.engine;

import android.content.res.AssetManager;

import com.ixvetor.util.vcbootbridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(vcbootbridge.class)
public class ShadowVcBootBridge {

    @Implementation
    protected static void setSystemLanguage(String language, String locale) {
        GameCalls.record("vcbootbridge.setSystemLanguage", language, locale);
    }

    @Implementation
    protected static void onConfigurationChanged(int width, int height, int orientation) {
        GameCalls.record("vcbootbridge.onConfigurationChanged", width, height, orientation);
    }

    @Implementation
    protected static void onInputDeviceAdded(int deviceId, String name) {
        GameCalls.record("vcbootbridge.onInputDeviceAdded", deviceId, name);
    }

    @Implementation
    protected static void onInputDeviceChanged(int deviceId, String name) {
        GameCalls.record("vcbootbridge.onInputDeviceChanged", deviceId, name);
    }

    @Implementation
    protected static void onInputDeviceRemoved(int deviceId) {
        GameCalls.record("vcbootbridge.onInputDeviceRemoved", deviceId);
    }

    @Implementation
    protected static void onUpdateDeviceDetail(int deviceId, int vendorId, int productId) {
        GameCalls.record("vcbootbridge.onUpdateDeviceDetail", deviceId, vendorId, productId);
    }

    @Implementation
    protected static void setAssetManager(AssetManager assetManager) {
        GameCalls.record("vcbootbridge.setAssetManager", assetManager != null);
    }

    @Implementation
    protected static void vcLog(String msg) {
        GameCalls.record("vcbootbridge.vcLog", msg);
    }
}
