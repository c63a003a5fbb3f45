package com.veldatro.plugins.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

public final class RGIAPManager implements PurchasesUpdatedListener {
		/**
		 * These local codes sit next to the library's response codes in parseBillingResponse. Java
		 * requires distinct case labels there, so they cannot equal any library code listed in
		 * that switch.
		 */
		private static final int RESPONSE_SKU_LIST_EMPTY = -2000;
		private static final int RESPONSE_BILLING_NOT_INITIALIZE = -2001;

		private final Context context;
		private final BillingUpdatesListener billingUpdatesListener;
		private final BillingClient billingClient;

		private boolean isServiceConnected = false;
		/**
		 * Shared by all instances and keyed by product ID. A later query for the same ID replaces
		 * the entry. getSkuType and getSku read it, so products must be queried here before they
		 * can be bought or typed.
		 */
		private static HashMap<String, ProductDetails> productDetailsCache = new HashMap<>(); // Store ProductDetails for all the queried items

		/**
		 * Keyed by the first non-empty product ID of each purchase. A purchase that covers several
		 * products is stored once, under that first ID.
		 */
		private static final Hashtable<String, Purchase> alreadyOwnedItemsCache = new Hashtable<String, Purchase>(); // To store the already owned Items, manage by billing lib.
		private String productIdPurchaseInProgress; // To track purchase flow in progress

		/**
		 * Constructor - Initializes the instance variables
		 */
		RGIAPManager(final Context context, final BillingUpdatesListener billingUpdatesListener) {
				IAPUtil.printLog("Initializing RGIAPManager");

				this.context = context;
				this.billingUpdatesListener = billingUpdatesListener;

				billingClient = BillingClient.newBuilder(context)
								.setListener(this)
								.enablePendingPurchases()
								.build();
		}

		/*
            ::    Purchase Methods   ::
            ==========================
        */

		/**
		 * Called by the billing library when the purchase flow resolves.
		 */
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				IAPUtil.printLog("onPurchasesUpdated, Response Code:" + ((billingClient != null) ? parseBillingResponse(billingResult.getResponseCode()) : "Null"));
				IAPUtil.printLog("onPurchasesUpdated, productIdPurchaseInProgress: " + productIdPurchaseInProgress + ", PurchasesAreNull: " + (purchases == null));

