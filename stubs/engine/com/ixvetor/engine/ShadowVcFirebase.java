/*
 * Stand-in for the native game's side of vcfirebase: records each call.
 */
package com.ixvetor.engine;

import com.ixvetor.util.vcfirebase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(vcfirebase.class)
public class ShadowVcFirebase {

    @Implementation
    protected static boolean Attach() {
        GameCalls.record("vcfirebase.Attach");
        return false;
    }

    @Implementation
    protected static void Detach() {
        GameCalls.record("vcfirebase.Detach");
    }
}
