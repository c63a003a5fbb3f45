package com.veldatro.plugins.iap.verification;

import com.veldatro.plugins.iap.RGPurchaseDetails;

import java.util.List;

/**
 * Receives the purchases that passed verification.
 */
public interface RGPurchaseVerificationListener {
    /**
     * The list may be shorter than the purchases checked; failed ones are left out.
     */
    void onVerificationComplete(List<RGPurchaseDetails> verifiedPurchases);
}
