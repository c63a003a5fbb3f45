package com.veldatro.plugins.iap.verification;

/**
 * Verification details of a purchase, held by RGPurchaseDetails.
 */
public class ProductPurchaseInfo {
}
