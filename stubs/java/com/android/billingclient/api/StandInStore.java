// Stand-in for the Play Store behind Google Play Billing: the stand-in store's state and its test-only hooks.
// Nothing in the app calls these methods; only tests do. Everything starts empty.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static int nextFlowResponseCode = BillingClient.BillingResponseCode.USER_CANCELED;
    static Purchase nextFlowPurchase;

    private StandInStore() {
    }

    /** Adds (or replaces, by product id) a catalogue product. */
    public static void addProduct(ProductDetails product) {
        products.put(product.getProductId(), product);
    }

    /** Makes the user own this purchase. Its type is its product's in the catalogue, so add that product too. */
    public static void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /** The user's owned purchases as they are now (acknowledging replaces a purchase with an acknowledged copy). */
    public static List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    /**
     * Sets what the next launchBillingFlow answers through the PurchasesUpdatedListener: the code, and
     * the purchase delivered with it (or null). On OK that purchase becomes owned.
     */
    public static void setNextFlowOutcome(int responseCode, Purchase purchase) {
        nextFlowResponseCode = responseCode;
        nextFlowPurchase = purchase;
    }

    /** Empties the catalogue and the owned purchases, and puts the next flow back to USER_CANCELED. */
    public static void reset() {
        products.clear();
        owned.clear();
        setNextFlowOutcome(BillingClient.BillingResponseCode.USER_CANCELED, null);
    }
}
