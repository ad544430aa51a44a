// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetails, which can't be
// had here: a plan named by its product id, with one offer of one placeholder pricing phase
// (monthly if the id says "month", else yearly).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final List<SubscriptionOfferDetails> offers;

    /**
     * Price and period are fixed from the id here, where Play Billing takes them from the store:
     * an id containing "month" gives P1M at $9.99, any other id P1Y at $99.99.
     */
    ProductDetails(String productId) {
        this.productId = productId;
        boolean monthly = productId.contains("month");
        offers = Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId,
                new PricingPhase(monthly ? "P1M" : "P1Y", monthly ? 9_990_000L : 99_990_000L)));
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Title, name and description all return the product id in this stub; Play Billing returns the
     * text set for the product in the store.
     */
    public String getTitle() {
        return productId;
    }

    public String getName() {
        return productId;
    }

    public String getDescription() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) {
            this.list = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static class PricingPhase {
        private final String billingPeriod;
        private final long priceAmountMicros;

        PricingPhase(String billingPeriod, long priceAmountMicros) {
            this.billingPeriod = billingPeriod;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public String getFormattedPrice() {
            return String.format(java.util.Locale.US, "$%.2f", priceAmountMicros / 1_000_000.0);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }
    }
}
