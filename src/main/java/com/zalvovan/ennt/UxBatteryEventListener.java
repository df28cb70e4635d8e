/*
 * Forwards battery changes to native code. Init takes an Activity and, on its UI thread,
 * unregisters any earlier listener, then creates a new one and registers it for battery-change
 * broadcasts. Each broadcast updates the static status and percentage fields and passes them to
 * OnBatteryChanged.
 */
package com.zalvovan.ennt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class UxBatteryEventListener extends BroadcastReceiver{
	private static UxBatteryEventListener ms_listener;
	/**
	 * These hold the last reported values; they stay unknown and 0 until the first broadcast
	 * arrives.
	 */
	public static int ms_status = BatteryManager.BATTERY_STATUS_UNKNOWN;
	public static float ms_ratio = 0;
	private Context m_context;
	
	public static native void OnBatteryChanged(int status, float ratio);
	
	public UxBatteryEventListener(Context context)
	{
		m_context = context;
	}
	
    public void Register()
    {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("android.intent.action.BATTERY_CHANGED");
    	
    	m_context.registerReceiver(this, filter);
    }
    
    public void Unregister()
    {	
    	m_context.unregisterReceiver(this);
    }  
    
    public void onReceive(Context context, Intent intent)
    {  
		String action = intent.getAction();  
		
		// This check passes only for the battery action, the one action in the filter.
		if(action.equals("android.intent.action.BATTERY_CHANGED")) 
		{  
			int level = intent.getIntExtra("level", 0);  
			// If the extras are missing, the defaults of level 0 and scale 100 report 0 percent.
			int scale = intent.getIntExtra("scale", 100);  
			
			int status = intent.getIntExtra("status", 100);
			ms_status = status;
			// The division is done in integers before the value is stored as a float, so level 57
			// with scale 100 gives 57.0, and level 1 with scale 3 gives 33.0.
			ms_ratio = ((level*100) / scale);
			
			OnBatteryChanged(ms_status,ms_ratio);
		}  
    }  
    
	/**
	 * The context must be an Activity, and the receiver is created and registered on its UI
	 * thread, on the application context, so it holds no Activity; a later Init replaces it.
	 */
	public static void Init(final Context context)
	{
		Activity activity = (Activity)context;
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){ 
            	if (ms_listener != null)
            		ms_listener.Unregister();
            	ms_listener = new UxBatteryEventListener(context.getApplicationContext());
    	    	ms_listener.Register();
            }
        });
	}
	
	
}
