/*
 * Five callbacks, one for each billing operation, each delivering the billing library's response
 * code beside its data, so a receiver can check whether the call succeeded before it uses the
 * list, item or token it was given.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Results of RGIAPManager's billing operations.
 */
public interface BillingUpdatesListener {
    void onSkuQueryComplete(List<ProductDetails> skuDetailsList, int responseCode);

    void onQueryAlreadyOwnedItemComplete(List<Purchase> purchasedItems, int responseCode);

    void onPurchaseUpdated(List<Purchase> purchasedItems, int responseCode, String currentPurchaseItem);

    void onConsumeComplete(String purchaseItem, String token, int responseCode);

    void onPurchaseHistoryResponse(List<Purchase> history, int responseCode);
}
