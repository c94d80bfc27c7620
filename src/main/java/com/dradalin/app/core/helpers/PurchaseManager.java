/*
 * Tracks the user's in-app purchases in the shared App.purchasedItems map, using a
 * SharedPreferences store named after the app and a static BillingHelper. initPurchases must run
 * first: it loads the SKU prefix and category count and seeds the map from preferences for the
 * "all" SKU and for categories 1..N. setupPurchases then creates the helper and, once setup
 * succeeds, queries the inventory to mark owned SKUs. purchase() launches a buy flow and
 * re-queries afterwards. isPurchased answers only from the map, and dispose() releases the helper.
 */
package com.dradalin.app.core.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dradalin.app.core.App;
import com.dradalin.app.core.R;
import com.dradalin.app.core.billing.BillingHelper;
import com.dradalin.app.core.billing.BillingResult;
import com.dradalin.app.core.billing.Inventory;
import com.dradalin.app.core.billing.Purchase;
import com.dradalin.app.core.listeners.PurchasesLoadedListener;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager {
    private static final String TAG = "e";

    /**
     * Null until setupPurchases runs and again after dispose(). getPrice, purchase and both
     * queries dereference it.
     */
    private static BillingHelper helper;
    /**
     * Set only by initPurchases, and read by the query callbacks to rebuild SKU names, so
     * initPurchases must run before any query.
     */
    private static String skuPrefix;
    private static int categoriesCount;

    /**
     * Get a price for a certain SKU item (product)
     * @param categoryCode Category code for which the price is requested
     * @param context Current context
     * @return String value of category price
     */
    public static String getPrice(String categoryCode, Context context) {
        // The SKU is the prefix resource plus the code; a prefix "item_" and code "3" give
        // "item_3".
        String sku = context.getString(R.string.purchase_item) + categoryCode;
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        try {
            Inventory inventory = helper.queryInventory(true, skuList, null);
            String priceCategory = inventory.getSkuDetails(sku).getPrice();
            Log.d(TAG, "inventory price for= "+ sku + " = "+ priceCategory);
            return priceCategory;
        } catch (Exception e) {
            Log.d(TAG, "getPrice() exception=" + e.getMessage());
            e.printStackTrace();
            // Fall back to the price stored in the string resources
            int priceId =  context.getResources().getIdentifier("price_category_" + categoryCode , "string", context.getPackageName());
            return context.getResources().getString(priceId);
        }
    }

    /**
     * Disposes the billing helper class
     */
    public static void dispose() {
        if (helper != null) {
            try {
                helper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even if dispose() threw, so later calls never reuse the old helper.
        helper = null;
    }

    /**
     * Initialize purchase process and set callback to see the result
     * @param activity Current activity which is used as a parent for launch intent for purchase process
     * @param categoryCode SKU of the item that user wants to purchase
     * @param requestCode Request code of the action
     */
    public static void purchase(final Activity activity, final String categoryCode, int requestCode) {
        Log.d(TAG, "purchase sku="+ categoryCode);
        try {
            // If helper is null, this is skipped, the next line throws NullPointerException, and
            // the catch below only logs it.
            if (helper != null) helper.endAsyncOperation();
            // categoryCode is passed as the full SKU here, unlike getPrice, which prepends the
            // prefix itself.
            helper.launchPurchaseFlow(activity, categoryCode, requestCode, new BillingHelper.OnPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult result, Purchase info) {
                    // A failed purchase still re-queries the inventory, so the map reflects what
                    // the store reports.
                    if (result.isFailure()) {
                        Log.d(TAG, "Error purchasing: " + result);
                        refreshPurchases();
                        return;
                    } else {
                        Log.d(TAG, "Purchased item ="+ info.getSku());
                        // The map is updated at once, so isPurchased is true before the refresh
                        // completes. The flag is then persisted so initPurchases restores it on
                        // the next start.
                        App.purchasedItems.put(info.getSku(), true);
                        refreshPurchases();
                        // Record in SharedPreferences that the item has been purchased
                        PreferenceStore prefStore = new PreferenceStore(App.getContext(),
                                App.getContext().getString(R.string.app_name));
                        prefStore.setBoolean(info.getSku(), true);
                    }
                }
            }
                    , "purchase");

        } catch (Exception e) {
            Log.d(TAG, "exception="+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Initialize the purchased items with the values stored in SharedPreferences
     * @param context Current context used for loading PreferenceStore
     */
    public static void initPurchases(Context context){
        Log.d(TAG, "initPurchases");
        PreferenceStore prefStore = new PreferenceStore(context, context.getString(R.string.app_name));
        skuPrefix = context.getString(R.string.purchase_item);
        categoriesCount = context.getResources().getInteger(R.integer.categories_count);
        String sku = skuPrefix + "all";
        // Keys never stored read as false, so on a first run every SKU starts unpurchased.
        App.purchasedItems.put(sku, prefStore.getBoolean(sku));
        // Inclusive loop over 1..categoriesCount; with a count of 3 it seeds prefix+"1" to
        // prefix+"3" in addition to prefix+"all".
        for (int i=1; i <= categoriesCount; i++) {
            sku = skuPrefix + String.valueOf(i);
            App.purchasedItems.put(sku, prefStore.getBoolean(sku));
            if (prefStore.getBoolean(sku)){
                Log.d(TAG,"value="+ sku +" has been purchased in pref");
            } else {
                Log.d(TAG,"value="+ sku +" has not been purchased in pref");
            }
        }
    }

    /**
     * Setups purchases service with all the required information for doing transactions
     * @param context Current context used
     * @param listener Listener notified whether the purchases have been loaded
     */
    public static void setupPurchases(Context context, final PurchasesLoadedListener listener) {
        Log.d(TAG, "setupPurchases");
        // The billing key is the concatenation of two string resources.
        helper = new BillingHelper(context, context.getString(R.string.base_64_key_part_1) + context.getString(R.string.base_64_key_part_2));
        helper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // On setup failure the listener gets false, and no inventory query runs.
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    if (listener != null) {
                        listener.onPurchasesLoaded(false);
                    }
                } else {
                    Log.d(TAG, "setupPurchases completed successfully");
                    // Forwards the query result, guarding against a null outer listener.
                    queryPurchasedItems(new PurchasesLoadedListener() {
                        @Override
                        public void onPurchasesLoaded(boolean result) {
                            if (listener != null){
                                listener.onPurchasesLoaded(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Check if item with a specified code is purchased
     * @param context Current context of the app of the activity
     * @param code Item code which is used for check
     * @return true if all items or the item with the given code were purchased
     */
    public static boolean isPurchased(Context context, int code){
        String prefix = context.getString(R.string.purchase_item);
        // The "all" SKU unlocks every code. Otherwise the int code is appended to the prefix, so
        // code 2 checks prefix+"2".
        if (App.purchasedItems.get(prefix + "all")) {
            return true;
        } else {
            String sku = prefix + code;
            if (App.purchasedItems.get(sku)) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Query the billing inventory for items which have been purchased by the user
     * @param listener Callback used for returning query result on completed or error occurred
     */
    private static void queryPurchasedItems(final PurchasesLoadedListener listener){
        Log.d(TAG, "queryPurchasedItems");
        try {
            // Runs asynchronously; the map changes only inside the callback, after this method has
            // returned.
            helper.queryInventoryAsync(new BillingHelper.OnQueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                    // Is it a failure?
                    if (result.isFailure()) {
                        Log.d(TAG, "Problem querying purchases: "+ result);
                        if (listener != null) {
                            listener.onPurchasesLoaded(false);
                        }
                    } else {
                        Log.d(TAG, "queryPurchases completed successfully");
                        PreferenceStore prefStore = new PreferenceStore(App.getContext(), App.getContext().getString(R.string.app_name));
                        // Resets "all" to its stored value before checking the inventory. An "all"
                        // purchase found below is set in the map only and is not written to
                        // preferences, unlike category purchases.
                        App.purchasedItems.put(skuPrefix + "all", prefStore.getBoolean(skuPrefix + "all"));
                        String sku = skuPrefix + "all";
                        if (inventory.hasPurchase(sku)) {
                            App.purchasedItems.put(sku, true);
                        }
                        for (int i=1; i <= categoriesCount; i++) {
                            sku = skuPrefix + String.valueOf(i);
                            Log.d(TAG, "sku price="+ inventory.getSkuDetails(sku));
                            // Only ever sets true. A SKU missing from the inventory keeps whatever
                            // value the map already held.
                            if (inventory.hasPurchase(sku)) {
                                App.purchasedItems.put(sku, true);
                                prefStore.setBoolean(sku, true);

                                Log.d(TAG, "value="+ sku + " has been purchased");
                            } else {
                                Log.d(TAG, "value="+ sku + " has not been purchased");
                            }
                        }
                        // Success is reported only after every category has been processed.
                        if (listener != null) {
                            listener.onPurchasesLoaded(true);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // If the query cannot start, for example with a null helper, the exception is only
            // printed and the listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * Refresh the current purchases list
     */
    private static void refreshPurchases(){
        Log.d(TAG, "queryPurchasedItems");
        try {
            // Applies the same update as queryPurchasedItems but has no listener. A failure is
            // only logged.
            helper.queryInventoryAsync(new BillingHelper.OnQueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                    // Is it a failure?
                    if (result.isFailure()) {
                        Log.d(TAG, "Problem querying purchases: "+ result);
                    } else {
                        Log.d(TAG, "queryPurchases completed successfully");
                        PreferenceStore prefStore = new PreferenceStore(App.getContext(), App.getContext().getString(R.string.app_name));
                        // Same reset of "all" to its stored value. A store-reported "all" purchase
                        // stays in memory only.
                        App.purchasedItems.put(skuPrefix + "all", prefStore.getBoolean(skuPrefix + "all"));
                        String sku = skuPrefix + "all";
                        if (inventory.hasPurchase(sku)) {
                            App.purchasedItems.put(sku, true);
                        }
                        for (int i=1; i <= categoriesCount; i++) {
                            sku = skuPrefix + String.valueOf(i);
                            Log.d(TAG, "sku price="+ inventory.getSkuDetails(sku));
                            // Category purchases are both marked in the map and persisted. Entries
                            // are never set back to false.
                            if (inventory.hasPurchase(sku)) {
                                App.purchasedItems.put(sku, true);
                                prefStore.setBoolean(sku, true);

                                Log.d(TAG, "value="+ sku + " has been purchased");
                            } else {
                                Log.d(TAG, "value="+ sku + " has not been purchased");
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A failure to start the query, such as a null helper, is only printed, so the map
            // keeps its previous values.
            e.printStackTrace();
        }
    }
}
