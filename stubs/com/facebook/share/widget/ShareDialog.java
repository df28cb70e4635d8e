package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for Facebook's share dialog: logs the content it is asked to show, and how.
 */
public class ShareDialog {
    private static final String TAG = "ShareDialog";

    public enum Mode { WEB }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content, Mode mode) {
        Log.i(TAG, "show " + mode + " " + content + " on " + activity.getClass().getSimpleName());
    }
}
