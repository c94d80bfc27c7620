/*
 * Stand-in for Google Play in-app billing, which cannot be had here. It answers unpaid: setup
 * succeeds, the inventory holds no purchase and no price, and every purchase ends in a failure.
 * It checks no key.
 */
package com.dradalin.app.core.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        // Null for every sku; real inventories hold queried details.
        return skuDetails.get(sku);
    }
}
