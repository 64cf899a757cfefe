/*
 * Stand-in for the native game's side of vcfirebasemessagingservice: records each call.
 */
package com.ixvetor.engine;

import com.ixvetor.util.vcfirebasemessagingservice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(vcfirebasemessagingservice.class)
public class ShadowVcFirebaseMessagingService extends ShadowService {

    @Implementation
    protected static boolean Attach() {
        GameCalls.record("vcfirebasemessagingservice.Attach");
        return false;
    }

    @Implementation
    protected static void Detach() {
        GameCalls.record("vcfirebasemessagingservice.Detach");
    }
}
