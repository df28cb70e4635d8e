/*
 * Bridges a billing library's IAP calls to native code. Most entry points store the given Activity
 * in ms_context and run their library call on its UI thread. ConsumeItems does not, so it relies
 * on an earlier call having set it, and every queued call is dropped while ms_context is null.
 * Results return through native callbacks, with purchases serialised as JSON arrays. Each lookup
 * (SKU list, subscription status, restore) is closed by OnLookUpResult, tagged with a RESULT_TYPE
 * value.
 */
package com.zalvovan.ennt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetSubscriptionStatusListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnRestoreSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanSIAP
{
	private static String TAG = "NEO-ZALVOVAN-S-IAP";

	// 스레드 안에서 UI를 다루는 작업을 수행하기 위해 생성
	private static Activity ms_context = null;
	/**
	 * Silently drops the runnable when no Activity has been stored, so no native callback follows.
	 */
	static private void _RunOnUiThread(Runnable a_runnable) {
		if (ms_context == null)	return;
		ms_context.runOnUiThread(a_runnable);
	}

	// 0. IAP 생성
	static public boolean CreateIAP(String a_iap)
	{
		Log.e(TAG, "ZalvovanSIAP.CreateIAP : "+a_iap);
		// Runs on the caller's thread and returns the library's answer directly.
		return IAP.createIAP(a_iap);
	}

	// 1. GET REMAIN TRANSACTIONS
	static public native void OnGetRemainTransactions(String a_json);	// 결과 전달용
	/**
	 * a_context must be an Activity for this cast. The same object is also passed to the library
	 * inside the runnable.
	 */
	static public void GetRemainTransactions(Context a_context) {
		ms_context = (Activity)a_context;
		
		_RunOnUiThread(new Runnable() {
	      	public void run() {
	      		IAP.getRemainTransactions(
	      				a_context,
	      				new OnGetRemainTransactionsListener() {
		      				@Override
		      				public void onGetRemainTransactions(IAPResult a_result, List<Purchase> list) {
				      			// Reports an empty string on failure, on a null list or on an
				      			// empty list. Otherwise it reports a JSON array with one object
				      			// per purchase, and any purchase whose JSON fails to parse is left
				      			// out.
				      			if(a_result.isSuccess() && (list != null) && (list.size() > 0)) {
				      				JSONArray value = new JSONArray();
				      				for (Purchase purchase : list)
					      			{
					      				try	{
											value.put(new JSONObject(purchase.toJSONString()));
					      				} catch (JSONException e) {
											e.printStackTrace();
										}

				      				}

				      				OnGetRemainTransactions(value.toString());
				      			}
			      				else
			      				{
			      					OnGetRemainTransactions("");
			      				}
		      				}
	      				}
	      		);
	      	}
	    });
	}

	// 2. Purchase
	static public native void OnPurchase(int a_result, int a_detailCode, String a_detailMsg, boolean a_isSuccess, String a_iap_response);
	/**
	 * a_initializeResponse is the server's initialize reply parsed into PurchaseData. A non-zero
	 * result is only logged, and OnPurchase is not called on that path.
	 */
	static public void Purchase(Activity a_context, String a_initializeResponse) {
		ms_context = a_context;

		Log.e(TAG, "ZalvovanSIAP.Purchase : "+a_initializeResponse);

		_RunOnUiThread(new Runnable() {
			public void run() {
				PurchaseData purchaseData = new PurchaseData(a_initializeResponse);

				if(purchaseData.getResult() != 0) {
					Log.e(TAG, "Server: Failed to call 'Initialize' API to IAP server.(Error code : " + purchaseData.getResult() + ")");
				}
				else {
					IAP.purchase(a_context, purchaseData,
							new OnPurchaseListener()
							{
								@Override
								public void onPurchase(final IAPResult a_result, final Purchase purchase) {
									if (a_result.isSuccess() && (null != purchase)) {
										// On success the native side gets a one-element JSON
										// array, or "[]" if the purchase JSON fails to parse. On
										// failure it gets an empty string, with the result's code
										// and message in both cases.
										JSONArray value = new JSONArray();

										try	{
											value.put(new JSONObject(purchase.toJSONString()));
										} catch (JSONException e) {
										}

										OnPurchase(a_result.getResponse(), a_result.getDetailCode(), a_result.getMessage(), a_result.isSuccess(), value.toString());
									}
									else {
										OnPurchase(a_result.getResponse(), a_result.getDetailCode(), a_result.getMessage(), a_result.isSuccess(), "");
									}
								}
							}
					);
				}
			}
		});
	}

	// 4. Consume Items
	static public native void OnConsumeItems(int a_result, String a_msg, boolean a_isSuccess);
	/**
	 * Uses whatever Activity an earlier call stored in ms_context to reach the UI thread.
	 * a_iap_response and a_transaction_state are turned into ConsumeData there.
	 */
	static public void ConsumeItems(final Context a_context, boolean a_transaction_state, String a_iap_response) {
		_RunOnUiThread(new Runnable() {
			public void run() {
				ConsumeData consumeData = new ConsumeData(a_transaction_state, a_iap_response);
				OnConsumeItemsListener onconsumeItemsListener = new OnConsumeItemsListener() {
					@Override public void onConsumeItems(final IAPResult a_result) {
						OnConsumeItems(a_result.getResponse(), a_result.getMessage(), a_result.isSuccess());
					}
				};

				// Consume only when there is something to consume
				if (consumeData.getConsumeData().size() > 0) {
					// When there is nothing to consume, OnConsumeItems is not called, so the
					// native side receives no reply.
					IAP.consumeItems(a_context, consumeData, onconsumeItemsListener);
				}
			}
		});

	}
	// 5. Anti Fraud---------------------------------------------------------------------------------------
	static public native void OnAntiFraud(int a_result, String a_msg);
	/**
	 * Builds TransactionData from the four strings and forwards the library's response code and
	 * message unchanged.
	 */
	static public void AntiFraud(Activity a_context, String a_store_type, String a_game_code, String a_platform_id, String a_platform_code) {
		ms_context = a_context;

		Log.e(TAG, "ZalvovanSIAP.AntiFraud : "+a_store_type + ", "+a_game_code + ", "+a_platform_id + ", "+a_platform_code);

		_RunOnUiThread(new Runnable() {
			public void run() {
				TransactionData data = new TransactionData(a_store_type, a_game_code, a_platform_id, a_platform_code);

				IAP.antiFraud(a_context, data, new OnFraudListener() {

					@Override
					public void onFraud(IAPResult a_result) {
						 System.out.println("AntiFraud onFraud: " + a_result.getResponse());
						 System.out.println("AntiFraud message: " + a_result.getMessage());
						 OnAntiFraud(a_result.getResponse(), a_result.getMessage());
					}
				});
			}
		});
	}

	// 6-1. SKU List
	static public native void OnSkuList(int a_result, String a_msg, String a_itemId, String a_productId, String a_dispAmount, String a_amount, String a_currencyCd);
	/**
	 * Sends one OnSkuList per SKU, then a single OnLookUpResult tagged RESULT_TYPE_SKULIST. For
	 * example, three SKUs give three OnSkuList calls followed by OnLookUpResult(true, 0).
	 */
	static public void SkuList(Activity a_context, String a_skuType) {
		ms_context = a_context;

		Log.e(TAG, "ZalvovanSIAP.SkuList : "+a_skuType);

		_RunOnUiThread(new Runnable() {
			public void run() {
		        SkuData skuData = new SkuData(a_skuType);

		        IAP.skuList(a_context, skuData, new OnSkuListener() {
		            @Override
		            public void onSkuList(final IAPResult a_result, List<IAPSku> list) {
		               	System.out.println("SkuList onSkuList : " + a_result.getResponse());
		            	System.out.println("SkuList message   : " + a_result.getMessage());

		            	if(a_result.isSuccess() && (list != null) && (list.size() > 0)) {
		                    // -----SKU List-----
		                    for(int i = 0 ; i < list.size() ; i++)
		                    {
								String itemId = list.get(i).getItemId();
								String productId = list.get(i).getProductId();
								String dispAmount = list.get(i).getDispAmount();
							    String amount = list.get(i).getAmount();
							    String currencyCd = list.get(i).getCurrencyCd();

		                        Log.e(TAG, "ZalvovanSIAP.SkuElementList : "+itemId + ", "+productId + ", "+dispAmount
	                        		+ ", "+amount + ", "+currencyCd);

		                        OnSkuList(a_result.getResponse(), a_result.getMessage(), itemId, productId, dispAmount, amount, currencyCd);
		                    }
		            	}

		            	// Sent whether or not the lookup succeeded, so the native side always
		            	// learns that the SKU lookup ended.
		            	OnLookUpResult(a_result.isSuccess(), RESULT_TYPE_SKULIST);	//	SKU
		            }
		        });
			}
		});
	}
	// 6-2. Subscription Status
	public static int RESULT_TYPE_SKULIST = 0;
	/**
	 * Together with RESULT_TYPE_SKULIST, these tags tell OnLookUpResult which of the three lookups
	 * has finished.
	 */
	public static int RESULT_TYPE_SUBSCRIPTION_STATUS = 1;
	public static int RESULT_TYPE_RESTORE_SUBSCRIPTION = 2;
	static public native void OnSubscriptionStatus(String a_productId);
	static public native void OnLookUpResult(boolean a_status, int a_resultType);
	/**
	 * The listener is given to the library without a context, but ms_context is still set so the
	 * runnable can be posted.
	 */
	static public void GetSubscriptionStatus(Context a_context) {
		ms_context = (Activity)a_context;
		
		_RunOnUiThread(new Runnable() {
	      	public void run() {
	      		IAP.getSubscriptionStatus(new OnGetSubscriptionStatusListener() {
	      			@Override
	      			public void onGetSubscriptionStatus(IAPResult a_result, List<Map<String, Object>> list) {
	      				if(a_result.isSuccess()) {
	      					for (Map<String, Object> sublist : list) {
	      						// String.valueOf turns a missing state into "null", so such
	      						// entries are skipped instead of throwing. Only the states active
	      						// and lapse report their productId.
	      						if (String.valueOf(sublist.get("subscriptionState")).equals("active") || String.valueOf(sublist.get("subscriptionState")).equals("lapse")) {
									//	success
									OnSubscriptionStatus(String.valueOf(sublist.get("productId")));
								}
							}
	      				}

						OnLookUpResult(a_result.isSuccess(), RESULT_TYPE_SUBSCRIPTION_STATUS);	// 	Subscription Status
	      			}
	      		});
	      	}
	    });
	}
	// 6-3. Restore Subscription
	static public void RestoreSubscriptions(Context a_context) {
		// Filters the same way as GetSubscriptionStatus but closes with the RESTORE_SUBSCRIPTION
		// tag, so the native side can tell the two apart.
		ms_context = (Activity)a_context;

		_RunOnUiThread(new Runnable() {
	      	public void run() {
	      		IAP.restoreSubscriptions(new OnRestoreSubscriptionsListener() {
	      			@Override
	      			public void onRestoreSubscriptions(IAPResult a_result, List<Map<String, Object>> list) {
	      				if(a_result.isSuccess()) {
	      					for (Map<String, Object> sublist : list) {
	      						if (String.valueOf(sublist.get("subscriptionState")).equals("active") || String.valueOf(sublist.get("subscriptionState")).equals("lapse")) {
									//	success
									OnSubscriptionStatus(String.valueOf(sublist.get("productId")));
								}
							}
	      				}

						OnLookUpResult(a_result.isSuccess(), RESULT_TYPE_RESTORE_SUBSCRIPTION);		//	Restore Subscriptions
	      			}
	      		});
	      	}
	    });
	}
};
