/*
 * Opens ManageSubscriptionActivity with the BillingClient from stubs and Volley requests captured
 * by ShadowRequestQueue, then buys the first plan. BillingClient.paidForTest decides whether the
 * purchase comes back paid, and the After hook resets it so each test starts unpaid. An unpaid
 * purchase stores nothing and sends no request; a paid one stores the product and reports its
 * purchase token to the server.
 */
package net.pelvoza.enterprisedevicekiosklockdown.iaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.DeviceUtil;

import com.android.billingclient.api.BillingClient;
import com.android.volley.Request;

import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.ShadowRequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The plans come from the Play Billing stand-in (stubs/), which answers unpaid unless a test sets it paid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestQueue.class, instrumentedPackages = "com.android.volley")
public class ManageSubscriptionActivityTest {

    @Before
    public void clear() {
        // The captured request list is static and would otherwise carry requests over from other
        // tests.
        ShadowRequestQueue.requests.clear();
    }

    @After
    public void unpaid() {
        // paidForTest is static, so leaving it true would make later tests see paid purchases.
        BillingClient.paidForTest = false;
    }

    private ManageSubscriptionActivity open() {
        ManageSubscriptionActivity activity = Robolectric.buildActivity(ManageSubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();  // the stand-in answers through the main looper
        return activity;
    }

    private void buyFirstPlan(ManageSubscriptionActivity activity) {
        RecyclerView plans = activity.findViewById(R.id.rvData);
        // An exact 480 width with up to 2000 height gives the RecyclerView room to lay out its
        // rows, so position 0 has a view holder.
        plans.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        plans.layout(0, 0, 480, 2000);
        plans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnSubscribe).performClick();
        // Lets the billing result, delivered through the main looper, reach the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsThePlansAndAPurchaseEndsUnpaid() {
        ManageSubscriptionActivity activity = open();
        RecyclerView plans = activity.findViewById(R.id.rvData);
        assertEquals(4, plans.getAdapter().getItemCount());
        assertEquals("You have no current plan", ((TextView) activity.findViewById(R.id.tvSTitle)).getText().toString());

        buyFirstPlan(activity);

        // An unpaid purchase leaves order_id empty and sends no report.
        assertEquals("", DeviceUtil.getSettingString(activity, "order_id", ""));
        assertTrue(ShadowRequestQueue.requests.isEmpty());
    }

    @Test
    public void aPaidPurchaseIsStoredAndReported() throws Exception {
        BillingClient.paidForTest = true;
        ManageSubscriptionActivity activity = open();

        buyFirstPlan(activity);

        assertEquals("gokiosk.gold.month", DeviceUtil.getSettingString(activity, "order_product", ""));
        Request<?> report = ShadowRequestQueue.requests.get(0);
        assertTrue(report.getUrl().endsWith("/subscription_prodPlayStore.php"));
        // The report carries the token the billing client returned for the product, here "token-"
        // plus the product id.
        assertEquals("token-gokiosk.gold.month", ShadowRequestQueue.params(report).get("purchase_token"));
    }
}
