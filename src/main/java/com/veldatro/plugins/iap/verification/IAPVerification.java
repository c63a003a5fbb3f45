/*
 * Marks a list of purchases as verified and hands the result to a listener. validatePurchase
 * creates a one-use instance, stores the listener and asks for an access token. getAccessToken
 * passes null straight to onAccessTokenReceived, so the whole run happens synchronously inside
 * validatePurchase.
 */
package com.veldatro.plugins.iap.verification;

import android.content.Context;

import com.veldatro.plugins.iap.IAPUtil;
import com.veldatro.plugins.iap.RGPurchaseDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IAPVerification {

    private Context context;
    private RGPurchaseVerificationListener listener;
    private List<RGPurchaseDetails> purchases;
    private String accessToken;

    /**
     * Keyed by product id, so purchases sharing an id collapse into the last one put.
     */
    private HashMap<String, RGPurchaseDetails> verifiedPurchases;


    public static void validatePurchase(Context context, List<RGPurchaseDetails> purchases, RGPurchaseVerificationListener listener) {
        IAPVerification iapVerification = new IAPVerification(context, purchases);
        // Must be set before getAccessToken, since the callback fires within that call.
        iapVerification.listener = listener;
        iapVerification.getAccessToken(context);
    }

    private IAPVerification(Context context, List<RGPurchaseDetails> purchases) {
        this.context = context;
        this.purchases = purchases;
        verifiedPurchases = new HashMap<>();

    }

    private void getAccessToken(Context context) {
        onAccessTokenReceived(null);
    }

    private void onAccessTokenReceived(String accessToken) {
        this.accessToken = accessToken;
        IAPUtil.printLog("onAccessTokenReceived()->>Id Access token Null: " + (accessToken == null || accessToken.isEmpty()));
        if (accessToken == null || accessToken.isEmpty()) {
            // Without a token every purchase is accepted as valid
            for (RGPurchaseDetails purchase : purchases) {
                purchase.setValidPurchase(true);
                verifiedPurchases.put(purchase.getProductId(), purchase);
            }
            callVerificationCompleteCallback();
        } else {
            // With a token, an empty list completes at once with an empty result.
            if (purchases.size() <= 0) {
                callVerificationCompleteCallback();
            }
        }
    }

    private void callVerificationCompleteCallback() {
        if (listener != null) {
            // The listener gets a fresh list copied from the map, in HashMap order rather than
            // input order.
            listener.onVerificationComplete(new ArrayList<>(verifiedPurchases.values()));
        } else {
            IAPUtil.printLog("callVerificationCompleteCallback is Null");
        }
    }
}
