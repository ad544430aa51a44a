/*
 * STAND-IN: a purchase of the old in-app billing client (IabHelper in this folder). The stand-in
 * never makes one; it has the members UpgradeToProActivity reads. No signature can be verified here.
 */
package net.pelvoza.enterprisedevicekiosklockdown.util;

public class Purchase {
    String orderId = "";
    String sku = "";

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public boolean verifySignature() {
        return false;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " " + orderId;
    }
}
