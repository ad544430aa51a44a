// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetailsResponseListener, which can't be had here.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
