/*
 * Stand-in for Google Play in-app billing, which cannot be had here. It answers unpaid: setup
 * succeeds, the inventory holds no purchase and no price, and every purchase ends in a failure.
 * It checks no key.
 */
package com.dradalin.app.core.billing;

public class BillingResult {
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (" + response + ")";
    }
}
