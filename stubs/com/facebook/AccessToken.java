package com.facebook;

import android.util.Log;

import org.json.JSONArray;

/**
 * Stand-in for the Facebook sign-in token. Signed out (no token) until a caller signs in with
 * setCurrentAccessToken; the token carries the signed-in user's friends, which GraphRequest pages
 * through.
 */
public class AccessToken {
    private static final String TAG = "AccessToken";
    private static AccessToken current = null;

    final String userId;
    final JSONArray friends;

    public AccessToken(String userId, JSONArray friends) {
        this.userId = userId;
        this.friends = friends;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        Log.i(TAG, "setCurrentAccessToken " + (token == null ? null : token.userId));
        current = token;
    }
}
