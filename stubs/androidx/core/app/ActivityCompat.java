package androidx.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.util.Log;

/**
 * Stand-in for androidx.core's ActivityCompat, doing the same work through the framework's
 * Activity and Context permission methods. The real class ships only in an AAR, whose classes.jar
 * Maven cannot put on the compile class path without an extra unpacking build step.
 */
public class ActivityCompat {
    private static final String TAG = "ActivityCompat";

    public static int checkSelfPermission(Context context, String permission) {
        Log.i(TAG, "checkSelfPermission " + permission);
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        Log.i(TAG, "requestPermissions " + String.join(",", permissions) + " " + requestCode);
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        Log.i(TAG, "shouldShowRequestPermissionRationale " + permission);
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
