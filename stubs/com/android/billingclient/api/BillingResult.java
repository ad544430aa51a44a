// Stand-in for Google Play Billing's com.android.billingclient.api.BillingResult, which can't be
// had here: the response code of one call.
package com.android.billingclient.api;

public class BillingResult {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
