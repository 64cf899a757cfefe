/*
 * Stand-in for Play Billing's ProductDetailsResponseListener (the billing service is not here).
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList);
}
