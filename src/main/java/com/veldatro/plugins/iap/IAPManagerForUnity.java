/*
 * Forwards billing requests from Unity to an RGIAPManager and sends the results back to Unity as
 * JSON. Each static entry point gets one shared instance through getInstance. That instance builds
 * its RGIAPManager with itself as the BillingUpdatesListener, then passes on product queries,
 * purchases, subscription changes and consumption. Results arrive in the listener callbacks, which
 * wrap data in RGSkuDetails or RGPurchaseDetails. They serialize it with Gson into a string map
 * and post it through UnityController.sendMessageToUnity to the RGBillingClient game object, using
 * a separate method name per operation. The owned-item lookups isItemAlreadyPurchased and
 * getAlreadyPurchasedItems also return their JSON directly to the caller.
 */
package com.veldatro.plugins.iap;

import android.content.Context;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldatro.plugins.utilities.UnityController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IAPManagerForUnity implements BillingUpdatesListener {
    /**
     * The Unity side is reached by these exact strings, so renaming any of them silently stops the
     * matching callback from arriving.
     */
    private static final String GAME_OBJECT_NAME = "RGBillingClient";
    private static final String FUNCTION_NAME_SKU_QUERY_COMPLETE = "OnQuerySKUDetailsNativeCompleteListener";
    private static final String FUNCTION_NAME_PURCHASE_COMPLETE = "OnPurchaseCompleteNativeListener";
    private static final String FUNCTION_NAME_ALREADY_PURCHASE_QUERY_COMPLETE = "OnQueryAlreadyPurchasedItemNativeListener";
    private static final String FUNCTION_NAME_RESTORE_COMPLETE_NATIVE_LISTENER = "OnRestoreCompleteNativeListener";
    private static final String FUNCTION_NAME_CONSUME_COMPLETE = "OnConsumeCompleteNativeListener";

    private RGIAPManager iapManager;
    private static IAPManagerForUnity instance;
    /**
     * Product details accumulate here keyed by product id across every query; this class only adds
     * to the map and never clears it.
     */
    private static HashMap<String,RGSkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * The context matters only on the first call, when the instance is created; later calls ignore
     * whatever context they pass.
     */
    public static IAPManagerForUnity getInstance(Context context){
        //in case of if it all ready instantiated previously, use previous instance to avoid multiple instances,which may cause of problems
        if(instance == null) {
            instance = new IAPManagerForUnity();
            // The manager is created after the instance exists because it needs that instance as
            // its listener.
            instance.iapManager = new RGIAPManager(context,instance);
        }
       return instance;
    }




    /**************************************************************************************************************/
    //NATIVE  METHODS REGISTERED TO UNITY STARTS HERE
    /**
     * This will check SKU Details from playstore for provided json skuType is in Gson format
     * format eg.{"com.product1":"subs","com.product2":"inapp", "com.product3":"inapp"}
     *
     * */
    public static void querySkuDetails(Context context, String skuTypeJson_dictionaryInGson){
        IAPUtil.printLog("querySkuDetailsSubscriptions()->>Received Json: "+skuTypeJson_dictionaryInGson);
        Gson gson = new Gson();
        Type dictionaryType = new TypeToken<HashMap<String,String>>() {}.getType();
        // For {"com.product1":"subs","com.product2":"inapp"} the loop below yields subsIds
        // [com.product1] and inAppIds [com.product2].
        HashMap<String,String> updateList = gson.fromJson(skuTypeJson_dictionaryInGson,dictionaryType);
        List<String> subsIds = new ArrayList<>();
        List<String> inAppIds = new ArrayList<>();

        for(String itemKey:updateList.keySet()){
            // Only a value of "subs", in any letter case, marks a subscription; every other value,
            // including a misspelling, is treated as in-app.
            if(updateList.get(itemKey).equalsIgnoreCase("subs"))
                subsIds.add(itemKey);
            else inAppIds.add(itemKey);
        }
        // The in-app list goes first and the subscription list second; swapping them would query
        // each id as the wrong type.
        getInstance(context).iapManager.querySKUDetails(inAppIds,subsIds);
    }

    /**
     * Upgrades or downgrades a subscription using the given proration mode.
     * newProduct is the product which to upgrade to/or downgrade to
     * oldProduct is the product which to upgrade from/or downgrade from
     *
     * */
    public static void upgradeOrDowngradeSubscription(final Context context, String newProduct,String oldProduct,String prorationActionName){
        IAPUtil.printLog("upgradeOrDowngradeSubscription()->>New: "+newProduct+", Old: "+oldProduct+", Proration: "+prorationActionName);
        getInstance(context).iapManager.upgradeOrDowngradeSubscription(newProduct, oldProduct,prorationActionName);

    }

    /**
     * Starts the purchase of an item. If the item's SKU details are not known, a failed
     * purchase response is sent to OnPurchaseCompleteNativeListener right away.
     * */
    public static void purchaseItem(final Context context, final String itemToPurchase, String skuType){
        IAPUtil.printLog("purchaseItem()->>Received Data: ProductId"+itemToPurchase+", SKUType: "+skuType);

        // The lookup goes by product id alone, since skuType is only logged.
        if(getInstance(context).iapManager.getSku(itemToPurchase)!=null) {
            getInstance(context).iapManager.purchaseIAP(itemToPurchase);
        }
        else {

            // An unknown product is reported as SERVICE_UNAVAILABLE, and Unity gets a single
            // not-purchased entry for the requested id.
            onPurchaseCompleteResponse(null, BillingResponseCode.SERVICE_UNAVAILABLE,itemToPurchase );
        }
    }

    /*
     * This method will send a response whether the requested item is already owned or not
     *
     * */
    public static String isItemAlreadyPurchased(Context context, String itemToCheck, String skuType){
        // skuType only affects this log line; any value other than INAPP is logged as subs.
        IAPUtil.printLog("isItemAlreadyPurchased()->>Checking For: "+itemToCheck+", SKUType: "+(skuType.equalsIgnoreCase("INAPP") ? "inapp" : "subs"));
        // This is a static lookup that never calls getInstance, so the context parameter goes
        // unused here.
        Purchase purchase = RGIAPManager.isItemAlreadyOwned(itemToCheck);
        RGPurchaseDetails rgDetails;
        if(purchase != null){
            rgDetails = new RGPurchaseDetails(purchase);
        }
        else {
            // When the item is not owned, the reply is built from the id alone, so Unity still
            // gets an entry for the item it asked about.
            rgDetails = new RGPurchaseDetails(itemToCheck);
        }
        rgDetails.isPurchased = purchase != null;//if purchase is NULL, it will be false else it will file as owned item

        String res = new Gson().toJson(rgDetails);
        return res == null ? "" : res;
    }

    /*
     * This method will send a callback with the items purchased by the user
     * the return(callback) type will be list of purchased items in Json Gson format
     * */
    public static String getAlreadyPurchasedItems(Context context,String skuType){
        // Anything other than INAPP, in any letter case, queries subscriptions.
        String type = skuType.equalsIgnoreCase("INAPP") ? "inapp" : "subs";
        List<Purchase> items = RGIAPManager.getAlreadyOwnedItems(getInstance(context).iapManager,type.toLowerCase());
        List<RGPurchaseDetails> details = new ArrayList<>();

        for(Purchase p : items) {
            details.add(new RGPurchaseDetails(p));
        }
        String res = new Gson().toJson(details, new TypeToken<List<RGPurchaseDetails>>(){}.getType());
        IAPUtil.printLog("getAlreadyPurchasedItems()->>DataSendToUnity: " + res);
        // The same JSON is both sent to Unity and returned, so the caller can use either path.
        UnityController.sendMessageToUnity(GAME_OBJECT_NAME,FUNCTION_NAME_ALREADY_PURCHASE_QUERY_COMPLETE,res);
        return res;
    }

    /*
     * Queries all owned items asynchronously and, when done, sends the item count
     * to OnRestoreCompleteNativeListener.
     * */
    public static void restoreAlreadyPurchasedItems(Context context){
        IAPUtil.printLog("restoreAlreadyPurchasedItems()->>Start");
        // The count is reported from the callback, not from this method, which returns before the
        // query finishes.
        RGIAPManager.getAlreadyOwnedItemsAsync(getInstance(context).iapManager, new AlreadyOwnedItemsQueryListener() {
            @Override
            public void onComplete(List<Purchase> purchases) {
                int totalItem = 0;
                // A null list counts as zero items; isError is always "false" here, giving for
                // example {"isError":"false","itemCount":"3"}.
                if(purchases!= null) totalItem = purchases.size();
                IAPUtil.printLog("restoreAlreadyPurchasedItems()->>Completed, totalItems:"+totalItem);
                HashMap<String,String> map = new HashMap<>();
                map.put("isError", String.valueOf(false));
                map.put("itemCount", String.valueOf(totalItem));
                String res = new Gson().toJson(map, new TypeToken<HashMap<String, String>>(){}.getType());
                IAPUtil.printLog("restoreAlreadyPurchasedItems()->>DataSendToUnity: " + res);
                UnityController.sendMessageToUnity(GAME_OBJECT_NAME, FUNCTION_NAME_RESTORE_COMPLETE_NATIVE_LISTENER,res);
            }
        });
    }

    /**
     * we will send a call back to  OnConsumeCompleteNativeListener, when process is done,
     * */
    public static void consumeProduct(Context context, String productId,String purchaseToken){
        IAPUtil.printLog("consumeProduct()->>Received Data: ProductId"+productId+", PurchaseToken: "+(purchaseToken == null ? "Null" : "Not Null"));
        // The outcome reaches Unity through onConsumeComplete.
        getInstance(context).iapManager.consumeItem(productId,purchaseToken);
    }


    //*************************************************************************************
    //CALLBACK STARTS HERE
    @Override
    public void onSkuQueryComplete(List<ProductDetails> skuDetailsList, int responseCode) {
        IAPUtil.printLog("onSkuQueryComplete()->>Item Count="+(skuDetailsList != null ? skuDetailsList.size() : "Null")+", ResponseCode: "+RGIAPManager.parseBillingResponse(responseCode));
        if(skuDetailsList!=null) {
            // A product id seen again replaces its earlier entry rather than adding a duplicate.
            for (ProductDetails details : skuDetailsList) skuDetailsMap.put(details.getProductId(), new RGSkuDetails(details));
        }

        Gson gson = new Gson();
        // All accumulated details are sent, not only this response's, so a failed query with a
        // null list still reports products from earlier queries.
        String res = gson.toJson(skuDetailsMap.values(),new TypeToken<List<RGSkuDetails>>(){}.getType());
        HashMap<String,String> call  = new HashMap<>();
        // Here responseCode is the numeric code, while responseMessage is its parsed text;
        // skuDetails is itself a JSON string nested inside the outer map.
        call.put("responseCode", String.valueOf(responseCode));
        call.put("responseMessage", RGIAPManager.parseBillingResponse(responseCode));
        call.put("skuDetails",res);
        String dataToUnity = gson.toJson(call,new TypeToken<HashMap<String,String>>(){}.getType());
        IAPUtil.printLog("onSkuQueryComplete()->>DataSendToUnity: "+dataToUnity);
        UnityController.sendMessageToUnity(GAME_OBJECT_NAME,FUNCTION_NAME_SKU_QUERY_COMPLETE,dataToUnity );
    }

    @Override
    public void onQueryAlreadyOwnedItemComplete(List<Purchase> purchasedItems, int responseCode) {


    }

    /**
     * we will send a call back to  OnPurchaseCompleteNativeListener, when process is done,
     * */
    @Override
    public void onPurchaseUpdated(List<Purchase> purchasedItems, int responseCode,String currentPurchaseItem) {
        // Direct failures from purchaseItem and billing updates share one builder, so Unity sees
        // the same format for both.
        onPurchaseCompleteResponse(purchasedItems,responseCode,currentPurchaseItem);
    }


    //CALLBACK ENDS HERE
    //*************************************************************************************
    /**
     * Sends the purchase result to Unity; if no purchase came back, a not-purchased entry
     * for the requested product is sent instead.
     * */
    private static void onPurchaseCompleteResponse(List<Purchase> purchasedItems, int responseCode,String productIdPurchased){
        IAPUtil.printLog("onPurchaseComplete: Calling callback, ResponseCode: "+RGIAPManager.parseBillingResponse(responseCode));
        List<RGPurchaseDetails> parsed = new ArrayList<>();
        boolean gotItem = false;
        // Purchases are accepted only with OK or ITEM_ALREADY_OWNED, and null entries are skipped,
        // so a list of only nulls counts as no purchase.
        if(purchasedItems != null && (responseCode ==BillingResponseCode.OK|| responseCode == BillingResponseCode.ITEM_ALREADY_OWNED)) {
            for (Purchase p : purchasedItems) {
                if (p == null) continue;
                RGPurchaseDetails details = new RGPurchaseDetails(p);
                details.isPurchased = true;
                parsed.add(details);
                gotItem=true;
            }
        }
        // For example, USER_CANCELED with a non-empty list still falls through here and yields one
        // entry for the requested id with isPurchased false.
        if(!gotItem){
            // A null id becomes an empty string, so the details object always gets a string.
            if(productIdPurchased==null) productIdPurchased="";
            IAPUtil.printLog("onPurchaseCompleteResponse()->>purchases are null");
            RGPurchaseDetails details = new RGPurchaseDetails(productIdPurchased);
            details.isPurchased = false;
            parsed.add(details);
        }
        sendPurchaseCompleteDataToUnity(parsed,responseCode);

    }

    private static void sendPurchaseCompleteDataToUnity(List<RGPurchaseDetails> details,int responseCode){
        Gson gson = new Gson();
        String res = null;
        if(details != null) res = gson.toJson(details,new TypeToken<List<RGPurchaseDetails>>(){}.getType());
        HashMap<String,String> call  = new HashMap<>();
        // Unlike the other callbacks, responseCode here carries the parsed text rather than the
        // number, so both fields hold the same value.
        call.put("responseCode", RGIAPManager.parseBillingResponse(responseCode));
        call.put("responseMessage", RGIAPManager.parseBillingResponse(responseCode));
        call.put("purchaseList",res == null ? "" : res);
        String dataToUnity = gson.toJson(call,new TypeToken<HashMap<String,String>>(){}.getType());
        IAPUtil.printLog("onVerificationComplete()->>DataSendToUnity: "+dataToUnity);
        UnityController.sendMessageToUnity(GAME_OBJECT_NAME,FUNCTION_NAME_PURCHASE_COMPLETE,dataToUnity);

    }

    @Override
    public void onConsumeComplete(String purchaseItem, String token, int responseCode) {
        // The reply is rebuilt from the id and token alone, not from a stored purchase.
        RGPurchaseDetails details = new RGPurchaseDetails(purchaseItem);
        details.purchaseToken = token;
        HashMap<String,String> map = new HashMap<>();
        map.put("responseCode", String.valueOf(responseCode));
        map.put("responseMessage", RGIAPManager.parseBillingResponse(responseCode));
        // purchaseDetails is nested as a JSON string, so Unity has to parse it a second time.
        map.put("purchaseDetails", details.toJsonString());
        // Only a successful response marks the item as consumed.
        map.put("isConsumed",responseCode == BillingResponseCode.OK ? "true" : "false");
        String res = new Gson().toJson(map,new TypeToken<HashMap<String,String>>(){}.getType());
        IAPUtil.printLog("onConsumeComplete()->>DataSendToUnity: "+res);
        UnityController.sendMessageToUnity(GAME_OBJECT_NAME,FUNCTION_NAME_CONSUME_COMPLETE,res);
    }

    @Override
    public void onPurchaseHistoryResponse(List<Purchase> history, int responseCode) {

    }
}
