/*
 * Stand-in for the native game's side of vcgooglebilling: records each call; the game gives no user id.
 */
package com.ixvetor.engine;

import com.ixvetor.util.vcgooglebilling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(vcgooglebilling.class)
public class ShadowVcGoogleBilling extends ShadowActivity {

    @Implementation
    protected static String getUserIdCrc() {
        GameCalls.record("vcgooglebilling.getUserIdCrc");
        return null;
    }

    @Implementation
    protected static boolean attach() {
        GameCalls.record("vcgooglebilling.attach");
        return false;
    }

    @Implementation
    protected static void detach() {
        GameCalls.record("vcgooglebilling.detach");
    }

    @Implementation
    protected static void setProductPrice(int index, String productId, String price) {
        GameCalls.record("vcgooglebilling.setProductPrice", index, productId, price);
    }

    @Implementation
    protected static void setPurchaseStatus(int status) {
        GameCalls.record("vcgooglebilling.setPurchaseStatus", status);
    }

    @Implementation
    protected static void checkPurchaseResult(int index, String productId, String purchaseToken, String packageName) {
        GameCalls.record("vcgooglebilling.checkPurchaseResult", index, productId, purchaseToken, packageName);
    }
}
