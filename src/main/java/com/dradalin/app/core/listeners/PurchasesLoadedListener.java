/*
 * Callback telling whether loading the purchases succeeded.
 */
package com.dradalin.app.core.listeners;

public interface PurchasesLoadedListener {
    void onPurchasesLoaded(boolean success);
}
