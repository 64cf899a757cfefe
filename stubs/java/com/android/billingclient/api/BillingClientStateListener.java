/*
 * Stand-in for Play Billing's BillingClientStateListener (the billing service is not here).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
