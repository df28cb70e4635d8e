/*
 * Drives the device-facing entry points against a live GameActivity and checks what reaches the
 * native side. That is either callback strings collected by NativeSide or messages logged under a
 * tag and read back through ShadowLog. Each test starts from an empty call list and a freshly
 * set-up activity launched with a view intent. Broadcasts are delivered by idling the main looper.
 * The expected lists are exact and ordered, so an extra, missing or reordered callback fails the
 * test.
 */
package com.zalvovan.ennt;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeSide;

import nmss.app.NmssSa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Permissions, battery, network, attribution and security. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private GameActivity activity;

    @Before
    public void start() {
        // The list is cleared before the activity is built, so anything setup sends to the native
        // side would have to appear in every expected list.
        NativeSide.calls.clear();
        // setup takes the activity through create, start and resume before the test acts on it.
        activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?passthrough=p"))).setup().get();
    }

    private static String logs(String tag) {
        // Joins one tag's messages with newlines in the order they were logged, so a test can
        // compare a whole log as one string.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    private void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        // sendBroadcast only queues delivery, and idling the main looper runs the receivers before
        // the next step reads calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionRequestsAnswerOnResult() {
        Permission.Request(activity);
        Permission.Request(activity, CAMERA);
        // Robolectric records the request instead of showing a dialog, and this confirms
        // Permission sent it under REQUEST_CODE.
        assertEquals(Permission.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] camera = {CAMERA};
        activity.onRequestPermissionsResult(Permission.REQUEST_CODE, camera, new int[]{0});
        activity.onRequestPermissionsResult(Permission.REQUEST_CODE, camera, new int[]{-1});
        activity.onRequestPermissionsResult(1, camera, new int[]{0});
        activity.onRequestPermissionsResult(Permission.REQUEST_CODE, new String[0], new int[0]);
        activity.onRequestPermissionsResult(Permission.REQUEST_CODE, camera, new int[0]);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        Permission.Request(activity, CAMERA);
        // The five results in the middle are expected to answer true, false, false, false, false.
        // Only a grant of 0 under REQUEST_CODE counts as success. A -1 grant, request code 1, an
        // empty permission list and empty grant results are each a refusal. The final true comes
        // from requesting a permission already granted.
        assertEquals(List.of("OnResult(true)", "OnResult(true)", "OnResult(false)", "OnResult(false)", "OnResult(false)", "OnResult(false)", "OnResult(true)"), NativeSide.calls);
    }

    @Test
    public void permissionQueriesAnswerTheirCallbacks() {
        Permission.IsPermissionGranted(CAMERA);
        Permission.ShouldShowRequestPermissionRationale(CAMERA);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Both answers are flipped from their defaults, so the second pair of queries is expected
        // to report true where the first pair reported false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        Permission.IsPermissionGranted(CAMERA);
        Permission.ShouldShowRequestPermissionRationale(CAMERA);
        Permission.IsAboveMarshmallow();
        assertEquals(List.of("OnIsPermissionGranted(false)", "OnShouldShowRequestPermissionRationale(false)", "OnIsPermissionGranted(true)",
                "OnShouldShowRequestPermissionRationale(true)", "OnIsAboveMarshmallow(true)"), NativeSide.calls);
    }

    @Test
    public void batteryAndNetworkReports() {
        UxBatteryEventListener.Init(activity);
        UxNetworkEventManager.Init(activity);
        // The expected report for level 45 of scale 200 is 22.0 with status 2, so changing these
        // extras means recomputing the expected ratio.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 200).putExtra("status", 2));
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each connectivity broadcast is expected to yield an airplane report followed by a
        // network report.
        broadcast(connectivity);
        // Airplane mode is turned on before the second broadcast, so the second and third
        // broadcasts report 1. The second also flags no connectivity, and the third follows the
        // clearing of the active network; both give network type -1.
        Settings.System.putInt(activity.getContentResolver(), "airplane_mode_on", 1);
        broadcast(new Intent(connectivity).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        broadcast(connectivity);
        assertEquals(List.of("OnBatteryChanged(2, 22.0)", "OnAirplaneChanged(0)", "OnNetworkChanged(" + ConnectivityManager.TYPE_MOBILE + ")",
                "OnAirplaneChanged(1)", "OnNetworkChanged(-1)", "OnAirplaneChanged(1)", "OnNetworkChanged(-1)"), NativeSide.calls);
    }

    @Test
    public void attributionSendsItsEventsOnceInitialized() throws Exception {
        Field context = SingularLib.class.getDeclaredField("ms_context");
        context.setAccessible(true);
        // Clearing the static context by reflection makes the library start out uninitialized, so
        // the event sent next is expected to leave no line in the log.
        context.set(null, null);
        SingularLib.SendEvent("early", "dropped");
        SingularLib.Initialize(activity, "key", "secret", "pid");
        SingularLib.SendEvent("u1", "stage_clear");
        SingularLib.SendEventWithOneParam("u1", "level_up", "level", "10");
        SingularLib.SetCustomUserId("u2");
        // The expected log shows Initialize writing its init line and an app-open event before any
        // SendEvent, and SetCustomUserId logging the new id.
        assertEquals("init apiKey=key secretKey=secret logging=true logLevel=4 customUserId=pid\n"
                + "eventJSON app_open_event {\"appGuid\":\"key\"}\n"
                + "eventJSON stage_clear {\"user_id\":\"u1\"}\n"
                + "eventJSON level_up {\"user_id\":\"u1\",\"level\":\"10\"}\n"
                + "setCustomUserId u2", logs("Singular"));
        // The upper-case tag is a separate log, and contains lets other lines in it vary.
        assertTrue(logs("SINGULAR").contains("\nprocessDeeplink\n"));
    }

    @Test
    public void securityModuleGetsEachCall() {
        ZalvovanSSecurity.Run("com.epicgames.ue4.GameActivity");
        // GetCertValue is expected to return what the security module returns for the same key.
        // The direct call on the left is why getCertValue appears twice in the log.
        assertEquals(NmssSa.getInstObj().getCertValue("custom"), ZalvovanSSecurity.GetCertValue("custom"));
        ZalvovanSSecurity.DetectApkIntgError(true, false);
        ZalvovanSSecurity.SendPoint(1.5f, 2f);
        // SendPoint's floats are logged as float text, so 2f reads 2.0.
        assertEquals("run com.epicgames.ue4.GameActivity\ngetCertValue custom\ngetCertValue custom\ndetectApkIntgError true false\nGetPoint 1.5 2.0", logs("NmssSa"));
    }
}
