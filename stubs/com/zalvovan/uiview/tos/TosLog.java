package com.zalvovan.uiview.tos;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the terms-of-service log server, which can't be had here: writes each log record
 * it is handed to logcat.
 */
public class TosLog {
    private static final String TAG = "TosLog";

    public static void send(int logId, int logDetailId, Map<String, Object> detail) {
        Log.i(TAG, "send " + logId + " " + logDetailId + " " + detail);
    }
}
