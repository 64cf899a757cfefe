/*
 * Stand-in for Play Billing's Purchase (the billing service is not here): a paid purchase of one
 * product in the stand-in store.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    private final String productId;
    private final String purchaseToken;
    private final String packageName;

    Purchase(String productId, String purchaseToken, String packageName) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.packageName = packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Fixed here, where the library reads state and acknowledgement from the purchase data.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPackageName() {
        return packageName;
    }

    public static final class PurchaseState {

        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {}
    }
}
