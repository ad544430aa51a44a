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

    private List<String> productIds;

    public interface PurchaseListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onProductDetails(List<ProductDetails> productDetails);

        void onPurchaseSuccess(Purchase purchase);

    }

    public BillingHelper(Context context, PurchaseListener listener, List<String> productIds) {
        this.context = context;
        this.listener = listener;
        this.productIds =productIds;
        billingClient = BillingClient.e(context).b().d(createPurchaseListener()).a();
        if (!billingClient.c()) {
            startConnection();
        }
    }
    private PurchasesUpdatedListener createPurchaseListener() {

        return new PurchasesUpdatedListener() {
            @Override
            public void a(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.b();
                if (responseCode == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        String productId = purchase.d().get(0);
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




    private void processActivePurchases(BillingResult billingResult, List activeSubscriptions) {
        if (billingResult.b() == 0) {
            for (Purchase purchase : (List<Purchase>) activeSubscriptions) {
                if (purchase.e() == 1 && !purchase.j()) {
                    if (listener != null) {
                        listener.onPurchasesUpdated(activeSubscriptions);
                    }
                }

            }
        }
    }


    private void startConnection() {
        billingClient.h(new BillingClientStateListener() {
            @Override
            public void a(BillingResult billingResult) {
                if (billingResult.b() == 0) {
                    queryProductDetails(productIds);

                }
            }
            @Override
            public void b() {
                // Nothing to do on disconnection.
            }
        });
    }

    public void acknowledgePurchase(Purchase purchase) {
        if (purchase.e() == 1) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.b()
                    .b(purchase.g())
                    .a();
            billingClient.a(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void a(BillingResult billingResult) {

                }
            });
            if (listener != null) {
                listener.onPurchaseSuccess(purchase);
            }
        }
    }

    public void endConnection() {
        if (billingClient != null && billingClient.c()) {
            billingClient.b();
            billingClient = null;
        }
    }

    public void queryActivePurchases() {
        billingClient.g(
                QueryPurchasesParams.a()
                        .b("subs")
                        .a(), (BillingResult, list) -> processActivePurchases(BillingResult, list));
    }

    void queryProductDetails(List<String> productIds) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        ImmutableList productList = ImmutableList.y(
                QueryProductDetailsParams.Product.a()
                        .b(productIds.get(0))
                        .c("subs")
                        .a(),
                QueryProductDetailsParams.Product.a()
                        .b(productIds.get(1))
                        .c("subs")
                        .a(),
                QueryProductDetailsParams.Product.a()
                        .b(productIds.get(2))
                        .c("subs")
                        .a(),
                QueryProductDetailsParams.Product.a()
                        .b(productIds.get(3))
                        .c("subs")
                        .a()
        );

        QueryProductDetailsParams params = QueryProductDetailsParams.a()
                .b(productList)
                .a();

        billingClient.f(params, new ProductDetailsResponseListener() {
            @Override
            public void a(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.b() == 0 && list != null) {
                    for (ProductDetails productDetails : list) {
                        productDetailsList.add(productDetails);
                    }
                    if (listener != null) {
                        listener.onProductDetails(productDetailsList);
                    }
                }
            }
        });
        queryActivePurchases();
    }

    public void launchPurchaseFlow(ProductDetails productDetail) {
        if (billingClient.c()) {
            ImmutableList productList = ImmutableList.v(
                    BillingFlowParams.ProductDetailsParams.a()
                            .c(productDetail)
                            .b(((ProductDetails.SubscriptionOfferDetails) productDetail.e().get(0)).a()) // Use the default offer token
                            .a()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.a()
                    .b(productList)
                    .a();
            billingClient.d((Activity) context, billingFlowParams);
        }
    }
}
