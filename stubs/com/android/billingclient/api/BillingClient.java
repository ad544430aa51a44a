// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient, which can't be
// had here. It answers unpaid: no purchases, and a billing flow ends as USER_CANCELED. The product
// details asked for come back as plans with a placeholder price. Only test code may set
// paidForTest (and clear it after); then the flow and the purchase query report a purchased,
// unacknowledged Purchase.
// Answers are posted to the main looper, as the real client calls back later.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** Set by tests only: the stand-in then reports the product bought in the flow as purchased. */
    public static boolean paidForTest;

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private String lastProductId;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResult.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            details.add(new ProductDetails(p.productId));
        }
        post(() -> l.onProductDetailsResponse(new BillingResult(BillingResult.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> purchases = paidForTest && lastProductId != null
                ? Collections.singletonList(new Purchase(lastProductId)) : new ArrayList<>();
        post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResult.OK), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParams.get(0).productDetails.getProductId();
        post(() -> {
            if (paidForTest) {
                lastProductId = productId;
                listener.onPurchasesUpdated(new BillingResult(BillingResult.OK),
                        Collections.singletonList(new Purchase(productId)));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResult.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResult.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(paidForTest ? BillingResult.OK : BillingResult.ITEM_NOT_OWNED)));
    }
}
