/*
 * Stand-in for Play Billing's ConsumeResponseListener (the billing service is not here).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult result, String purchaseToken);
}
