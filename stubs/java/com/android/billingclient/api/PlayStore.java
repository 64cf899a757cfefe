/*
 * The store behind the Play Billing stand-in: empty and unpaid. Only a test's own call puts
 * products (with prices) or purchases in it, or lets a billing flow pay.
 */
package com.android.billingclient.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {

    static final Map<String, String> prices = new LinkedHashMap<>();
    static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    static boolean pays;

    private PlayStore() {}

    public static void addProduct(String productId, String formattedPrice) {
        prices.put(productId, formattedPrice);
    }

    /** Records a paid purchase of the product and answers its token. */
    public static String addPurchase(String productId, String packageName) {
        Purchase purchase = new Purchase(productId, UUID.randomUUID().toString(), packageName);
        purchases.put(purchase.getPurchaseToken(), purchase);
        return purchase.getPurchaseToken();
    }

    public static void setPays(boolean paying) {
        pays = paying;
    }

    public static void clear() {
        prices.clear();
        purchases.clear();
        pays = false;
    }
}
