/*
 * STAND-IN for the old in-app billing client (IabHelper, in-app billing v3): Google Play cannot be
 * reached here. It answers unpaid: setup succeeds, the inventory holds no purchase, and every
 * purchase flow ends cancelled with no purchase. Only the members UpgradeToProActivity calls.
 * As with the real client, listeners run on the main thread after the call has returned.
 */
package net.pelvoza.enterprisedevicekiosklockdown.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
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

    public void startSetup(final OnSetupFinishedListener listener) {
        handler.post(() -> listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(OnInventoryListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, OnInventoryListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final OnInventoryListener listener) {
        handler.post(() -> listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory()));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Always reports the item as not owned, while the real client consumes through Google
        // Play.
        handler.post(() -> listener.onConsumeFinished(purchase,
                new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.")));
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   final OnPurchaseFinishedListener listener, String extraData)
            throws AsyncInProgressException {
        // Never throws AsyncInProgressException, unlike the real client while another operation
        // runs.
        handler.post(() -> listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false; the real client returns true for its own purchase request code.
        return false;
    }

    public void dispose() {
    }
}
