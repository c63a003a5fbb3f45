/*
 * Flattens a billing ProductDetails into fields for Gson to turn into JSON. One-time offers fill
 * the price fields directly. For subscriptions, every pricing phase of every offer is read in
 * order: zero-priced phases set the free-trial period, and paid phases overwrite the price fields,
 * so the last paid phase seen wins. Fields a product doesn't supply stay null or 0.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.ProductDetails;
import com.google.gson.Gson;

import java.util.List;

@SuppressWarnings("unused")
public class RGSkuDetails {

    private String productId;
    private String title;
    private String description;
    private String type;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String price;
    private String priceWithLocalCurrencySymbol;
    private String freeTrialPeriod;
    private String subscriptionPeriod;


    public RGSkuDetails(ProductDetails productDetails) {
        productId = productDetails.getProductId();
        title = productDetails.getTitle();
        description = productDetails.getDescription();
        type = productDetails.getProductType();
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            // Micros are divided by one million to give a decimal string, e.g. 1990000 becomes
            // "1.99" and 2000000 becomes "2.0".
            price = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0);
            priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            priceWithLocalCurrencySymbol = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }

        if (productDetails.getSubscriptionOfferDetails() != null) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
            for (ProductDetails.SubscriptionOfferDetails offerDetails : subscriptionOfferDetails) {
                for (ProductDetails.PricingPhase pricingPhase : offerDetails.getPricingPhases().getPricingPhaseList()) {
                    // A phase priced at exactly zero is read as a free trial and only its billing
                    // period is kept, so freeTrialPeriod also ends up as the last such phase.
                    if (pricingPhase.getPriceAmountMicros() == 0) {
                        freeTrialPeriod = pricingPhase.getBillingPeriod();
                    } else {
                        price = String.valueOf(pricingPhase.getPriceAmountMicros() / 1000000.0);
                        priceAmountMicros = pricingPhase.getPriceAmountMicros();
                        priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                        priceWithLocalCurrencySymbol = pricingPhase.getFormattedPrice();
                        subscriptionPeriod = pricingPhase.getBillingPeriod();
                    }
                }

            }

        }
    }

    /**
     * This is the same Gson form that toString returns.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
