/*
 * Drives the platform layer the way the engine would and prints what comes back, asserting
 * nothing. It builds a GameActivity and then goes through, in turn, permissions, battery and
 * network broadcasts, analytics and security calls, and the Facebook facade before and after
 * sign-in. It continues with the store facade, one DownloadService run against a local
 * AssetServer, and the buy-limit and coppa web pages. Several steps are followed by
 * NativeSide.idleUntil so that queued answers can arrive before the next step. find and follow are
 * public static because TosPagesTest reuses them to reach a page's WebView and feed it links.
 */
package com.zalvovan.ennt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeSide;
import com.facebook.AccessToken;
import com.zalvovan.Facebook;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.internal.WebViewController;
import com.zalvovan.uiview.tos.buylimit.BuyLimitContents;
import com.zalvovan.uiview.tos.coppa.CoppaEmailContents;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the engine's part and no more. It brings up GameActivity, calls the facades as
 * the engine does, binds DownloadService, opens the two web-view pages, and prints every native callback and listener call that
 * comes back. Not a test: it asserts nothing. Run it with
 * mvn -B test -Dtest=EngineStart
 */
@RunWith(RobolectricTestRunner.class)
public class EngineStart {

    @Test
    public void run() throws Exception {
        // setup() runs the activity through onCreate, so GameActivity.Get() returns this instance
        // from here on.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        Permission.Request(activity);
        Permission.Request(activity, Manifest.permission.CAMERA);
        // Calls the result handler directly with CAMERA granted. GameActivity passes the answer to
        // Permission.OnPermissionsResult, as if the system dialog had answered.
        activity.onRequestPermissionsResult(Permission.REQUEST_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Permission.IsAboveMarshmallow();
        Permission.IsPermissionGranted(Manifest.permission.CAMERA);
        Permission.ShouldShowRequestPermissionRationale(Manifest.permission.CAMERA);

        UxBatteryEventListener.Init(activity);
        // The extras give level 45 on a scale of 200, which is 22.5 percent, while charging. The
        // broadcast is sent after Init so a receiver it registers can see it.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 200).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        UxNetworkEventManager.Init(activity);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        NativeSide.idleUntil(() -> true);

        SingularLib.Initialize(activity, "api-key", "secret", "player-1");
        SingularLib.SendEventWithOneParam("player-1", "level_up", "level", "10");
        System.out.println("GetCertValue -> " + ZalvovanSSecurity.GetCertValue("custom"));
        ZalvovanSSecurity.Run("com.epicgames.ue4.GameActivity");

        ZalvovanSFacebook.Initialize(activity);
        // This profile request runs before sign-in and the one below runs after it, so both
        // answers print.
        ZalvovanSFacebook.requestMyProfile();
        // The profile's first two fields are the player id and Facebook id. The map goes from
        // Facebook id to player id, so friend fb-2 can be reported with player-2.
        Facebook.signIn(new Facebook.FacebookProfile("player-1", "fb-1", "Me", "http://img/1", "http://thumb/1"), Collections.singletonMap("fb-2", "player-2"));
        // The token carries two friends: fb-2 with a picture URL, and fb-3 with no picture and no
        // player id.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-1", new JSONArray()
                .put(new JSONObject().put("id", "fb-2").put("name", "Friend").put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://img/2"))))
                .put(new JSONObject().put("id", "fb-3").put("name", "Other"))));
        ZalvovanSFacebook.requestMyProfile();
        ZalvovanSFacebook.postFeed("hello", "http://forum.example/post");
        // The friends entry point is private, so it is reached by reflection. Invoking it with a
        // null target works because the method is static.
        java.lang.reflect.Method friends = ZalvovanSFacebook.class.getDeclaredMethod("requestFriendsForFacebook", int.class, String.class);
        friends.setAccessible(true);
        // Page size 1 with an empty cursor here, then cursor "1" below. GraphRequest pages from
        // the index given in the cursor, the same paging FacebookJobsTest checks.
        friends.invoke(null, 1, "");
        // GraphRequest posts its answer to the main looper, so this wait lets the answer arrive
        // before the next request.
        NativeSide.idleUntil(() -> true);
        friends.invoke(null, 1, "1");
        NativeSide.idleUntil(() -> true);

        System.out.println("CreateIAP -> " + ZalvovanSIAP.CreateIAP("GooglePlay"));
        ZalvovanSIAP.GetRemainTransactions(activity);
        ZalvovanSIAP.Purchase(activity, "{\"result\":0,\"productId\":\"gem_100\"}");
        ZalvovanSIAP.SkuList(activity, "inapp");
        ZalvovanSIAP.GetSubscriptionStatus(activity);
        ZalvovanSIAP.AntiFraud(activity, "GooglePlay", "game", "player-1", "android");

        File served = Files.createTempDirectory("served").toFile();
        File local = Files.createTempDirectory("local").toFile();
        Files.write(new File(served, "a.pak").toPath(), "first asset".getBytes());
        Files.write(new File(served, "b.pak").toPath(), "second asset".getBytes());
        // a.pak keeps its name and b.pak is saved as b_local.pak. 11 and 12 are the byte lengths
        // of the two texts, and the MD5 field is empty.
        Files.write(new File(local, DownloadService.DownloadRequestFilename).toPath(),
                ("a.pak|a.pak|11|\nb.pak|b_local.pak|12|\n").getBytes());
        try (AssetServer server = new AssetServer(served)) {
            DownloadService service = ((DownloadService.LocalBinder) Robolectric.setupService(DownloadService.class).onBind(new Intent())).getService();
            // The path is given here with a trailing slash, unlike in DownloadServiceTest.
            service.SetLocalPath(local.getPath() + "/");
            service.SetDownloadBaseUrl(server.baseUrl);
            // A one-element array lets the anonymous callback set a value that the enclosing
            // method reads.
            final DownloadFileStatus.Status[] finished = {null};
            service.registerCallback(new DownloadService.ICallback() {
                public void onProgressUpdate(long downloaded, long total) {
                    System.out.println("ICallback <- onProgressUpdate(" + downloaded + ", " + total + ")");
                }
                public void onDownloadFinished(DownloadFileStatus.Status lastError) {
                    System.out.println("ICallback <- onDownloadFinished(" + lastError + ")");
                    finished[0] = lastError;
                }
            });
            service.startDownload();
            // Waits for onDownloadFinished. Leaving the try block then closes the server.
            NativeSide.idleUntil(() -> finished[0] != null);
        }

        // One close listener is shared by both pages.
        OnWebViewEventListener closed = result -> System.out.println("OnWebViewEventListener <- onClosed(" + result + ")");
        WebViewController buyLimit = new BuyLimitContents("https://tos.example/buylimit", new BuyLimitContents.Listener() {
            public void onReceived(int level, long expireTime) { System.out.println("BuyLimitContents.Listener <- onReceived(" + level + ", " + expireTime + ")"); }
            public void onReportHandledException(Exception e) { System.out.println("BuyLimitContents.Listener <- onReportHandledException(" + e + ")"); }
            public void onReportPlatformLog(String message, int detailCode) { System.out.println("BuyLimitContents.Listener <- onReportPlatformLog(" + message + ", " + detailCode + ")"); }
        }).show(activity, closed);
        // First a link with an empty level, then one with both level and expire. TosPagesTest
        // shows that the complete form closes the buy-limit page.
        follow(buyLimit, "zalvovan://nmwebview/buylimit?level=");
        follow(buyLimit, "zalvovan://nmwebview/buylimit?level=3&expire=1767225600");
        WebViewController coppa = new CoppaEmailContents("https://tos.example/coppa", new CoppaEmailContents.Listener() {
            public void onReportHandledException(Exception e) { System.out.println("CoppaEmailContents.Listener <- onReportHandledException(" + e + ")"); }
            public void onReportPlatformLog(String message, int detailCode) { System.out.println("CoppaEmailContents.Listener <- onReportPlatformLog(" + message + ", " + detailCode + ")"); }
        }).show(activity, closed);
        // status=4 is the value TosPagesTest shows closing the coppa page.
        follow(coppa, "zalvovan://nmwebview/coppa?status=4");
    }

    /** The first view of exactly the given class in the page's dialog, or null. */
    public static <T extends View> T find(WebViewController page, Class<T> type) {
        // Breadth-first search from the dialog's decor view: the list is walked by index while
        // children are appended to its end, so each tree level is searched before the next.
        List<View> views = new ArrayList<>(List.of(page.getDialog().getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            // Exact class comparison, so subclasses of type are passed over.
            if (views.get(i).getClass() == type) {
                return type.cast(views.get(i));
            }
            // Views that are not ViewGroups add no children.
            for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(j));
            }
        }
        return null;
    }

    /** Hands a link to the page's WebViewClient, as the WebView does when the page follows it. */
    public static boolean follow(WebViewController page, String url) {
        WebView webView = find(page, WebView.class);
        System.out.println("page " + shadowOf(webView).getLastLoadedUrl() + " follows " + url);
        // Returns the page client's decision. True means the client handled the link itself, as
        // TosPagesTest asserts for app links; false leaves the WebView to load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }
}
