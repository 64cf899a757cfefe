/*
 * Stand-in for Play Billing's PurchasesResponseListener (the billing service is not here).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
