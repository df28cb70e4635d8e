package com.zalvovan.gmc2;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GMC2, the game's remote config server: answers no value for a key unless a test's
 * own call to set gave one.
 */
public class GMC2 {
    private static final String TAG = "GMC2";
    private static final Map<String, String> values = new HashMap<String, String>();

    public static String get(String key) {
        Log.i(TAG, "get " + key + " = " + values.get(key));
        return values.get(key);
    }

    public static void set(String key, String value) {
        values.put(key, value);
    }
}
