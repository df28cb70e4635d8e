/*
 * Wraps the Singular SDK for callers that pass an Activity. Initialize stores that Activity, then
 * on its UI thread builds a config with the keys, a link handler, info logging and the custom user
 * id, starts the SDK and sends app_open_event. The send methods build a JSON object holding
 * user_id, optionally add one pair, and post eventJSON to the UI thread through the stored
 * Activity. Call Initialize first, because until a context is stored _RunOnUiThread drops every
 * runnable without any message. SetCustomUserId calls the SDK directly on the caller's thread.
 */
package com.zalvovan.ennt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SingularLib {
	private static String TAG = "SINGULAR";
	/**
	 * These values equal android.util.Log's INFO, ERROR and DEBUG priorities.
	 */
	public static int LOG_LEVEL_INFO = 4;
	public static int LOG_LEVEL_ERROR = 6;
	public static int LOG_LEVEL_DEBUG = 3;
	private static Context ms_context = null;
	
	/**
	 * Casts the stored context to Activity, so a non-Activity context passed to Initialize throws
	 * ClassCastException here.
	 */
	private static void _RunOnUiThread(Runnable runnable)
	{
		if(ms_context==null)
			return;
		
		Activity activity = (Activity)ms_context;
		activity.runOnUiThread(runnable);
	}
	
	public static void Initialize(Context context, final String apiKey, final String secretKey, final String pid)
	{
		if(context==null){
			Log.e(TAG, "Singular Initialize falied. Context as param is null.");
			return;
		}
		// Stored before posting, so the runnable and every later event use this Activity.
		ms_context = context;

	    _RunOnUiThread(
	    	new Runnable(){
				@Override
				public void run(){
					SingularConfig config 
						= new SingularConfig(apiKey, secretKey);
					
					// The Activity's launch intent is handed over so that a link that opened the
					// app can be resolved; the result goes to processDeeplink.
					config.withSingularLink(((Activity)ms_context).getIntent(),
								new SingularLinkHandler(){
									@Override
									public void onResolved(SingularLinkParams singularLinkParams )
									{
										processDeeplink(singularLinkParams);
								    }			
							});
					
					config.withLoggingEnabled();
					config.withLogLevel(LOG_LEVEL_INFO);
					
					config.withCustomUserId(pid); //cuid
					
					// The SDK is started before the first event, so app_open_event goes through an
					// initialized SDK.
					Singular.init(ms_context, config);
					
					JSONObject client_id_params = new JSONObject();
					try {
						client_id_params.put("appGuid", apiKey);
						Singular.eventJSON("app_open_event", client_id_params);
					} catch (JSONException e) {
						Log.e(TAG, "exception happened. : "+e.toString());
					}				
				}
	    	});

		// Logged once the runnable is posted, which can be before the SDK setup on the UI thread
		// has run.
		Log.i(TAG, "Initialization's done.");
	}
	
	
	public static void SetCustomUserId(String customId) {
		Singular.setCustomUserId(customId);
	}



	public static void processDeeplink(SingularLinkParams params)
	{	
	 

		String deeplink      = params.getDeeplink();
		String passthrough   = params.getPassthrough();
		Boolean isDeferred 	 = params.isDeferred();
		
		
		Log.i(TAG, "processDeeplink");
	}
	
	
	/**
	 * For example, key "u1", paramKey "level" and paramValue "5" send
	 * {"user_id":"u1","level":"5"}; if put throws, the error is logged and nothing is sent.
	 */
	public static void SendEventWithOneParam(String key, String eventName, String paramKey, String paramValue) {
		try {
			JSONObject params = CommonParams(key);
			params.put(paramKey, paramValue);
			SendEventWithParams(eventName,params);
			
		} catch(JSONException e) {
			Log.e(TAG, "exception happened. : "+e.toString());
		}
	}
	
	public static void SendEvent(String key, String eventName) {
		JSONObject params = CommonParams(key);
		SendEventWithParams(eventName, params);
	}

	
	static void SendEventWithParams(final String eventName, final JSONObject params) {
		Log.i(TAG,  "### Singular Send Event : "+eventName);
		_RunOnUiThread(
			new Runnable(){
				@Override
				public void run(){
					Singular.eventJSON(eventName, params);
				}
			}
		);
	}
   	
	/**
	 * The object is returned even when put throws, so callers always get a non-null JSONObject,
	 * though it may lack user_id.
	 */
	static JSONObject CommonParams(String userId) {
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", userId);
		} catch (JSONException e) {
			Log.e(TAG, "exception happened. : "+e.toString());
		}   
		
		return params;
	}
}
