package com.singular.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the attribution SDK: logs what it is handed. init resolves a launch intent's data
 * URI, if the config has one, to the config's link handler.
 */
public class Singular {
    private static final String TAG = "Singular";

    public static void init(Context context, SingularConfig config) {
        Log.i(TAG, "init " + config);
        Uri link = config.intent == null ? null : config.intent.getData();
        if (link != null && config.linkHandler != null) {
            config.linkHandler.onResolved(new SingularLinkParams(link.toString(), link.getQueryParameter("passthrough"), false));
        }
    }

    public static void eventJSON(String eventName, JSONObject params) {
        Log.i(TAG, "eventJSON " + eventName + " " + params);
    }

    public static void setCustomUserId(String customId) {
        Log.i(TAG, "setCustomUserId " + customId);
    }
}
