/*
 * Holds one purchase as plain fields so it can be passed around and turned into JSON with Gson.
 * The Purchase constructor copies the billing library's values once. The flags isValidPurchase and
 * isSignatureValid and purchaseInfo start false or null and are filled later through the setters,
 * so readers should trust them only after verification has run. toString returns the same JSON.
 */
package com.veldatro.plugins.iap;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.veldatro.plugins.iap.verification.ProductPurchaseInfo;

import java.util.List;

public class RGPurchaseDetails {

    private String orderId;
    private String packageName;
    private String productId;
    /**
     * Left package-private, unlike the other fields, so classes in this package can read or set it
     * directly; isPurchased below is the same.
     */
    String purchaseToken;
    private String signature;
    private String originalJson;
    private long purchaseTime;
    private boolean isAutoRenewing;
    private boolean isValidPurchase;
    private boolean isSignatureValid;
    private ProductPurchaseInfo purchaseInfo;
    boolean isPurchased;

    /**
     * Builds a placeholder from a product id alone; every other field keeps its Java default
     * (null, 0 or false).
     */
    public RGPurchaseDetails(String productId) {
        this.productId = productId;
    }

    public RGPurchaseDetails(Purchase purchaseDetails) {
        this.orderId = purchaseDetails.getOrderId();
        this.packageName = purchaseDetails.getPackageName();
        this.purchaseToken = purchaseDetails.getPurchaseToken();
        this.signature = purchaseDetails.getSignature();
        this.originalJson = purchaseDetails.getOriginalJson();
        this.purchaseTime = purchaseDetails.getPurchaseTime();
        this.isAutoRenewing = purchaseDetails.isAutoRenewing();
        // The id comes from RGIAPManager's helper rather than from the private getProductId below.
        this.productId = RGIAPManager.getProductIdFromPurchase(purchaseDetails);
    }

    /**
     * Returns the first non-null, non-empty entry of getProducts, then of getSkus, and "unknown"
     * if the purchase is null or both lists hold nothing usable.
     */
    private String getProductId(Purchase purchase) {
        if (purchase != null) {
            List<String> products = purchase.getProducts();
            for (String product : products) {
                if (product != null && !product.isEmpty()) {
                    return product;
                }
            }
            List<String> skusList = purchase.getSkus();
            for (String sku : skusList) {
                if (sku != null && !sku.isEmpty()) {
                    return sku;
                }
            }
        }
        return "unknown";
    }

    /**
     * Gson writes every non-transient field, the package-private ones included, and by default
     * leaves out fields that are null.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAutoRenewing() {
        return isAutoRenewing;
    }

    public boolean isValidPurchase() {
        return isValidPurchase;
    }

    public boolean isSignatureValid() {
        return isSignatureValid;
    }

    public void setIsSignatureValid(boolean isSignatureValid) {
        this.isSignatureValid = isSignatureValid;
    }

    public void setValidPurchase(boolean validPurchase) {
        isValidPurchase = validPurchase;
    }

    public void setPurchaseInfo(ProductPurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public ProductPurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

}
