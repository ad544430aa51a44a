// Stand-in for Google Play Billing's com.android.billingclient.api.QueryPurchasesParams, which
// can't be had here.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
