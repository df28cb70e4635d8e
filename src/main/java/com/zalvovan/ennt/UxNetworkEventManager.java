package com.zalvovan.ennt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class UxNetworkEventManager {
	
	public static native void OnAirplaneChanged(int state);
	public static native void OnNetworkChanged(int type);
	
	/**
	 * Reports airplane mode on every connectivity and airplane-mode change, and the active network
	 * type on every connectivity change, to native code.
	 */
	public static class UxNetworkEventListener extends BroadcastReceiver
	{
		private Context m_context;
		
		public UxNetworkEventListener(Context context)
		{
			m_context = context;
		}
		
	    public void Register()
	    {
	    	IntentFilter filter = new IntentFilter();
	    	filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	    	filter.addAction("android.intent.action.AIRPLANE_MODE");
	    	
	    	m_context.registerReceiver(this, filter);
	    }
	    
	    public void Unregister()
	    {	
	    	m_context.unregisterReceiver(this);
	    }  
	    
	    public void onReceive(Context context, Intent intent)
	    {  
			int airplanemode;
			
			if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") || intent.getAction().equals("android.intent.action.AIRPLANE_MODE")) 
			{
				// Airplane mode is read from system settings and reported before the network type
				// for the same broadcast.
				airplanemode = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0);
		
				if(airplanemode == 0) 
				{
					OnAirplaneChanged(0);
				}
				else
				{
					OnAirplaneChanged(1);
				}
			}

			if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) 
			{  
				// When the broadcast already says there is no connectivity, -1 is sent without
				// asking ConnectivityManager.
				if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) 
				{
					OnNetworkChanged(-1);
				} 
				else 
				{
				    ConnectivityManager connectivityManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connectivityManager.getActiveNetworkInfo();
					
					if ((info != null) && info.isAvailable()) 
					{
						// Sends a ConnectivityManager type constant. -1 stands for no usable
						// network.
						OnNetworkChanged(info.getType());
				    } 
					else
					{
						OnNetworkChanged(-1);
				    }
				}
			}
	    }
	}
	
	private static UxNetworkEventListener ms_listener;
	
	/**
	 * The context must be an Activity, and registration happens on its UI thread. The receiver is
	 * registered on the application context, so it holds no Activity, and a later Init replaces it.
	 */
	public static void Init(final Context context)
	{
		Activity activity = (Activity)context;
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){ 
            	if (ms_listener != null)
            		ms_listener.Unregister();
            	ms_listener = new UxNetworkEventListener(context.getApplicationContext());
    	    	ms_listener.Register();
            }
        });
	}
}
