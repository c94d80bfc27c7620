/*
 * Stand-in for Google Play in-app billing, which cannot be had here. It answers unpaid: setup
 * succeeds, the inventory holds no purchase and no price, and every purchase ends in a failure.
 * It checks no key.
 */
package com.dradalin.app.core.billing;

public class SkuDetails {
    /**
     * Always null here; real details carry the store price.
     */
    private String price;

    public String getPrice() {
        return price;
    }
}
