/*
 * Fills a RecyclerView list of subscription products, one row per ProductDetails in the supplied
 * list. Each bind sets a title, a detail label and a licence label from the product ID, and puts
 * the first offer's first-phase price on the button. Half a second later it marks the row if the
 * stored subscription is active for that same product. A button tap reads the stored auto-renew
 * setting each time: when it is "true" a notice dialog is shown, otherwise the product goes to the
 * PlanSelectionListener.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.DeviceUtil;

import com.android.billingclient.api.ProductDetails;

import java.util.List;
import java.util.Objects;

import net.pelvoza.enterprisedevicekiosklockdown.R;

/**
 * Holds the caller's list by reference, so later changes to it show in rows only once the
 * RecyclerView is notified of them.
 */
public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {

    List<ProductDetails> plans;
    PlanSelectionListener listener;
    /**
     * Used to read stored settings and the last subscription event, to load button drawables and
     * to build the notice dialog.
     */
    Context context;
    public SubscriptionAdapter(Context context, List<ProductDetails> plans, PlanSelectionListener listener) {
        this.context = context;
        this.plans = plans;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SubscriptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row layout's parameters are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription, parent, false);
        return new SubscriptionViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SubscriptionViewHolder holder, int position) {
        ProductDetails plan = plans.get(position);
        // Read once per bind, before the delayed check, so the highlight reflects the stored state
        // as it was when the row was bound.
        SubscriptionInfo subscriptionInfo = DeviceUtil.getLastEvent(context);

        // Labels come only from these exact product IDs; an ID matching none of them leaves all
        // three labels unchanged. Two pairs of IDs share the same titles, so the title alone
        // doesn't identify the product.
        if (plan.getProductId().equals("gokiosk.platinum.month")) {
            holder.skuText.setText("Platinum Monthly");
            holder.detailText.setText("Admin Panel included");
            holder.licenceText.setText("/licence/Monthly");
        } else if (plan.getProductId().equals("gokiosk.platinum.year")) {
            holder.skuText.setText("Platinum Yearly");
            holder.detailText.setText("Admin Panel included");
            holder.licenceText.setText("/licence/yearly");
        }
        else if (plan.getProductId().equals("gokiosk.gold.month")) {
            holder.skuText.setText("Gold Monthly");
            holder.licenceText.setText("/licence/monthly");
            holder.detailText.setText("No Admin Panel included");
        }
        else if (plan.getProductId().equals("gokiosk.gold.year")) {
            holder.skuText.setText("Gold Yearly");
            holder.licenceText.setText("/licence/yearly");
            holder.detailText.setText("No Admin Panel included");
        }else if (plan.getProductId().equals("gokiosk.yearly")) {
            holder.skuText.setText("Gold Yearly");
            holder.detailText.setText("Admin Panel included");
            holder.licenceText.setText("/licence/yearly");
        }
        else if (plan.getProductId().equals("gokiosk.monthly")) {
            holder.skuText.setText("Gold Monthly");
            holder.detailText.setText("No Admin Panel included");
            holder.licenceText.setText("/licence/monthly");
        }
        // Requires at least one offer with at least one pricing phase; an empty list makes get(0)
        // throw. Only the first phase's formatted price is shown, so a product whose first phase
        // is an introductory one shows that price.
        holder.subscribeButton.setText(plan.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
        // Highlight the plan the user is currently subscribed to.
        new Handler().postDelayed(new Runnable() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void run() {
                // getLastEvent is never null: with no stored event it is inactive, so the badge is
                // hidden and the plain button background set.
                if (subscriptionInfo != null) {
                    // Both must hold: an active event whose SKU equals this row's product ID shows
                    // the badge and the subscription background, while an inactive event, or an
                    // active one for another product, takes the else branch.
                    if (subscriptionInfo.isActive() && plan.getProductId().equals(subscriptionInfo.getSku())) {
                        holder.premiumBadge.setVisibility(View.VISIBLE);
                        holder.subscribeButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bg_subscription));
                    } else {
                        holder.premiumBadge.setVisibility(View.GONE);
                        holder.subscribeButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bg));
                    }
                }
            }
        },500);
        holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, not bind time, with "false" as the fallback; only the exact
                // string "true" blocks the purchase.
                String autoRen = DeviceUtil.getSettingString(context, "autorenew", "false");
                if (autoRen.equals("true")) {
                    Dialog dialog = new Dialog(context);
                    // requestFeature has to run before setContentView or the window rejects it;
                    // requireNonNull makes a missing window fail here instead of later.
                    Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_contact_sales);
                    TextView txtEmailAddress = dialog.findViewById(R.id.txtEmailAddress);
                    // The address text and the first close icon are hidden, so the underline and
                    // text set on the address afterwards are not seen.
                    txtEmailAddress.setVisibility(View.GONE);
                    ImageView imgCloseDialog1 = dialog.findViewById(R.id.imgCloseDialog1);
                    imgCloseDialog1.setVisibility(View.GONE);
                    txtEmailAddress.setPaintFlags(txtEmailAddress.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    txtEmailAddress.setText("sales@vendor.example");
                    TextView tvTitle = dialog.findViewById(R.id.tvTitle);
                    tvTitle.setText("Subscription");
                    TextView tvData1 = dialog.findViewById(R.id.tvData1);
                    tvData1.setText("Please cancel previous subscription from manage subscription before adding new one.");
                    TextView txtOkBtn = dialog.findViewById(R.id.tvOk);
                    txtOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // The OK text and this close icon only dismiss the dialog; neither reaches the
                    // listener.
                    ImageView imgCloseDialog = dialog.findViewById(R.id.imgCloseDialog);
                    imgCloseDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Reached only when auto-renew is not "true", handing the tapped product to
                    // the caller.
                    listener.onPlanSelected(plan);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * Looks the row views up once per inflated row, so each bind only sets text, visibility and
     * backgrounds.
     */
    static class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        AppCompatButton subscribeButton;
        TextView skuText, detailText,licenceText,premiumBadge;

        public SubscriptionViewHolder(@NonNull View itemView) {
            super(itemView);
            subscribeButton = itemView.findViewById(R.id.btnSubscribe);
            skuText = itemView.findViewById(R.id.textSku);
            detailText = itemView.findViewById(R.id.textSkuDetail);
            licenceText = itemView.findViewById(R.id.txtLicence);
            premiumBadge = itemView.findViewById(R.id.textPremum);
        }
    }
}
