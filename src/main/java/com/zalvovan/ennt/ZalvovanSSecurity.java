/*
 * Forwards each call to the NmssSa singleton, fetched again on every call, passing the arguments
 * through unchanged and returning getCertValue's result.
 */
package com.zalvovan.ennt;

import nmss.app.NmssSa;

public class ZalvovanSSecurity
{
	static public void Run(String a_classname) {
		NmssSa nmssSa = NmssSa.getInstObj();

		nmssSa.run(a_classname);
	}

	static public String GetCertValue(String a_custom) {
		NmssSa nmssSa = NmssSa.getInstObj();
		return nmssSa.getCertValue(a_custom);
	}
	
	static public void DetectApkIntgError(boolean a_isAuthApkIntg, boolean a_isAuthSignerIntg) {
		NmssSa nmssSa = NmssSa.getInstObj();
		nmssSa.detectApkIntgError(a_isAuthApkIntg, a_isAuthSignerIntg);		
	}

	/**
	 * Passes the two coordinates on to GetPoint.
	 */
	static public void SendPoint(float a_x, float a_y) {
		NmssSa nmssSa = NmssSa.getInstObj();
		nmssSa.GetPoint(a_x, a_y);

	}	
};
