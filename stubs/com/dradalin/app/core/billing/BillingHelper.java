/*
 * Stand-in for Google Play in-app billing, which cannot be had here. It answers unpaid: setup
 * succeeds, the inventory holds no purchase and no price, and every purchase ends in a failure.
 * It checks no key.
 */
package com.dradalin.app.core.billing;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class BillingHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    public BillingHelper(Context context, String key) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        // Calls back before startSetup returns, whereas Google Play billing answers only once its
        // service is bound.
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful"));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus) {
        return new Inventory();
    }

    public void queryInventoryAsync(OnQueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refreshed"),
                queryInventory(false, null, null));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String payload) {
        // Ignores its arguments and shows no purchase screen.
        listener.onPurchaseFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE,
                "Billing is not available"), null);
    }

    public void endAsyncOperation() {
    }

    public void dispose() {
    }
}
