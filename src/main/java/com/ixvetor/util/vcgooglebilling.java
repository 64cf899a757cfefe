/*
 * Connects a native game to the Play Billing client through static state and native callbacks.
 * After initialize stores the game activity, connectBillingSystem builds the client, and a
 * successful connection triggers queryPurchases. queryProductPrices fetches product details, which
 * are merged into mProductDetailsList, and each price is reported through setProductPrice.
 * startPurchase relaunches this class as an activity whose onCreate starts the billing flow, and
 * purchasesUpdatedListenr stores each bought token in mConsumablePurchases. The native side reads
 * those tokens through checkPurchase and calls consumePurchase, which keeps the token in
 * mPurchaseConsumptionInProcess until consumeResponseListener removes it, while every status
 * change reaches native code through setPurchaseStatus.
 */
package com.ixvetor.util;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ixvetor.myteam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.bridge.NativeHelper;

/**
 * The static methods and fields hold the billing state. Instances of this activity exist only to
 * host the purchase screen that startPurchase opens.
 */
public class vcgooglebilling extends Activity {
	static {
		// Static initializers run in textual order, so this runs before the listener fields below
		// are created and before the library load at the end of the class.
		NativeHelper.init(vcgooglebilling.class, 10);
	}
	private static final String TAG = null;
	private static final int GOOGLE_PURCHASE_STATUS_IDLE = 0;
	private static final int GOOGLE_PURCHASE_STATUS_RUNNING = 0;
	private static final int GOOGLE_PURCHASE_STATUS_CANCELLED = 0;
	private static final int GOOGLE_PURCHASE_STATUS_FAILED = 0;
	private static final int GOOGLE_PURCHASE_STATUS_PURCHASED = 0;
	/**
	 * Set by onCreate and cleared by onDestroy or by the first purchase update. launchBillingFlow
	 * passes it as the activity for the purchase screen.
	 */
	private static Activity mBillingActivity = null;
	private static BillingClient mBillingClient;
	private static NativeActivity mGameActivity;
	/**
	 * Tokens whose consume request is still pending. processPurchases skips these so that a
	 * purchase being consumed is not stored again as consumable.
	 */
	private static final Map <String, Purchase> mPurchaseConsumptionInProcess = new HashMap<String, Purchase>();
	/**
	 * Purchases in PURCHASED state, keyed by token, that wait for the native side to consume them.
	 * checkPurchase reports them.
	 */
	private static final Map <String, Purchase> mConsumablePurchases = new HashMap<String, Purchase>();
	/**
	 * True while the status is 1 or 2. The product details listener keeps existing entries
	 * unchanged while this is true.
	 */
	private static boolean mHasPurchaseWorking = false;
	/**
	 * Null until the first successful product details response. While it is null, startPurchase
	 * returns -1, and disconnectBillingSystem sets it back to null.
	 */
	private static List<ProductDetails> mProductDetailsList = null;
	private static String mUserId;
	/**
	 * Must run before connectBillingSystem, because the client builder takes mGameActivity as its
	 * context.
	 */
	public static void initialize(NativeActivity nativeActivity)
	{
		mGameActivity = nativeActivity;
		attach();
		notifyPurchaseStatus(0);
	}
	/**
	 * Detaches from native code first, then ends the connection and clears all cached purchases
	 * and details.
	 */
	public static void deinitalize()
	{
		detach();
		disconnectBillingSystem();
		mGameActivity = null;
	}
	/**
	 * Every status change goes through this method, so the native status and mHasPurchaseWorking
	 * never drift apart.
	 */
	protected static void notifyPurchaseStatus(int status)
	{
		setPurchaseStatus(status);
		// statuses 1 and 2 mean a purchase is still being handled
		mHasPurchaseWorking = (status == 1
				|| status == 2);
	}
	/**
	 * Reads the product id from the launch extras and looks up the cached details for it. If the
	 * extras or the details list is missing, the exception is caught and the status is reset to 0.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		try {
			super.onCreate(arg0);
			setContentView(R.layout.billing_layout);
			mBillingActivity = this;
			Intent launchIntent = getIntent();
			Bundle bundle = launchIntent.getExtras();
			String productId = (String)bundle.getSerializable(NativeHelper.getString(2060));
			ProductDetails productDetails = null;
			for(ProductDetails detailsVr : mProductDetailsList){
				if(productId.equals(detailsVr.getProductId())){
					productDetails = detailsVr;
					break;
				}
			}
			launchBillingFlow(productDetails);
		} catch (Exception e) {
				notifyPurchaseStatus(0);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Clearing the static reference keeps launchBillingFlow and the purchase listener from
			// using a destroyed activity.
			mBillingActivity = null;
			super.onDestroy();
		} catch (Exception e) {
			/*ignore*/
		}
	};
	/**
	 * Reuses an existing client and starts a connection only when the client is not ready. The
	 * result arrives in billingClientStatListener, which queries purchases on success.
	 */
	public static void connectBillingSystem() {
		if (mBillingClient == null) {
			mBillingClient = BillingClient.newBuilder(mGameActivity)
					.setListener(purchasesUpdatedListenr).enablePendingPurchases().build();

		}

		if (!mBillingClient.isReady()) {
			mBillingClient.startConnection(billingClientStatListener);
		}
	}
	/**
	 * Returns -1 when no client exists, and -2 when the client is not ready; in that case a
	 * reconnect has started and the caller can retry. Returns 0 once the query is sent. Empty and
	 * duplicate ids are dropped, so {"a","","a","b"} asks for a and b only.
	 */
	public static int queryProductPrices(String[] skuIds) {
		if (mBillingClient == null) {
			return -1;
		}
		if (!mBillingClient.isReady()) {
			connectBillingSystem();
			return -2;
		}
		Set<String> productIds = new HashSet<String>();
		List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
		for (String productIdStr : skuIds) {
			if (!productIdStr.isEmpty()
					&& !productIds.contains(productIdStr)) {
				productIds.add(productIdStr);
				QueryProductDetailsParams.Product product =  QueryProductDetailsParams.Product.newBuilder().setProductId(productIdStr)
						.setProductType(NativeHelper.getString(2057))
						.build();
				productList.add(product);
			}
		}
		// The set only serves to drop duplicates, so it is emptied once the product list is built.
		productIds.clear();

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(
								productList)
						.build();

			// The answer is handled asynchronously by productDetailsResponseListener.
			mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
			return 0;		
	}
	public static void queryPurchases()
	{
		if (mBillingClient == null) {
			return;
		}
		if (!mBillingClient.isReady()) {
			connectBillingSystem();
			return;
		}
		// Status 2 marks the query as in progress. purchasesResponseListener then replaces it with
		// 0, 1 or 4.
		notifyPurchaseStatus(2);
		mBillingClient.queryPurchasesAsync(NativeHelper.getString(2058), purchasesResponseListener);
	}
	/**
	 * Returns how many purchases are in PURCHASED state and not being consumed, storing each one
	 * by token. Any other purchase removes its token from the consumable map. For example, token A
	 * purchased and token B pending but stored earlier leaves only A and returns 1.
	 */
	private static int processPurchases(List<Purchase> purchases) {
		int itemPurchased = 0;
		if (purchases != null && purchases.size() > 0) {
			logAcknowledgementStatus(purchases);
			for (Purchase purchase : purchases) {
				String purchaseToken = purchase.getPurchaseToken();
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
			    !mPurchaseConsumptionInProcess.containsKey(purchaseToken)){
					//Save if not yet acknownledge or not yet consumed
					mConsumablePurchases.put(purchaseToken, purchase);
					itemPurchased ++;
		      } else if (mConsumablePurchases.containsKey(purchaseToken)){
		    	  mConsumablePurchases.remove(purchaseToken);
		      }
			}
		}
		return itemPurchased;
	}
	private static void logAcknowledgementStatus(List<Purchase> purchases) {
		for (Purchase purchase : purchases) {
			purchase.isAcknowledged();
		}
	}
	/**
	 * Expects mBillingActivity to be set, because it is called from onCreate. If the client is not
	 * ready, reports status 4, starts a reconnect and returns SERVICE_UNAVAILABLE.
	 */
	private static int launchBillingFlow(ProductDetails productDetails) {
		if (!mBillingClient.isReady()) {
			notifyPurchaseStatus(4);
			connectBillingSystem();
			return BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
		}
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                List.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                .build()
                );

        // The account id attached to the purchase comes from native code through getUserIdCrc.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
				.setObfuscatedAccountId(getUserIdCrc())
                .build();

			BillingResult result = mBillingClient.launchBillingFlow(mBillingActivity,
					billingFlowParams);
			int responseCode = result.getResponseCode();
			result.getDebugMessage();

			switch (responseCode) {
				case BillingClient.BillingResponseCode.OK:
					// the result arrives later through purchasesUpdatedListenr
					break;
				case BillingClient.BillingResponseCode.USER_CANCELED:
					notifyPurchaseStatus(3);
					break;
				case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
				case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
				case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
				case BillingClient.BillingResponseCode.ERROR:
				case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
				case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
				case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
				default:
					notifyPurchaseStatus(4);
					break;

			}
			// The raw response code is returned, so callers can tell OK apart from the failures
			// already reported as status 3 or 4.
			return responseCode;

	}
	/**
	 * Returns -1 before any prices were loaded, -2 with no client, -3 when not ready (a reconnect
	 * has started) and -4 for an unknown product id. Otherwise it returns 0, also when starting
	 * the activity throws, in which case status 0 is reported instead of 2.
	 */
	public static int startPurchase(String productId) {
		if (mProductDetailsList == null) {
			return -1;
		}
		if (mBillingClient == null) {
			return -2;
		}
		if (!mBillingClient.isReady()) {
			connectBillingSystem();
			return -3;
		}
		ProductDetails productDetails = null;
		for(ProductDetails detailsVar : mProductDetailsList){
			if(productId.equals(detailsVar.getProductId())){
				productDetails = detailsVar;
				break;
			}
		}
		if(productDetails == null){
			return -4;
		}
		try {
			// Status 2 is set before the activity starts, so the native side sees the purchase as
			// busy until a listener reports the result.
			notifyPurchaseStatus(2);
			Intent intent = new Intent(mGameActivity, vcgooglebilling.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(NativeHelper.getString(2059), productId);
			intent.putExtras(bundle);
			mGameActivity.startActivity(intent);
		} catch (Exception e) {
			notifyPurchaseStatus(0);
		}
		return 0;
	}
	
	 /**
	  * Returns -1 with no client, -2 when not ready (a reconnect has started), -3 for a token that
	  * is not waiting to be consumed and -4 while its consume is pending. The token moves between
	  * the maps before the async call, so a repeated call for the same token returns -3.
	  */
	 public static int  consumePurchase(String productId, String purchaseToken) {
		 if(mBillingClient == null){
			 return -1;
		 }
		 if(!mBillingClient.isReady()){
			 connectBillingSystem();
			 return -2;
		 }
	      final Purchase purchase = mConsumablePurchases.get(purchaseToken);
	      if(purchase == null){
	         return -3;
	      }
	      Purchase pendingConsumedItem = mPurchaseConsumptionInProcess.get(purchaseToken);
	      if (pendingConsumedItem != null) {

	          return -4;
	      }
	      mConsumablePurchases.remove(purchaseToken);
	      mPurchaseConsumptionInProcess.put(purchaseToken, purchase);
		     ConsumeParams consumeVar =
		             ConsumeParams.newBuilder()
		                     .setPurchaseToken(purchase.getPurchaseToken())
		                     .build();
	      mBillingClient.consumeAsync(consumeVar, consumeResponseListener);
	      return 0;
	  }
	 /**
	  * Reports purchases through checkPurchaseResult using only the first product of each. A
	  * non-empty target reports the first match at index 0 and returns 1. An empty target reports
	  * every stored purchase at indexes 0, 1, 2 and so on, in hash map order, and returns the
	  * count.
	  */
	 public static int checkPurchase(String targetProductId){
		int iCount = 0;
		 if(mConsumablePurchases.size() == 0){
			 return 0;
		 }
		 if(targetProductId.length() > 0){
				 for(Purchase purchase : mConsumablePurchases.values()){
					 if(targetProductId.equals(purchase.getProducts().get(0))){//sku
						 checkPurchaseResult(iCount, purchase.getProducts().get(0),purchase.getPurchaseToken(),purchase.getPackageName());
						 iCount++;
						 return iCount;
					 }
				 }
		 }else{
			 for(Purchase purchase : mConsumablePurchases.values()){
				 checkPurchaseResult(iCount,purchase.getProducts().get(0), purchase.getPurchaseToken(),purchase.getPackageName());
				 iCount++;
			 }
		 }
		 return iCount;
	 }
	 /**
	  * After this, startPurchase returns -1 until prices are queried again, and no pending consume
	  * is tracked any more.
	  */
	 public static void disconnectBillingSystem() {
		if (mBillingClient != null) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}
		mPurchaseConsumptionInProcess.clear();
		mConsumablePurchases.clear();
		mProductDetailsList = null;
	}
	/**
	 * These are implemented in the native library loaded at the end of the class.
	 */
	public static native String getUserIdCrc();
	private static native boolean attach();

	private static native void detach();

	public static native void setProductPrice(int iIndex, String vProductId, String vPrice);

	public static native void setPurchaseStatus(int status);
	
	public static native void checkPurchaseResult(int iIndex,String vProductId,String vPurchaseToken,String vPackageName);

	/**
	 * Any result first finishes the hosting activity, so the purchase screen closes whatever the
	 * outcome.
	 */
	private static PurchasesUpdatedListener purchasesUpdatedListenr = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult result,
									   List<Purchase> purchases) {
			if (result == null) {
				return;
			}
			if(mBillingActivity != null){
				mBillingActivity.finish();
				mBillingActivity = null;
			}
			
			// Codes map to statuses: OK with purchases gives 1, OK with an empty or null list
			// gives 0, a user cancel gives 3, and failures give 4.
			int responseCode = result.getResponseCode();
			result.getDebugMessage();

			switch (responseCode) {
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
			case BillingClient.BillingResponseCode.ERROR:
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
			{
				notifyPurchaseStatus(4);
				break;
			}
			case BillingClient.BillingResponseCode.OK: {
					if (purchases == null) {
					notifyPurchaseStatus(0);
					break;
				}
				if (purchases.size() == 0) {
					notifyPurchaseStatus(0);
					break;
				}
				int iPurchased = processPurchases(purchases);
				// When none of the returned purchases counts as bought, the status stays as it
				// was, for example at 2.
				if (iPurchased > 0) {
					notifyPurchaseStatus(1);
				}
				break;
			}
			// Besides reporting the failure, this reconnects so that later calls find the client
			// ready.
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: {
				notifyPurchaseStatus(4);
				if (!mBillingClient.isReady()) {
					mBillingClient
							.startConnection(billingClientStatListener);
				}

				break;
			}
			case BillingClient.BillingResponseCode.USER_CANCELED: {
				notifyPurchaseStatus(3);
				break;
			}
			// Stores whatever purchases came with this code, then reports 1 if any consumable
			// purchase is held, including ones stored earlier.
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
				if (purchases != null && purchases.size() > 0) {
					processPurchases(purchases);
				}
				if (mConsumablePurchases.size() > 0) {
					notifyPurchaseStatus(1);
				} else {
					notifyPurchaseStatus(0);
				}
				break;
			}
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
			{
				notifyPurchaseStatus(4);
				break;
			}
			default:
				notifyPurchaseStatus(4);
				break;
			}
		}
	};

	/**
	 * Only a successful setup does anything: it refreshes the owned purchases. Other codes and
	 * disconnects start no retry here; the next public call that finds the client not ready
	 * reconnects.
	 */
	private static BillingClientStateListener billingClientStatListener = new BillingClientStateListener() {

		@Override
		public void onBillingSetupFinished(BillingResult result) {
			int responseCode = result.getResponseCode();
			result.getDebugMessage();

			switch (responseCode) {
			case BillingClient.BillingResponseCode.OK: {
					queryPurchases();
					break;
			}
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
			case BillingClient.BillingResponseCode.ERROR:
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:	
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: 
			case BillingClient.BillingResponseCode.USER_CANCELED: 
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
				break;
			default:
				break;

			}
		}

		@Override
		public void onBillingServiceDisconnected() {

		}

	};
	
	/**
	 * Handles the answer to queryPurchases. Status 1 is reported only when at least one consumable
	 * purchase remains after processing.
	 */
	private static PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {

		@Override
		public void onQueryPurchasesResponse(BillingResult result,
											 List<Purchase> purchases) {
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				if (purchases != null && purchases.size() > 0) {
					processPurchases(purchases);
					if (mConsumablePurchases.size() > 0) {
						notifyPurchaseStatus(1);
					} else {
						notifyPurchaseStatus(0);
					}
				} else {
					notifyPurchaseStatus(0);
				}
			} else {
				notifyPurchaseStatus(4);
			}
		}
	};

	/**
	 * A failed request sends one entry at index 0, with failedProductName as both id and price. On
	 * success, the details are merged into the cache and each product is reported at consecutive
	 * indexes, followed by the failure entry. For two products that means indexes 0 and 1, then
	 * the failure entry at 2.
	 */
	private static ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {

		@Override
		public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
			ProductDetails.OneTimePurchaseOfferDetails details;
			String failedProductName = NativeHelper.getString(2235);
			if (result == null) {
				setProductPrice(0, failedProductName,failedProductName);
				return;
			}
			
			int responseCode = result.getResponseCode();
			result.getDebugMessage();
			
			switch (responseCode) {
			case BillingClient.BillingResponseCode.OK:
				break;
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
			case BillingClient.BillingResponseCode.ERROR:
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:	
			case BillingClient.BillingResponseCode.USER_CANCELED: 
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
				setProductPrice(0, failedProductName,failedProductName);
				break;
			default:
				setProductPrice(0, failedProductName,failedProductName);
			}
			
			// The failure entry was already sent by the switch above, so there is nothing more to
			// report.
			if (responseCode != BillingClient.BillingResponseCode.OK) {
				return;
			}

			if (productDetailsList == null){
				setProductPrice(0, failedProductName,failedProductName);
				return;
			}
			//update data structure
			if(mProductDetailsList == null){
				mProductDetailsList =  new ArrayList<ProductDetails>();
				mProductDetailsList.addAll(productDetailsList);
			}else{
				for(ProductDetails detailsVar1 : productDetailsList){
					String productId = detailsVar1.getProductId();
					ProductDetails oldDetailsVar = null;
					
					int iIndex = -1;
					for(ProductDetails detailsVar : mProductDetailsList){
						if(productId.equals(detailsVar.getProductId())){
							oldDetailsVar = detailsVar;
							iIndex = mProductDetailsList.indexOf(oldDetailsVar);
							if(mHasPurchaseWorking == false){
								mProductDetailsList.set(iIndex, detailsVar1);
							}
							break;
						}
					}
					if(iIndex == -1){
						mProductDetailsList.add(detailsVar1);
					}
				}
			}
			int iIdx = 0;
			for (ProductDetails detailsVar : productDetailsList) {
				details = detailsVar.getOneTimePurchaseOfferDetails();
				setProductPrice(iIdx, detailsVar.getProductId(),details.getFormattedPrice());
				iIdx ++;
			}
			//for failure case
			setProductPrice(iIdx, failedProductName,failedProductName);
		}
	};

	/**
	 * Both maps drop the token whatever the result, so a failed consume does not leave the token
	 * queued for another attempt. The status then becomes 0 on success and 4 otherwise.
	 */
	private static ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
	   		mConsumablePurchases.remove(purchaseToken);
	   		mPurchaseConsumptionInProcess.remove(purchaseToken);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            	notifyPurchaseStatus(0);
            }else{
            	notifyPurchaseStatus(4);
            }
        }
   }; 
   static{
      // Loads the native library that implements the native methods above. The library name comes
      // from NativeHelper.
      System.loadLibrary(NativeHelper.getString(2056));
   }

}
