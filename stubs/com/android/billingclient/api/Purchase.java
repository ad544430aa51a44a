// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase, which can't be had
// here. Only made when a test has set BillingClient.paidForTest: a purchased subscription.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId;
    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return "GPA.TEST-" + purchaseTime;
    }

    public String getPackageName() {
        return "net.pelvoza.enterprisedevicekiosklockdown";
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /** 1 = PURCHASED. */
    public int getPurchaseState() {
        return 1;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return "token-" + productId;
    }

    public int getQuantity() {
        return 1;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public boolean isAutoRenewing() {
        return true;
    }
}
