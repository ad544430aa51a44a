// Part of the stand-in for the old in-app billing client (util.IabHelper), which can't be had
// here: one purchase, only made when a test has set BillingClient.paidForTest.
package net.pelvoza.enterprisedevicekiosklockdown.util;

public class Purchase {
    private final String sku;
    private final String orderId = "GPA.TEST-" + System.currentTimeMillis();

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    /** The stand-in's purchases carry no signature to check. */
    public boolean verifySignature() {
        return true;
    }

    @Override
    public String toString() {
        return "Purchase(sku " + sku + ", order " + orderId + ")";
    }
}
