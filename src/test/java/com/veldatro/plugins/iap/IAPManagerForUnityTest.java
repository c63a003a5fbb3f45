/*
 * Robolectric tests call the static IAPManagerForUnity entry points with a UnityPlayerActivity and
 * read the JSON each operation sends to the Unity object "RGBillingClient". StandInStore supplies
 * the product catalogue, the owned purchases and the outcome of the next purchase flow. The
 * manager's static state is reset before and after every test. Most purchase tests first run
 * query() so product details are loaded, and a purchase with no loaded details reports
 * SERVICE_UNAVAILABLE without a flow. Helpers build products and purchases from the id alone, so
 * tokens ("tok-" + id), order ids and signatures are predictable in assertions. A few tests call
 * listener methods directly, and the private getProrationMode by reflection.
 */
package com.veldatro.plugins.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams.ReplacementMode;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.UnityMessages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The billing entry points Unity calls, answered by the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class IAPManagerForUnityTest {
    /**
     * The Unity object that every billing message here is addressed to; the constants below are
     * the method names it is called with.
     */
    private static final String UNITY_OBJECT = "RGBillingClient";
    /**
     * Sent when a details query finishes, whether it succeeded or failed.
     */
    private static final String SKU_DONE = "OnQuerySKUDetailsNativeCompleteListener";
    /**
     * Used both for completed purchase flows and for purchases refused before a flow.
     */
    private static final String PURCHASE_DONE = "OnPurchaseCompleteNativeListener";
    private static final String CONSUME_DONE = "OnConsumeCompleteNativeListener";

    private Activity activity;

    @Before
    public void setUp() {
        // Clearing statics before the activity is built means the first getInstance call in the
        // test binds to this test's activity.
        resetStatics();
        ShadowLog.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        resetStatics();
    }

    // The singleton keeps the first context forever (a purchase flow needs it to be an Activity), and
    // the product and ownership caches are static: all are cleared so each test starts from nothing.
    private static void resetStatics() {
        StandInStore.reset();
        // A null instance forces the next getInstance to build a new manager around the context it
        // is given.
        ReflectionHelpers.setStaticField(IAPManagerForUnity.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(IAPManagerForUnity.class, "skuDetailsMap")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(RGIAPManager.class, "productDetailsCache")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(RGIAPManager.class, "alreadyOwnedItemsCache")).clear();
    }

    private static ProductDetails inApp(String id) {
        // The price is given twice, as the text "$1.99" and as 1_990_000 micros (1.99 ×
        // 1,000,000); the query test expects both, plus "1.99" without the symbol.
        return new ProductDetails(id, "inapp", id + " title", id + " text",
                new ProductDetails.OneTimePurchaseOfferDetails("$1.99", 1_990_000L, "USD"), null);
    }

    private static ProductDetails subs(String id) {
        // One offer with two phases, a free week and then $4.99 a month; the query test reads
        // freeTrialPeriod "P1W" from the free phase, and price and subscriptionPeriod from the
        // paid one.
        return new ProductDetails(id, "subs", id + " title", id + " text", null,
                List.of(new ProductDetails.SubscriptionOfferDetails("offer-" + id, List.of(
                        new ProductDetails.PricingPhase("Free", 0L, "USD", "P1W"),
                        new ProductDetails.PricingPhase("$4.99", 4_990_000L, "USD", "P1M")))));
    }

    private static Purchase purchase(String id, boolean acknowledged) throws Exception {
        // The acknowledged flag decides the outcome of a flow: false is acknowledged and reported
        // as OK, true is reported as ITEM_ALREADY_OWNED.
        JSONObject json = new JSONObject().put("orderId", "order-" + id).put("packageName", "pkg")
                .put("productIds", new JSONArray().put(id)).put("purchaseToken", "tok-" + id)
                .put("purchaseTime", 1_700_000_000_000L).put("autoRenewing", false).put("acknowledged", acknowledged);
        // The signature "sig-" + id lets the purchase test check that it is passed through to
        // Unity.
        return new Purchase(json.toString(), "sig-" + id);
    }

    private static JSONObject unity(String method) throws Exception {
        String message = UnityMessages.await(UNITY_OBJECT, method);
        assertNotNull("no " + method + " message", message);
        return new JSONObject(message);
    }

    /** The single purchase entry of a purchase message. */
    private static JSONObject onlyPurchase(JSONObject message) throws Exception {
        // purchaseList is a JSON array held as a string inside the message, so it is parsed a
        // second time.
        JSONArray list = new JSONArray(message.getString("purchaseList"));
        assertEquals(1, list.length());
        return list.getJSONObject(0);
    }

    /** Loads the products' details (as Unity does before buying) and drops the query's message. */
    private void query(String json) throws Exception {
        // Awaiting the message before clearing ensures the query has finished and its details are
        // loaded before a purchase call.
        IAPManagerForUnity.querySkuDetails(activity, json);
        unity(SKU_DONE);
        ShadowLog.clear();
    }

    @Test
    public void querySkuDetails_sendsTheFoundProductsToUnity() throws Exception {
        StandInStore.addProduct(inApp("q.coins"));
        StandInStore.addProduct(subs("q.vip"));

        // q.ghost is not in the store, so two products come back; the uppercase "SUBS" still
        // yields q.vip as a subscription.
        IAPManagerForUnity.querySkuDetails(activity, "{\"q.coins\":\"inapp\",\"q.vip\":\"SUBS\",\"q.ghost\":\"inapp\"}");

        JSONObject message = unity(SKU_DONE);
        // Details messages carry the numeric code as text, with the code's name as the message.
        assertEquals("0", message.getString("responseCode"));
        assertEquals("OK", message.getString("responseMessage"));
        JSONArray skus = new JSONArray(message.getString("skuDetails"));
        assertEquals(2, skus.length());
        // The order of the returned products is not relied on; each is found by productId.
        JSONObject coins = null, vip = null;
        for (int i = 0; i < skus.length(); i++) {
            JSONObject sku = skus.getJSONObject(i);
            if (sku.getString("productId").equals("q.coins")) coins = sku;
            if (sku.getString("productId").equals("q.vip")) vip = sku;
        }
        assertNotNull(coins);
        assertEquals("inapp", coins.getString("type"));
        assertEquals("q.coins title", coins.getString("title"));
        assertEquals("q.coins text", coins.getString("description"));
        assertEquals("1.99", coins.getString("price"));
        assertEquals(1_990_000L, coins.getLong("priceAmountMicros"));
        assertEquals("USD", coins.getString("priceCurrencyCode"));
        assertEquals("$1.99", coins.getString("priceWithLocalCurrencySymbol"));
        assertNotNull(vip);
        assertEquals("subs", vip.getString("type"));
        assertEquals("4.99", vip.getString("price"));
        assertEquals("$4.99", vip.getString("priceWithLocalCurrencySymbol"));
        // The trial period comes from the zero-priced phase, the subscription period from the paid
        // phase.
        assertEquals("P1W", vip.getString("freeTrialPeriod"));
        assertEquals("P1M", vip.getString("subscriptionPeriod"));
    }

    // The stand-in answers every query OK, so a failed query is given to the manager's listener
    // directly, with the code RGIAPManager reports when the billing client is not ready.
    @Test
    public void failedSkuQuery_tellsUnityItsOwnMessageNotOk() throws Exception {
        // Null details with BILLING_UNAVAILABLE still produce a message, with the code 3 and its
        // name.
        IAPManagerForUnity.getInstance(activity).onSkuQueryComplete(null, BillingResponseCode.BILLING_UNAVAILABLE);

        JSONObject message = unity(SKU_DONE);
        assertEquals("3", message.getString("responseCode"));
        assertEquals("BILLING_UNAVAILABLE", message.getString("responseMessage"));
    }

    @Test
    public void purchaseItem_buysAcknowledgesAndReportsThePurchase() throws Exception {
        StandInStore.addProduct(inApp("p.gem"));
        query("{\"p.gem\":\"inapp\"}");
        // The next flow returns an unacknowledged purchase, which the manager must acknowledge.
        StandInStore.setNextFlowOutcome(BillingResponseCode.OK, purchase("p.gem", false));

        IAPManagerForUnity.purchaseItem(activity, "p.gem", "inapp");

        JSONObject message = unity(PURCHASE_DONE);
        // Purchase messages carry the code's name, not its number.
        assertEquals("OK", message.getString("responseCode"));
        assertEquals("OK", message.getString("responseMessage"));
        JSONObject bought = onlyPurchase(message);
        assertEquals("p.gem", bought.getString("productId"));
        assertEquals("tok-p.gem", bought.getString("purchaseToken"));
        assertEquals("order-p.gem", bought.getString("orderId"));
        assertEquals("sig-p.gem", bought.getString("signature"));
        assertTrue(bought.getBoolean("isPurchased"));
        // The store's owned list shows the state after the flow and the acknowledgement.
        List<Purchase> owned = StandInStore.ownedPurchases();
        assertEquals(1, owned.size());
        assertTrue("an unacknowledged purchase is acknowledged", owned.get(0).isAcknowledged());
    }

    @Test
    public void purchaseUpdate_sendsAllPurchasesInOneMessage() throws Exception {
        // The update listener is called directly with two acknowledged purchases and OK.
        IAPManagerForUnity.getInstance(activity).onPurchaseUpdated(
                List.of(purchase("m.one", true), purchase("m.two", true)), BillingResponseCode.OK, "m.one");

        assertEquals(2, new JSONArray(unity(PURCHASE_DONE).getString("purchaseList")).length());
        // The pause gives any further send time to arrive, so the count of 1 shows both purchases
        // went out in a single message.
        Thread.sleep(200);
        assertEquals(1, UnityMessages.all().stream().filter(m -> m.startsWith(UNITY_OBJECT + "." + PURCHASE_DONE)).count());
    }

    @Test
    public void purchaseItem_reportsNotPurchased_forUnknownProductAndCancelledFlow() throws Exception {
        // No details were queried for this id, so no flow starts and the entry reports the
        // requested id as not purchased.
        IAPManagerForUnity.purchaseItem(activity, "n.unknown", "inapp");

        JSONObject message = unity(PURCHASE_DONE);
        assertEquals("SERVICE_UNAVAILABLE", message.getString("responseCode"));
        JSONObject entry = onlyPurchase(message);
        assertEquals("n.unknown", entry.getString("productId"));
        assertFalse(entry.getBoolean("isPurchased"));

        StandInStore.addProduct(inApp("n.cape"));
        query("{\"n.cape\":\"inapp\"}");
        IAPManagerForUnity.purchaseItem(activity, "n.cape", "inapp"); // the store's next flow is cancelled

        message = unity(PURCHASE_DONE);
        // The code of the cancelled flow is passed through to Unity.
        assertEquals("USER_CANCELED", message.getString("responseCode"));
        entry = onlyPurchase(message);
        assertEquals("n.cape", entry.getString("productId"));
        assertFalse(entry.getBoolean("isPurchased"));
        // A cancelled flow adds nothing to the owned purchases.
        assertTrue(StandInStore.ownedPurchases().isEmpty());
    }

    @Test
    public void purchaseItem_ofAnOwnedProduct_reportsTheOwnedPurchaseWithoutAFlow() throws Exception {
        StandInStore.addProduct(inApp("o.shield"));
        StandInStore.addOwnedPurchase(purchase("o.shield", true));
        query("{\"o.shield\":\"inapp\"}");
        // The next flow would return a different product, so the single owned purchase at the end
        // shows no flow ran.
        StandInStore.setNextFlowOutcome(BillingResponseCode.OK, purchase("o.other", false));

        IAPManagerForUnity.purchaseItem(activity, "o.shield", "inapp");

        JSONObject message = unity(PURCHASE_DONE);
        assertEquals("ITEM_ALREADY_OWNED", message.getString("responseCode"));
        JSONObject entry = onlyPurchase(message);
        assertEquals("tok-o.shield", entry.getString("purchaseToken"));
        assertTrue(entry.getBoolean("isPurchased"));
        assertEquals("no billing flow was launched", 1, StandInStore.ownedPurchases().size());
    }

    @Test
    public void purchaseItem_whoseFlowReturnsAnAcknowledgedPurchase_reportsItAsOwned() throws Exception {
        StandInStore.addProduct(inApp("a.crown"));
        query("{\"a.crown\":\"inapp\"}");
        // Although the flow itself succeeds, the purchase it returns is already acknowledged.
        StandInStore.setNextFlowOutcome(BillingResponseCode.OK, purchase("a.crown", true));

        IAPManagerForUnity.purchaseItem(activity, "a.crown", "inapp");

        JSONObject message = unity(PURCHASE_DONE);
        // An already acknowledged purchase is reported as owned rather than as a new OK purchase.
        assertEquals("ITEM_ALREADY_OWNED", message.getString("responseCode"));
        JSONObject entry = onlyPurchase(message);
        assertEquals("a.crown", entry.getString("productId"));
        assertTrue(entry.getBoolean("isPurchased"));
    }

    @Test
    public void ownership_restoreFillsWhatIsPurchasedAndListed() throws Exception {
        StandInStore.addProduct(inApp("w.sword"));
        StandInStore.addProduct(subs("w.club"));
        StandInStore.addProduct(inApp("w.shield"));
        StandInStore.addOwnedPurchase(purchase("w.club", true));
        StandInStore.addOwnedPurchase(purchase("w.shield", true));

        IAPManagerForUnity.restoreAlreadyPurchasedItems(activity); // the first billing call, as at game start

        String restored = UnityMessages.await(UNITY_OBJECT, "OnRestoreCompleteNativeListener");
        assertNotNull(restored);
        JSONObject restore = new JSONObject(restored);
        // isError and itemCount are sent as strings, not as a boolean and a number.
        assertEquals("false", restore.getString("isError"));
        assertEquals("2", restore.getString("itemCount")); // in-app and subscription alike
        query("{\"w.sword\":\"inapp\",\"w.club\":\"subs\",\"w.shield\":\"inapp\"}");

        // isItemAlreadyPurchased answers synchronously with a JSON string; an owned item carries
        // its purchase token.
        JSONObject club = new JSONObject(IAPManagerForUnity.isItemAlreadyPurchased(activity, "w.club", "subs"));
        assertTrue(club.getBoolean("isPurchased"));
        assertEquals("tok-w.club", club.getString("purchaseToken"));
        // A listed but unowned product still answers with its id and isPurchased false, not an
        // error.
        JSONObject sword = new JSONObject(IAPManagerForUnity.isItemAlreadyPurchased(activity, "w.sword", "inapp"));
        assertEquals("w.sword", sword.getString("productId"));
        assertFalse(sword.getBoolean("isPurchased"));

        // The returned list is also sent to Unity, as the next assertion compares.
        JSONArray subsOwned = new JSONArray(IAPManagerForUnity.getAlreadyPurchasedItems(activity, "subs"));
        assertEquals(1, subsOwned.length());
        assertEquals("w.club", subsOwned.getJSONObject(0).getString("productId"));
        assertEquals(subsOwned.toString(),
                new JSONArray(UnityMessages.await(UNITY_OBJECT, "OnQueryAlreadyPurchasedItemNativeListener")).toString());
        ShadowLog.clear();
        // The uppercase "INAPP" is accepted; w.sword is not owned and w.club is a subscription, so
        // only w.shield is listed.
        JSONArray inAppOwned = new JSONArray(IAPManagerForUnity.getAlreadyPurchasedItems(activity, "INAPP"));
        assertEquals(1, inAppOwned.length());
        assertEquals("w.shield", inAppOwned.getJSONObject(0).getString("productId"));
    }

    @Test
    public void consumeProduct_consumesAnOwnedPurchase_andRefusesOneNotOwned() throws Exception {
        StandInStore.addProduct(inApp("c.potion"));
        StandInStore.addOwnedPurchase(purchase("c.potion", true));

        IAPManagerForUnity.consumeProduct(activity, "c.potion", "tok-c.potion");

        JSONObject message = unity(CONSUME_DONE);
        // Consume messages use numeric codes as text, and isConsumed is also text.
        assertEquals("0", message.getString("responseCode"));
        assertEquals("OK", message.getString("responseMessage"));
        assertEquals("true", message.getString("isConsumed"));
        JSONObject details = new JSONObject(message.getString("purchaseDetails"));
        assertEquals("c.potion", details.getString("productId"));
        assertEquals("tok-c.potion", details.getString("purchaseToken"));
        // A consumed purchase is removed from the store's owned list.
        assertTrue(StandInStore.ownedPurchases().isEmpty());

        ShadowLog.clear();
        // The same token again now finds nothing owned.
        IAPManagerForUnity.consumeProduct(activity, "c.potion", "tok-c.potion");

        message = unity(CONSUME_DONE);
        // The number 8 is sent with its name, ITEM_NOT_OWNED.
        assertEquals("8", message.getString("responseCode"));
        assertEquals("ITEM_NOT_OWNED", message.getString("responseMessage"));
        assertEquals("false", message.getString("isConsumed"));
    }

    @Test
    public void upgradeOrDowngradeSubscription_buysTheNewOneInPlaceOfTheOwnedOne() throws Exception {
        StandInStore.addProduct(subs("u.silver"));
        StandInStore.addProduct(subs("u.gold"));
        // u.silver is owned before the switch; u.gold is what the next flow returns.
        StandInStore.addOwnedPurchase(purchase("u.silver", true));
        query("{\"u.silver\":\"subs\",\"u.gold\":\"subs\"}");
        StandInStore.setNextFlowOutcome(BillingResponseCode.OK, purchase("u.gold", false));

        // The arguments are the new product, the owned old product and the name of the replacement
        // mode.
        IAPManagerForUnity.upgradeOrDowngradeSubscription(activity, "u.gold", "u.silver", "IMMEDIATE_WITH_TIME_PRORATION");

        JSONObject message = unity(PURCHASE_DONE);
        assertEquals("OK", message.getString("responseCode"));
        JSONObject entry = onlyPurchase(message);
        assertEquals("u.gold", entry.getString("productId"));
        assertTrue(entry.getBoolean("isPurchased"));
    }

    @Test
    public void upgradeOrDowngradeSubscription_refusesUnknownOrUnownedOldSubscription() throws Exception {
        StandInStore.addProduct(subs("r.silver"));
        StandInStore.addProduct(subs("r.gold"));
        query("{\"r.silver\":\"subs\",\"r.gold\":\"subs\"}");
        StandInStore.setNextFlowOutcome(BillingResponseCode.OK, purchase("r.gold", false));

        // r.bronze was never queried, so there are no details for the old subscription and
        // BILLING_UNAVAILABLE is sent.
        IAPManagerForUnity.upgradeOrDowngradeSubscription(activity, "r.gold", "r.bronze", "DEFERRED");
        assertEquals("BILLING_UNAVAILABLE", unity(PURCHASE_DONE).getString("responseCode"));

        ShadowLog.clear();
        // r.silver is listed but not owned, which gives ITEM_NOT_OWNED.
        IAPManagerForUnity.upgradeOrDowngradeSubscription(activity, "r.gold", "r.silver", "DEFERRED");
        assertEquals("ITEM_NOT_OWNED", unity(PURCHASE_DONE).getString("responseCode"));
        // Neither refused call ran the flow that was set up, so nothing became owned.
        assertTrue("no billing flow was launched", StandInStore.ownedPurchases().isEmpty());
    }

    // The stand-in keeps no BillingFlowParams, so the replacement mode is read from the mapping itself.
    @Test
    public void prorationNames_mapToReplacementModes() {
        // The lowercase "deferred" still maps to DEFERRED, and a name not in the list maps to
        // UNKNOWN_REPLACEMENT_MODE.
        Object[][] cases = {
                {"IMMEDIATE_WITH_TIME_PRORATION", ReplacementMode.WITH_TIME_PRORATION},
                {"IMMEDIATE_AND_CHARGE_PRORATED_PRICE", ReplacementMode.CHARGE_PRORATED_PRICE},
                {"IMMEDIATE_WITHOUT_PRORATION", ReplacementMode.WITHOUT_PRORATION},
                {"deferred", ReplacementMode.DEFERRED},
                {"IMMEDIATE_AND_CHARGE_FULL_PRICE", ReplacementMode.CHARGE_FULL_PRICE},
                {"SOMETHING_ELSE", ReplacementMode.UNKNOWN_REPLACEMENT_MODE},
        };
        for (Object[] c : cases) {
            // The private static method is called by reflection with its String parameter; its int
            // result is compared with the ReplacementMode constants.
            int mode = ReflectionHelpers.callStaticMethod(RGIAPManager.class, "getProrationMode",
                    ClassParameter.from(String.class, c[0]));
            // The case array is the failure message, so a failing row shows both the name and the
            // expected mode.
            assertEquals(Arrays.toString(c), c[1], mode);
        }
    }
}
