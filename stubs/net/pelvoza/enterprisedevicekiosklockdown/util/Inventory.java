/*
 * STAND-IN: what the old in-app billing client (IabHelper in this folder) reports as owned. Unpaid:
 * it owns nothing.
 */
package net.pelvoza.enterprisedevicekiosklockdown.util;

public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }
}
