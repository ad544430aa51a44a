// Stand-in for the old in-app billing client util.IabHelper (it talks to Google Play's in-app
// billing service, which can't be had here). It answers unpaid: setup succeeds, the inventory
// holds no purchase and a purchase flow ends as cancelled by the user (-1005). Only when a test
// has set com.android.billingclient.api.BillingClient.paidForTest does the flow report a Purchase.
// Answers are posted to the main looper, as the real helper calls back later.
package net.pelvoza.enterprisedevicekiosklockdown.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        handler.post(() -> listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(OnInventoryListener listener) throws AsyncInProgressException {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, OnInventoryListener listener) throws AsyncInProgressException {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, OnInventoryListener listener)
            throws AsyncInProgressException {
        handler.post(() -> listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory()));
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) throws AsyncInProgressException {
        handler.post(() -> {
            if (BillingClient.paidForTest) {
                listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
            } else {
                listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            }
        });
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws AsyncInProgressException {
        handler.post(() -> listener.onConsumeFinished(purchase,
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())));
    }

    /** The stand-in starts no purchase activity, so there is never a result of its own to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
