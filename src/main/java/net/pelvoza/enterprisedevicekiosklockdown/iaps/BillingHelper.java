/*
 * Wraps a Play Billing client for four subscription products. Building it starts the connection,
 * and a successful setup queries the product details and then the active subscriptions. Results
 * reach one PurchaseListener: product details through onProductDetails, purchased but
 * unacknowledged subscriptions through onPurchasesUpdated, and completed purchases through
 * onPurchaseSuccess once an acknowledgement request is sent. Every method uses the shared client
 * field, which endConnection sets to null, so the helper is not meant to be used after that.
 * launchPurchaseFlow needs the context passed in to be an Activity.
 */
package net.pelvoza.enterprisedevicekiosklockdown.iaps;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import com.google.common.collect.ImmutableList;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {

    private String TAG = BillingHelper.class.getSimpleName();
    private Context context;
    private BillingClient billingClient;
    private PurchaseListener listener;

    /**
     * Subscription product IDs. queryProductDetails reads exactly positions 0 to 3, so the list
     * needs at least four entries.
     */
    private List<String> productIds;

    /**
     * Callbacks raised from billing-library listeners. The helper checks for a null listener
     * before each call.
     */
    public interface PurchaseListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onProductDetails(List<ProductDetails> productDetails);

        void onPurchaseSuccess(Purchase purchase);

    }

    /**
     * Stores its arguments and builds a client with pending purchases enabled and the purchase
     * listener attached. It starts connecting if the client is not ready, and the product query
     * follows only after setup succeeds.
     */
    public BillingHelper(Context context, PurchaseListener listener, List<String> productIds) {
        this.context = context;
        this.listener = listener;
        this.productIds =productIds;
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(createPurchaseListener()).build();
        if (!billingClient.isReady()) {
            startConnection();
        }
    }
    private PurchasesUpdatedListener createPurchaseListener() {

        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // These are BillingClient.BillingResponseCode values: 0 OK, 7 item already owned,
                // 1 user canceled, -1 service disconnected. Any other code is ignored.
                int responseCode = billingResult.getResponseCode();
                // On success each returned purchase goes to acknowledgePurchase, which skips any
                // that are not yet in the purchased state.
                if (responseCode == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        String productId = purchase.getProducts().get(0);
                        acknowledgePurchase(purchase);
                    }
                } else if (responseCode == 7) {
                    // The user has already purchased this item
                } else if (responseCode == 1) {
                    // The user canceled the purchase
                } else if (responseCode == -1) {
                    // The billing service was disconnected; reconnect.
                    startConnection();
                }
            }
        };
    }




    /**
     * Handles the subscription query result. For each purchase that is purchased (state 1) and not
     * yet acknowledged, the whole list is passed to the listener. So two such purchases give two
     * calls with the same list, and none gives no call.
     */
    private void processActivePurchases(BillingResult billingResult, List activeSubscriptions) {
        if (billingResult.getResponseCode() == 0) {
            for (Purchase purchase : (List<Purchase>) activeSubscriptions) {
                if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                    if (listener != null) {
                        listener.onPurchasesUpdated(activeSubscriptions);
                    }
                }

            }
        }
    }


    private void startConnection() {
        // Setup is asynchronous. Once it reports OK the product details query runs, and that query
        // in turn starts the active-purchase query.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    queryProductDetails(productIds);

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Nothing to do on disconnection.
            }
        });
    }

    /**
     * Only a purchase in the purchased state (1) is acknowledged; pending ones are skipped and no
     * callback fires for them. onPurchaseSuccess is called right after the request is sent,
     * without waiting for the acknowledge result.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                }
            });
            if (listener != null) {
                listener.onPurchaseSuccess(purchase);
            }
        }
    }

    /**
     * Closes and drops the client only when it is ready; a client that never finished connecting
     * is kept.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Asks for owned purchases of type "subs" and hands the result to processActivePurchases.
     */
    public void queryActivePurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("subs")
                        .build(), (BillingResult, list) -> processActivePurchases(BillingResult, list));
    }

    /**
     * Builds one subscription request from the IDs at positions 0 to 3. A list shorter than four
     * throws IndexOutOfBoundsException before anything is sent.
     */
    void queryProductDetails(List<String> productIds) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIds.get(0))
                        .setProductType("subs")
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIds.get(1))
                        .setProductType("subs")
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIds.get(2))
                        .setProductType("subs")
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIds.get(3))
                        .setProductType("subs")
                        .build()
        );

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // The response fills productDetailsList and passes it on only when the code is 0 and the
        // list is non-null. A failure gives no callback.
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == 0 && list != null) {
                    for (ProductDetails productDetails : list) {
                        productDetailsList.add(productDetails);
                    }
                    if (listener != null) {
                        listener.onProductDetails(productDetailsList);
                    }
                }
            }
        });
        // Runs right after the details request is issued, not after it answers, so the two
        // responses may reach the listener in either order.
        queryActivePurchases();
    }

    /**
     * Does nothing when the client is not ready. Uses the token of the first subscription offer,
     * so the product must have at least one offer.
     */
    public void launchPurchaseFlow(ProductDetails productDetail) {
        if (billingClient.isReady()) {
            ImmutableList productList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetail)
                            .setOfferToken(((ProductDetails.SubscriptionOfferDetails) productDetail.getSubscriptionOfferDetails().get(0)).getOfferToken()) // Use the default offer token
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productList)
                    .build();
            // The context given to the constructor is cast here, so it must be an Activity.
            billingClient.launchBillingFlow((Activity) context, billingFlowParams);
        }
    }
}
