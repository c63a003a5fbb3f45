// Stand-in for Google Play Billing's BillingClient: a local store with no Play Store behind it.
// It charges nothing. Its catalogue and owned purchases live in StandInStore, which starts empty and
// which only a test's own call fills. Every callback is delivered synchronously, on the caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here. Play's builder requires this call and throws from build() without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; nothing is bound to a Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always answers OK at once and never calls onBillingServiceDisconnected. Play's client binds
     * to the Play Store service and can fail to.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    /** Answers OK with the catalogue products whose id and type were asked for. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.productList) {
            ProductDetails details = StandInStore.products.get(wanted.productId);
            if (details != null && details.getProductType().equals(wanted.productType))
                found.add(details);
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /** Answers OK with the owned purchases whose product in the catalogue is of the asked type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : StandInStore.owned) {
            if (params.productType.equals(typeOf(purchase)))
                found.add(purchase);
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /**
     * Launches no screen: the outcome set by the test (USER_CANCELED by default) goes to the
     * PurchasesUpdatedListener at once, and is then cleared. On OK its purchase becomes owned.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int responseCode = StandInStore.nextFlowResponseCode;
        Purchase purchase = StandInStore.nextFlowPurchase;
        StandInStore.setNextFlowOutcome(BillingResponseCode.USER_CANCELED, null);

        if (responseCode == BillingResponseCode.OK && purchase != null)
            StandInStore.owned.add(purchase);
        listener.onPurchasesUpdated(new BillingResult(responseCode), purchase != null ? Collections.singletonList(purchase) : null);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        StandInStore.owned.remove(purchase);
        responseListener.onConsumeResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        if (purchase != null)
            StandInStore.owned.set(StandInStore.owned.indexOf(purchase), purchase.acknowledgedCopy());
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    private static Purchase ownedPurchase(String purchaseToken) {
        for (Purchase purchase : StandInStore.owned) {
            if (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().equals(purchaseToken))
                return purchase;
        }
        return null;
    }

    private static String typeOf(Purchase purchase) {
        for (String productId : purchase.getProducts()) {
            ProductDetails details = StandInStore.products.get(productId);
            if (details != null)
                return details.getProductType();
        }
        return null;
    }
}
