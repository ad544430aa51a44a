/*
 * Callback that receives the subscription product a user picks to buy.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;

public interface PlanSelectionListener {
    void onPlanSelected(ProductDetails plan);
}
