// Part of the stand-in for the old in-app billing client (util.IabHelper), which can't be had
// here: the purchases owned, always none (unpaid).
package net.pelvoza.enterprisedevicekiosklockdown.util;

public class Inventory {
    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
