/*
 * In tests these shadows stand in for the native library. Each shadow replaces a static callback
 * of a project class with a call to receive, so a test can compare the recorded calls with the
 * exact strings it expects. Tests clear calls before each case and read it after driving the code.
 * idleUntil covers work that completes on the main looper.
 */
package com.epicgames.ue4;

import android.os.Looper;

import com.zalvovan.ennt.Permission;
import com.zalvovan.ennt.UxBatteryEventListener;
import com.zalvovan.ennt.UxNetworkEventManager;
import com.zalvovan.ennt.ZalvovanSFacebook;
import com.zalvovan.ennt.ZalvovanSIAP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's C++ side under Robolectric: shadows of the project's classes receive each native
 * callback, which is recorded as "Name(arg, arg)" and printed. robolectric.properties registers
 * them.
 */
public class NativeSide {
    /**
     * The list is static, so entries persist from one test to the next until cleared. Being
     * copy-on-write, it lets callbacks recorded on other threads be appended while a test reads
     * it.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    /**
     * Each argument is formatted with String.valueOf, so null becomes null and a float prints with
     * a decimal. For example, receive("OnPurchase", 0, 1, "ok", true, null) records OnPurchase(0,
     * 1, ok, true, null). With no arguments the result is Name().
     */
    public static void receive(String name, Object... args) {
        List<String> values = new ArrayList<String>();
        for (Object arg : args) {
            values.add(String.valueOf(arg));
        }
        String call = name + "(" + String.join(", ", values) + ")";
        System.out.println("native <- " + call);
        calls.add(call);
    }

    /** Runs the main looper until done or 20 seconds have passed, as the engine's loop would. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The body runs at least once, so the looper is drained even when done is already true.
        // The 5 ms sleep gives other threads time between drains. On timeout the method returns
        // without failing and leaves the check to the caller.
        long deadline = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    @Implements(Permission.class)
    public static class ShadowPermission {
        @Implementation protected static void OnResult(boolean result) { receive("OnResult", result); }
        @Implementation protected static void OnIsAboveMarshmallow(boolean result) { receive("OnIsAboveMarshmallow", result); }
        @Implementation protected static void OnIsPermissionGranted(boolean result) { receive("OnIsPermissionGranted", result); }
        @Implementation protected static void OnShouldShowRequestPermissionRationale(boolean result) { receive("OnShouldShowRequestPermissionRationale", result); }
    }

    /**
     * Only OnBatteryChanged is replaced, and other methods of the class keep their real code. The
     * ratio is recorded as a float, so an expected string shows it with a decimal, such as 22.0.
     */
    @Implements(UxBatteryEventListener.class)
    public static class ShadowUxBatteryEventListener extends ShadowBroadcastReceiver {
        @Implementation protected static void OnBatteryChanged(int status, float ratio) { receive("OnBatteryChanged", status, ratio); }
    }

    @Implements(UxNetworkEventManager.class)
    public static class ShadowUxNetworkEventManager {
        @Implementation protected static void OnAirplaneChanged(int state) { receive("OnAirplaneChanged", state); }
        @Implementation protected static void OnNetworkChanged(int type) { receive("OnNetworkChanged", type); }
    }

    /**
     * The lists print through their own toString, and a null afterToken is recorded as the text
     * null.
     */
    @Implements(ZalvovanSFacebook.class)
    public static class ShadowZalvovanSFacebook {
        @Implementation protected static void OnRequestMyProfile(boolean success, List<String> list) { receive("OnRequestMyProfile", success, list); }
        @Implementation protected static void OnPostFeedSuccess() { receive("OnPostFeedSuccess"); }
        @Implementation protected static void OnRequestFriendsProfile(boolean success, List<List<String>> list, String afterToken) { receive("OnRequestFriendsProfile", success, list, afterToken); }
    }

    /**
     * Every parameter is recorded in order, so an expected string must list all seven values of
     * OnSkuList, nulls included.
     */
    @Implements(ZalvovanSIAP.class)
    public static class ShadowZalvovanSIAP {
        @Implementation protected static void OnGetRemainTransactions(String json) { receive("OnGetRemainTransactions", json); }
        @Implementation protected static void OnPurchase(int result, int detailCode, String detailMsg, boolean isSuccess, String iapResponse) { receive("OnPurchase", result, detailCode, detailMsg, isSuccess, iapResponse); }
        @Implementation protected static void OnConsumeItems(int result, String msg, boolean isSuccess) { receive("OnConsumeItems", result, msg, isSuccess); }
        @Implementation protected static void OnAntiFraud(int result, String msg) { receive("OnAntiFraud", result, msg); }
        @Implementation protected static void OnSkuList(int result, String msg, String itemId, String productId, String dispAmount, String amount, String currencyCd) { receive("OnSkuList", result, msg, itemId, productId, dispAmount, amount, currencyCd); }
        @Implementation protected static void OnSubscriptionStatus(String productId) { receive("OnSubscriptionStatus", productId); }
        @Implementation protected static void OnLookUpResult(boolean status, int resultType) { receive("OnLookUpResult", status, resultType); }
    }
}
