/*
 * Passes Android runtime permission checks and requests between the game and native code. Each
 * entry point stores GameActivity.Get() in the shared ms_activity, does its work on the UI thread,
 * and answers through a native callback instead of a return value. Requests go out under
 * REQUEST_CODE, and their answer reaches OnResult only when the activity's permission result is
 * handed to OnPermissionsResult. A request that needs no prompt calls OnResult(true) directly.
 */
package com.zalvovan.ennt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.epicgames.ue4.GameActivity;

import java.util.ArrayList;
import java.util.List;

public class Permission
{
	/**
	 * Reassigned from GameActivity.Get() at the start of each entry point, before any runnable
	 * reads it.
	 */
	private static GameActivity ms_activity = null;

	/**
	 * Tags requests from this class. OnPermissionsResult reports failure for results carrying any
	 * other code.
	 */
	public static final int REQUEST_CODE = 6000;
	/**
	 * Asks for every permission gathered in the list in one system dialog. With an empty list no
	 * dialog is shown and success is reported at once.
	 */
	public static void Request(Context a_context)
	{
		ms_activity = GameActivity.Get();
		ms_activity.runOnUiThread(new Runnable() {
	      	public void run() {
	      		List<String> permissionsToRequest = new ArrayList<String>();

	      		Log.e("NEO", "Permission.Request, "+permissionsToRequest.toString());

	      		if (permissionsToRequest.size() > 0)
	      		{
	      		    // The list is copied into an array because requestPermissions takes a
	      		    // String[].
	      		    String[] requestPermissions = new String[permissionsToRequest.size()];
					for (int i = 0; i < permissionsToRequest.size(); i++) {
						requestPermissions[i] = permissionsToRequest.get(i);
					}
	      	        ActivityCompat.requestPermissions(ms_activity, requestPermissions, REQUEST_CODE);
	      		}
	      		else {
	      			OnResult(true);
	      		}
	      	}
	      });
	}

	/**
	 * Prompts only when the permission is not yet granted. An already granted permission reports
	 * OnResult(true) without showing any dialog.
	 */
	public static void Request(Context a_context, String a_permission)
	{
		ms_activity = GameActivity.Get();
		final String applyPermission = a_permission;
		ms_activity.runOnUiThread(new Runnable() {
			public void run() {
			  if (ActivityCompat.checkSelfPermission(ms_activity, applyPermission) != PackageManager.PERMISSION_GRANTED)
			  {
					ActivityCompat.requestPermissions(ms_activity, new String[]{applyPermission}, REQUEST_CODE);
				} else {
					OnResult(true);
				}
			}
		});
	}

	public static native void OnIsAboveMarshmallow(boolean a_result);
	public static void IsAboveMarshmallow()
	{
		ms_activity = GameActivity.Get();
		ms_activity.runOnUiThread(new Runnable() {
	      	public void run() {
	      		// Runtime permissions apply from API 23 (Marshmallow). The answer goes to the
	      		// native side instead of being returned.
	      		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					OnIsAboveMarshmallow(true);
				}
	      		else {
					OnIsAboveMarshmallow(false);
	      		}
	      	}
	     });
	}

	public static native void OnIsPermissionGranted(boolean a_result);
	public static void IsPermissionGranted(String a_permission)
	{
		ms_activity = GameActivity.Get();
		final String applyPermission = a_permission;
		ms_activity.runOnUiThread(new Runnable() {
	      	public void run() {
		    	if (ActivityCompat.checkSelfPermission(ms_activity, applyPermission) == PackageManager.PERMISSION_GRANTED) {
					OnIsPermissionGranted(true);
		        } else {
					OnIsPermissionGranted(false);
		    	}
	       	}
	      });
	}

	// 필요한 권한을 요청했고 거부된 경우가 있으면 다이얼로그가 보여짐.(권한 요청이 필요한 사용자에게 설명)
	public static native void OnShouldShowRequestPermissionRationale(boolean a_result);
	/**
	 * Asks the support library whether a rationale should be shown for this permission, and
	 * forwards its boolean to the native callback from the UI thread.
	 */
	public static void ShouldShowRequestPermissionRationale(String a_permission)
	{
		ms_activity = GameActivity.Get();
		final String applyPermission = a_permission;
		ms_activity.runOnUiThread(new Runnable() {
	      	public void run() {
		    	if (ActivityCompat.shouldShowRequestPermissionRationale(ms_activity, applyPermission)) {
					OnShouldShowRequestPermissionRationale(true);
		    	} else {
					OnShouldShowRequestPermissionRationale(false);
		    	}
	       	}
	      });
	}

	/**
	 * Returns false at the first entry that is not PERMISSION_GRANTED, and true for an empty
	 * array. For example, [GRANTED, DENIED] gives false.
	 */
	public static boolean CheckAllGranted(int[] grantResults) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		return true;
	}

	/**
	 * Judges only the first grant result, so code 6000 with results [GRANTED, DENIED] reports
	 * true. A different request code, an empty permission array or an empty result array each
	 * report false.
	 */
	public static void OnPermissionsResult(int a_requestCode, String[] a_permissions, int[] a_grantResults) {
		if ((a_requestCode == REQUEST_CODE) && (a_permissions.length > 0)) {
			if (a_grantResults.length > 0)	{
				if (a_grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					OnResult(true);
				}
				else {
					OnResult(false);
				}
			}
			else {
				OnResult(false);
			}
		}
		else {
			OnResult(false);
		}
	}


	/**
	 * Receives the outcome of Request in native code, either directly or by way of
	 * OnPermissionsResult.
	 */
	public static native void OnResult(boolean a_result);
}
