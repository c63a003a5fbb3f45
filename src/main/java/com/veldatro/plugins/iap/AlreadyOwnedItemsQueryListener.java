package com.veldatro.plugins.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives the items the user owns, or null when they could not be queried.
 */
public interface AlreadyOwnedItemsQueryListener {
    /**
     * A null list means the query failed, not that nothing is owned.
     */
    void onComplete(List<Purchase> purchases);
}
