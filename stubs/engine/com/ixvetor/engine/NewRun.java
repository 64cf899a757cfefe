/*
 * Stand-in for a new start of the game's process between tests: Robolectric keeps one class
 * loader, so after each test the recorded calls are cleared and the static state that a new
 * process would not have is dropped.
 */
package com.ixvetor.engine;

import com.ixvetor.util.vcbootbridge;
import com.ixvetor.util.vcfirebase;
import com.ixvetor.util.vcsystembridge;
import com.ixvetor.util.vcwebbridge;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class NewRun implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        synchronized (GameCalls.calls) {
            GameCalls.calls.clear();
        }
        ReflectionHelpers.setStaticField(vcbootbridge.class, "mInited", false);
        ReflectionHelpers.setStaticField(vcbootbridge.class, "mAssetManager", null);
        ReflectionHelpers.setStaticField(vcwebbridge.class, "mBridgeActivity", null);
        ReflectionHelpers.setStaticField(vcsystembridge.class, "uniqueID", null);
        ReflectionHelpers.setStaticField(vcfirebase.class, "mFirebaseAnalytics", null);
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