				// The purchases passed in are not read. Ownership of the product in progress is
				// queried again, and the owned purchase is reported either at once, when it is
				// already acknowledged, or from the acknowledge callback with that call's result
				// code.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
						try {
								isItemAlreadyOwned(productIdPurchaseInProgress, purchasedItem -> {
										if (acknowledgePurchase(purchasedItem, true))
												callPurchaseCompleteListener(Collections.singletonList(purchasedItem), BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
								});

						} catch (Exception e) {
								e.printStackTrace();
								callPurchaseCompleteListener(null, billingResult.getResponseCode());
						}

				} else
						callPurchaseCompleteListener(null, billingResult.getResponseCode());
		}

		/*
            ::    SKU or Product Methods   ::
            ===============================
        */

		/**
		 * Starts the BillingService connection and executes the runnable in argument once setup has finished.
		 *
		 * @param executeOnSuccess - Runnable - executed after setup
		 */
		private void startServiceConnection(final Runnable executeOnSuccess) {
				billingClient.startConnection(new BillingClientStateListener() {
						@Override
						public void onBillingSetupFinished(BillingResult billingResult) {
								// This runs the request whatever the response code is. Each
								// request therefore checks billingClient.isReady() itself and
								// reports BILLING_UNAVAILABLE or RESPONSE_BILLING_NOT_INITIALIZE
								// when setup failed.
								IAPUtil.printLog("onBillingSetupFinished" + ", ResultCode: " + billingResult.getResponseCode());

								if (executeOnSuccess != null)
										executeOnSuccess.run();
						}

						@Override
						public void onBillingServiceDisconnected() {
								isServiceConnected = false;
						}
				});
		}

		/**
		 * Executes the runnable in argument after checking whether the service is connected or not.
		 * If connection is already established, runnable is executed otherwise the service is connected first and runnable is executed.
		 *
		 * @param serviceRequest - Runnable to be executed
		 */
		private void executeServiceRequest(Runnable serviceRequest) {
				if (isServiceConnected)
						serviceRequest.run();
				else
						startServiceConnection(serviceRequest);
		}

		/**
		 * Query description of items(Products) already added to the Play Store.
		 * <p>
		 * This method call is async, Once the SKU Query is completed, the Responsible callback will be called.
		 *
		 * @param iapItemList  - IAP items(Products) to be queried in string ArrayList
		 * @param subsItemList - subscription items(Products) to be queried in string ArrayList
		 */
		void querySKUDetails(List<String> iapItemList, List<String> subsItemList) {
				executeServiceRequest(() -> {
						if (billingClient.isReady()) {
								IAPUtil.printLog("querySKUDetails, Querying items: IAP Items Size: " + iapItemList.size());

								// Building Query for SKU Details for IAP items
								ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();

								for (String id : iapItemList) {
										productList.add(QueryProductDetailsParams.Product.newBuilder()
														.setProductId(id)
														.setProductType(BillingClient.ProductType.INAPP)
														.build());
								}

								QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

								// Query Product Details for IAP items
								billingClient.queryProductDetailsAsync(params, (billingResultInApp, productsListInApp) -> {
										if (subsItemList != null && !subsItemList.isEmpty()) { // Building another Query for SKU Details for Subscription items
												ArrayList<QueryProductDetailsParams.Product> subProductList = new ArrayList<>();

												for (String id : subsItemList) {
														subProductList.add(QueryProductDetailsParams.Product.newBuilder()
																		.setProductId(id)
																		.setProductType(BillingClient.ProductType.SUBS)
																		.build());
												}

												QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(subProductList).build();

												// Query Product Details for Subs
												billingClient.queryProductDetailsAsync(productDetailsParams, (billingResultSubs, productsListSubs) -> {
														productsListInApp.addAll(productsListSubs);

														updateProductDetailsInCache(productsListInApp);
														CallSKUQueryCompleteCallback(billingResultInApp);
												});
										} else {
												updateProductDetailsInCache(productsListInApp);
												CallSKUQueryCompleteCallback(billingResultInApp);
										}
								});
						} else if (billingUpdatesListener != null) CallSKUQueryCompleteCallback(null);
				});
		}

		private void CallSKUQueryCompleteCallback(BillingResult billingResult) {
				// A null result means the client was not ready, and it is reported as
				// BILLING_UNAVAILABLE.
				if (billingResult != null) //Billing result is null when the billing client is not ready.
						IAPUtil.printLog("querySKUDetails, onSkuDetailsResponse, Response Code:" + parseBillingResponse(billingResult.getResponseCode()));

				if (billingUpdatesListener != null)
						billingUpdatesListener.onSkuQueryComplete(
										(productDetailsCache != null) ? new ArrayList<>(productDetailsCache.values()) : null
										, billingResult != null ? billingResult.getResponseCode() : BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
				else
						IAPUtil.printLog("querySKUDetails, listener is null");
		}

		/**
		 * Via the callback, returns an ArrayList of all items that a user currently owns. i.e. Items that were previously purchased and not refunded.
		 *
		 * @param skuType         - Type of in-app product Queried
		 * @param callbackHandler - Implementation of Completion Handler
		 */
		public void getAlreadyOwnedItems(String skuType, AlreadyOwnedItemsQueryListener callbackHandler) {
				executeServiceRequest(() -> {
						try {
								if (billingClient != null && billingClient.isReady()) {
										QueryPurchasesParams.Builder queryParams = QueryPurchasesParams.newBuilder().setProductType(skuType);
										billingClient.queryPurchasesAsync(queryParams.build(), (billingResult, purchases) -> {
												updateAlreadyPurchasedItemsCache(purchases);
												callbackHandler.onComplete(purchases);
										});

								} else {
										IAPUtil.printLog("getAlreadyOwnedItem, billing is not ready");
										callbackHandler.onComplete(null);
								}

						} catch (Exception e) {
								e.printStackTrace();
								callbackHandler.onComplete(null);
						}
				});
		}

		/**
		 * The in-app query runs first and the subscription query runs inside its callback. A null
		 * from either is treated as empty, so the combined list passed on is never null.
		 */
		public void getAlreadyOwnedItems(AlreadyOwnedItemsQueryListener callbackHandler) {
				getAlreadyOwnedItems(BillingClient.ProductType.INAPP, new AlreadyOwnedItemsQueryListener() {
						@Override
						public void onComplete(List<Purchase> purchasedItems) {
								getAlreadyOwnedItems(BillingClient.ProductType.SUBS, subsItems -> {
										List<Purchase> allItems = new ArrayList<>();
										if (purchasedItems != null) allItems.addAll(purchasedItems);
										if (subsItems != null) allItems.addAll(subsItems);
										callbackHandler.onComplete(allItems);
								});
						}
				});
		}

		private void updateAlreadyPurchasedItemsCache(List<Purchase> ownedList) { //Cache the already owned items by product ID
				if (ownedList == null)
						return;

				for (Purchase purchase : ownedList) {
						String productId = getProductIdFromPurchase(purchase);
						alreadyOwnedItemsCache.put(productId, purchase);
						IAPUtil.printLog("updateAlreadyPurchasedItemsCache->AddingItem:" + productId);
				}
		}

		static Purchase isItemAlreadyOwned(final String productID) {
				// The answer reflects only the last purchases query that filled the cache.
				return alreadyOwnedItemsCache.containsKey(productID) ? alreadyOwnedItemsCache.get(productID) : null;
		}

		/**
		 * Queries the purchases of the product's type, updates the owned items cache and hands the listener
		 * the product's purchase, or null when it is not owned.
		 */
		private void isItemAlreadyOwned(final String productId, final Consumer<Purchase> listener) {
				executeServiceRequest(() -> {
						// The product type comes from the product details cache. An uncached
						// product gets "UNKNOWN" here.
						QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder().setProductType(getSkuType(productId)).build();
						billingClient.queryPurchasesAsync(queryParams, (billingResult, purchases) -> {
								updateAlreadyPurchasedItemsCache(purchases);
								listener.accept(getPurchasedItem(purchases, productId));
						});
				});
		}

		/**
		 * Unlike the synchronous variant, a null instance is answered with null instead of
		 * throwing.
		 */
		static void getAlreadyOwnedItemsAsync(final RGIAPManager instance, final AlreadyOwnedItemsQueryListener alreadyOwnedItemsListener) {
				if (instance != null)
						instance.getAlreadyOwnedItems(alreadyOwnedItemsListener);
				else
						alreadyOwnedItemsListener.onComplete(null);
		}

		/**
		 * This reads only the cached purchases and makes no query. Each product's type comes from
		 * the product details cache, so purchases of uncached products never match.
		 */
		private List<Purchase> getAlreadyOwnedItemsSync(String skuType) {
				HashSet<Purchase> alreadyOwned = new HashSet<>();
				for (Purchase purchase : alreadyOwnedItemsCache.values()) {
						for (String productId : purchase.getProducts()) {
								// A purchase whose products all share the type is added once, not
								// once per product.
								if (getSkuType(productId).equalsIgnoreCase(skuType)) // A set keeps each purchase only once
										alreadyOwned.add(purchase);
						}
				}
				return new ArrayList<>(alreadyOwned);
		}

		/**
		 * instance must not be null.
		 */
		static List<Purchase> getAlreadyOwnedItems(final RGIAPManager instance, String skuType) {
				return instance.getAlreadyOwnedItemsSync(skuType);
		}

		/**
		 * Search in already purchased item list and returns purchase object of the matched product in
		 * search list or returns null
		 */
		private static Purchase getPurchasedItem(List<Purchase> purchases, String productIdToSearch) {
				if (purchases != null) {
						for (Purchase purchase : purchases) {
								if (purchase == null) continue;

								for (String id : purchase.getProducts()) {
										// The match ignores case, so "Gold_Pack" finds a purchase
										// of "gold_pack".
										if (id.equalsIgnoreCase(productIdToSearch))
												return purchase;
								}
						}
				}
				return null;
		}

		/**
		 * To replace an existing subscription with another one, Use this method with:
		 * oldProductID: The Id of Subscription which need to be upgraded or downgraded.
		 * newProductID: The Id of Subscription upgrade or downgrade to.
		 * prorationMode: Proration mode can be one of following values.
		 * --> IMMEDIATE_WITH_TIME_PRORATION
		 * --> IMMEDIATE_AND_CHARGE_PRORATED_PRICE
		 * --> IMMEDIATE_WITHOUT_PRORATION
		 * --> DEFERRED
		 * --> IMMEDIATE_AND_CHARGE_FULL_PRICE
		 */
		public void upgradeOrDowngradeSubscription(final String newProductID, final String oldProductID, final String requestedProrationMode) {
				IAPUtil.printLog("upgradeOrDowngradeSubscription()->>New: " + newProductID + ", Old: " + oldProductID + ", Proration: " + requestedProrationMode);

				// Both products must be in the product details cache. The old one must also come
				// back from a fresh purchases query before the flow starts.
				ProductDetails productDetailsForOldSKU = getSku(oldProductID); // Get Product detail for old product
				ProductDetails productDetailsForNewSKU = getSku(newProductID); // Get Product detail for new Product which user is upgrading to.

				if (productDetailsForNewSKU == null)
						IAPUtil.printLog("upgradeOrDowngradeSubscription->>SKUDetails not found  " + newProductID);

				if (productDetailsForOldSKU == null || productDetailsForNewSKU == null) {
						IAPUtil.printLog("upgradeOrDowngradeSubscription->>skuDetails not found for " + oldProductID + "or " + newProductID);
						callPurchaseCompleteListener(null, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);

				} else {
						isItemAlreadyOwned(oldProductID, purchase -> {
								if (purchase != null) {

										BillingFlowParams.SubscriptionUpdateParams.Builder updateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
										updateParamsBuilder.setOldPurchaseToken(purchase.getPurchaseToken());

										updateParamsBuilder.setSubscriptionReplacementMode(getProrationMode(requestedProrationMode));

										BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
										BillingFlowParams.ProductDetailsParams.Builder productDetailBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetailsForNewSKU);

										List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetailsForNewSKU.getSubscriptionOfferDetails();
										// The first subscription offer of the new product is used.
										// If there are no offer details this throws, and an empty
										// offer list throws too.
										productDetailBuilder.setOfferToken(Objects.requireNonNull(offerDetails).get(0).getOfferToken());


										// purchaseIAP checks ownership of the new product as well.
										// If it is already owned, ITEM_ALREADY_OWNED is reported
										// and no flow is launched.
										purchaseIAP(flowBuilder
														.setProductDetailsParamsList(List.of(productDetailBuilder.build()))
														.setSubscriptionUpdateParams(updateParamsBuilder.build())
														.build()
														, newProductID);
								} else {
										IAPUtil.printLog("upgradeOrDowngradeSubscription->>product is not purchased before " + oldProductID);
										callPurchaseCompleteListener(null, BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
								}
						});
				}
		}

		/**
		 * Matching ignores case, so "deferred" maps to DEFERRED. The "IMMEDIATE_" prefix of the
		 * accepted names is dropped in the ReplacementMode constants. A null mode throws.
		 */
		private static int getProrationMode(String mode) {
				// Unrecognized modes map to UNKNOWN_REPLACEMENT_MODE
				switch (mode.toUpperCase()) {
						case "IMMEDIATE_WITH_TIME_PRORATION":
								return BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION;
						case "IMMEDIATE_AND_CHARGE_PRORATED_PRICE":
								return BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE;
						case "IMMEDIATE_WITHOUT_PRORATION":
								return BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION;
						case "DEFERRED":
								return BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED;
						case "IMMEDIATE_AND_CHARGE_FULL_PRICE":
								return BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE;
						default:
								return BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.UNKNOWN_REPLACEMENT_MODE;
				}
		}

		/**
		 * Fetches the purchases of subscription items and passes them to the listener.
		 *
		 * @param skuType - A string to represent the SKU type; currently not used, subscription ("subs") purchases are always queried
		 */
		public void getPurchaseHistory(String skuType) {
				executeServiceRequest(() -> {
						if (billingClient.isReady()) {
								// Subscription purchases are queried whatever skuType holds.
								QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();

								billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchasesList) -> {

										if (billingUpdatesListener != null)
												billingUpdatesListener.onPurchaseHistoryResponse(purchasesList, billingResult.getResponseCode());
								});

						} else
								billingUpdatesListener.onPurchaseHistoryResponse(null, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
				});
		}

		void purchaseIAP(final String productID) {
				ProductDetails productDetail = getSku(productID);

				if (productDetail != null) {
						BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetail);

						// Subscriptions need an offer token, and the first offer is used. In-app
						// products are launched without one.
						if (getSkuType(productID).equalsIgnoreCase(BillingClient.ProductType.SUBS)) { // The first subscription offer is used
								List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetail.getSubscriptionOfferDetails();
								paramsBuilder.setOfferToken(Objects.requireNonNull(offerDetails).get(0).getOfferToken());
						}
						purchaseIAP(BillingFlowParams.newBuilder().setProductDetailsParamsList(List.of(paramsBuilder.build())).build(), productID);

				} else {
						// Products missing from the cache, including ones never queried, are
						// reported as BILLING_UNAVAILABLE.
						callPurchaseCompleteListener(null, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
				}
		}

		/**
		 * Initiate Purchase Flow
		 * <p>
		 * If the product is already owned, the listener is informed right away; otherwise the billing flow is launched
		 * and the result is delivered through onPurchasesUpdated.
		 *
		 * @param billingParams - Parameter to execute the purchase flow
		 * @param productID     - productId of the item being purchased
		 */
		void purchaseIAP(final BillingFlowParams billingParams, final String productID) {
				// This must be set before any async work starts. callPurchaseCompleteListener
				// reads it and then resets it to null, so each report carries the product of the
				// flow that was started last.
				productIdPurchaseInProgress = productID;

				executeServiceRequest(() -> {
						if (billingClient.isReady()) {
								isItemAlreadyOwned(productID, purchase -> { // Checking if requested product is already purchased.
										if (purchase != null)
												callPurchaseCompleteListener(Collections.singletonList(purchase), BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
										else {
												// context must be an Activity here or the cast
												// throws. An OK result reports nothing now; the
												// outcome arrives later through onPurchasesUpdated.
												BillingResult billingResult = billingClient.launchBillingFlow((Activity) context, billingParams);

												IAPUtil.printLog("purchaseItem, Billing Flow Response Code:" + parseBillingResponse(billingResult.getResponseCode()));
												if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
														String skuType = getSkuType(productID);

														// The billing flow itself found the product owned,
														// so every owned purchase of the product's type is
														// reported with the library's response code.
														queryAlreadyOwnedItems(skuType); 		// Report the owned purchases of this type to the listener
												} else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && billingUpdatesListener != null) {
														callPurchaseCompleteListener(null, billingResult.getResponseCode());
												}
										}
								});
						} else if (billingUpdatesListener != null) {
								callPurchaseCompleteListener(null, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
						}
				});
		}

		private void queryAlreadyOwnedItems(String skuType) {
				if (billingClient != null && billingClient.isReady()) {
						try {
								QueryPurchasesParams.Builder queryParams = QueryPurchasesParams.newBuilder().setProductType(skuType);
								billingClient.queryPurchasesAsync(queryParams.build(), (billingResult, purchases) ->
												callPurchaseCompleteListener(purchases, billingResult.getResponseCode()));
						} catch (Exception e) {
								e.printStackTrace();
						}
				} else if (billingUpdatesListener != null)
						callPurchaseCompleteListener(null, RESPONSE_BILLING_NOT_INITIALIZE);
		}

		/**
		 * Consuming purchased item / products
		 * Depending on whether a product is consumable or stays with the user for indefinite time, Product need to be consumed for further purchase by the same User account.
		 * <p>
		 * productId is not actually needed for propagating the response back to the client application
		 * But for any verbose purpose it can added. To track on client end.
		 *
		 * @param productId       productId of the item / product which needs to be consumed
		 * @param purchaseToken   purchaseToken of purchase, fetched from purchase history
		 */
		void consumeItem(String productId, String purchaseToken) {
				executeServiceRequest(() -> {
						if (billingClient.isReady()) {
								ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
								// The token from the callback is passed on, not the one that was
								// requested.
								billingClient.consumeAsync(consumeParams, (billingResult, token) -> {
										IAPUtil.printLog("onConsumeResponse, Result Code:" + parseBillingResponse(billingResult.getResponseCode()));
										if (billingUpdatesListener != null)
												billingUpdatesListener.onConsumeComplete(productId, token, billingResult.getResponseCode());
								});
						} else
								billingUpdatesListener.onConsumeComplete(productId, purchaseToken, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
				});
		}

		/**
		 * For the purchases that use BillingClient, your app must acknowledge the purchase.
		 * <p>
		 * A null Purchase is allowed as parameter, in order to accommodate idiomatic way of checking already owned list.
		 *
		 * @param purchase - Purchase object to be acknowledged
		 * @return - true, if purchase is already acknowledged, otherwise false.
		 */
		private boolean acknowledgePurchase(final Purchase purchase, final boolean callListenerOnCompletion) {
				if (purchase != null) {
						if (purchase.isAcknowledged())
								return true;
						else
								executeServiceRequest(() -> {
										if (billingClient.isReady()) {
												AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

												billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {

														IAPUtil.printLog("acknowledgePurchase: result: " + parseBillingResponse(billingResult.getResponseCode()));

														if (callListenerOnCompletion)
																callPurchaseCompleteListener(Collections.singletonList(purchase), billingResult.getResponseCode());
												});
										} else
												callPurchaseCompleteListener(Collections.singletonList(purchase), RESPONSE_BILLING_NOT_INITIALIZE);
								});
				}
				return false;
		}

		/**
		 * Replaces an empty list with null and then triggers the listener callback.
		 */
		private void callPurchaseCompleteListener(List<Purchase> purchasedItems, int responseCode) {
				if (billingUpdatesListener != null) {
						// An empty list becomes null, so listeners see either purchases or null.
						if (purchasedItems != null && purchasedItems.isEmpty()) // If list is empty detach it.
								purchasedItems = null;

						billingUpdatesListener.onPurchaseUpdated(purchasedItems, responseCode, productIdPurchaseInProgress);
				} else
						IAPUtil.printLog("purchaseCompleteListener is Null");

				// This is reset after every report, even when no listener is set. A later report
				// for the same flow passes a null product ID.
				productIdPurchaseInProgress = null;
		}


		/*
            ====================================
            ::    SKU Details Holding Methods   ::
            ====================================
        */

		/**
		 * Returns the skuInfo / item type of given SKU
		 */
		public String getSkuType(String itemSKU) {
				// "UNKNOWN" is returned for uncached products. Callers comparing it with
				// ProductType.SUBS treat those products as in-app.
				if (productDetailsCache != null && productDetailsCache.containsKey(itemSKU))
						return Objects.requireNonNull(productDetailsCache.get(itemSKU)).getProductType();
				else
						return "UNKNOWN";
		}

		ProductDetails getSku(String productID) {
				if (productDetailsCache != null && productDetailsCache.containsKey(productID))
						return productDetailsCache.get(productID);
				else
						return null;
		}

		/**
		 * Checks the supplied product ID is already existing in our product details cache.
		 */
		public boolean isSkuExistInGlobalList(String productId) {
				return productDetailsCache != null && productDetailsCache.containsKey(productId);
		}

		/**
		 * Updates Global SkuDetailsCache with the given product details.
		 *
		 * @param productDetails product details object, which product information.
		 */
		public static void updateProductDetailsInCache(ProductDetails productDetails) {
				if (productDetailsCache == null)
						productDetailsCache = new HashMap<>();

				productDetailsCache.put(productDetails.getProductId(), productDetails);
				IAPUtil.printLog(String.format("updateProductDetailsInCache, ProductId:%s, Type:%s", productDetails.getProductId(), productDetails.getProductType()));
		}

		public static void updateProductDetailsInCache(List<ProductDetails> productList) {
				if (productList != null) {
						IAPUtil.printLog(String.format(Locale.ENGLISH, "updateProductDetailsInCache, Updating Product Count:%d, Total Product in Cache:%d", productList.size(), productDetailsCache.size()));
						for (ProductDetails details : productList)
								updateProductDetailsInCache(details);
				}
		}

		/**
		 * Returns the first non-null, non-empty product ID. It returns null for a null purchase or
		 * when there is no such ID.
		 */
		public static String getProductIdFromPurchase(Purchase purchase) {
				if (purchase != null) {
						for (String productItem : purchase.getProducts()) {
								if (productItem != null && !productItem.isEmpty())
										return productItem;
						}
				}
				return null;
		}

		/*
            ====================================
            ::    Utility Methods   ::
            ====================================
        */

		// Utils
		static String parseBillingResponse(int responseCode) {
				switch (responseCode) {
						case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
								return "FEATURE_NOT_SUPPORTED";
						case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
								return "SERVICE_DISCONNECTED";
						case BillingClient.BillingResponseCode.OK:
								return "OK";
						case BillingClient.BillingResponseCode.USER_CANCELED:
								return "USER_CANCELED";
						case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
								return "SERVICE_UNAVAILABLE";
						case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
								return "BILLING_UNAVAILABLE";
						case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
								return "ITEM_UNAVAILABLE";
						case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
								return "DEVELOPER_ERROR";
						case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
								return "ITEM_ALREADY_OWNED";
						case BillingClient.BillingResponseCode.ERROR:
								return "ERROR";
						case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
								return "ITEM_NOT_OWNED";
						case RESPONSE_SKU_LIST_EMPTY:
								return "SKU_LIST_EMPTY";
						case RESPONSE_BILLING_NOT_INITIALIZE:
								return "BILLING_NOT_INITIALIZE";
				}
				// Codes not listed here, including any newer library codes, print as "UNKNOWN".
				return "UNKNOWN";
		}
}
