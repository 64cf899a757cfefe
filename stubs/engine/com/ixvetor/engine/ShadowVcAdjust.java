/*
 * Stand-in for the native game's side of vcadjust: records each call; the game gives no app token.
 */
package com.ixvetor.engine;

import com.ixvetor.util.vcadjust;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(vcadjust.class)
public class ShadowVcAdjust {

    @Implementation
    protected static boolean Attach() {
        GameCalls.record("vcadjust.Attach");
        return false;
    }

    @Implementation
    protected static String GetToken() {
        GameCalls.record("vcadjust.GetToken");
        return null;
    }

    @Implementation
    protected static boolean IsSandBox() {
        GameCalls.record("vcadjust.IsSandBox");
        return false;
    }

    @Implementation
    protected static void Detach() {
        GameCalls.record("vcadjust.Detach");
    }
}
