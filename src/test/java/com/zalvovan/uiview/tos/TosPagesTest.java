/*
 * Tests the buy-limit and coppa web-view pages hosted in a plain Activity. It covers how each
 * dialog is set up, which in-page links close it, how bad links reach the listener, and how the
 * not-show-today box affects a later show. Both listeners and the close callback write into one
 * calls list, so a single assertion checks the order of all events. Links are fed through
 * EngineStart.follow, which calls the page's WebViewClient directly.
 */
package com.zalvovan.uiview.tos;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.zalvovan.gmc2.GMC2;
import com.zalvovan.uiview.internal.WebViewController;
import com.zalvovan.uiview.tos.buylimit.BuyLimitContents;
import com.zalvovan.uiview.tos.coppa.CoppaEmailContents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static com.zalvovan.ennt.EngineStart.follow;
import static com.zalvovan.ennt.EngineStart.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TosPagesTest {
    /**
     * Entries are "received" with level and expire, "log" with the detail code, an exception's
     * simple class name, or "closed" with the result code.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    private final BuyLimitContents.Listener buyLimitListener = new BuyLimitContents.Listener() {
        public void onReceived(int level, long expireTime) { calls.add("received " + level + " " + expireTime); }
        public void onReportHandledException(Exception e) { calls.add(e.getClass().getSimpleName()); }
        public void onReportPlatformLog(String message, int detailCode) { calls.add("log " + detailCode); }
    };
    private final CoppaEmailContents.Listener coppaListener = new CoppaEmailContents.Listener() {
        public void onReportHandledException(Exception e) { calls.add(e.getClass().getSimpleName()); }
        public void onReportPlatformLog(String message, int detailCode) { calls.add("log " + detailCode); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private WebViewController buyLimit() {
        // show may return null, as notShowTodayClickMarksCoppaButNotBuyLimit shows for coppa.
        return new BuyLimitContents("https://tos.example/buylimit", buyLimitListener).show(activity, r -> calls.add("closed " + r.getCode()));
    }

    private WebViewController coppa() {
        return new CoppaEmailContents("https://tos.example/coppa", coppaListener).show(activity, r -> calls.add("closed " + r.getCode()));
    }

    @Test
    public void buyLimitPageShowsWithItsConfigAndClosesOnLevel() {
        // The configuration is set before show and use_gnb is cleared right after, so the
        // assertions see what show built from it.
        GMC2.set("buy_limit_use_gnb", "true");
        GMC2.set("buy_limit_stroke_color", "#FF0000");
        WebViewController page = buyLimit();
        GMC2.set("buy_limit_use_gnb", null);
        assertTrue(page.getDialog().isShowing());
        assertEquals("https://tos.example/buylimit", shadowOf(find(page, WebView.class)).getLastLoadedUrl());
        assertTrue(find(page, WebView.class).getSettings().getUserAgentString().endsWith(" TermsOfService/4.7.0.1.1"));
        // The buy-limit dialog dims what is behind it and contains a Button; the coppa test
        // asserts the opposite of both.
        assertNotEquals(0, page.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        assertNotNull(find(page, Button.class));
        assertTrue(follow(page, "zalvovan://nmwebview/buylimit?level=3&expire=1767225600"));
        // A full level and expire give onReceived with both values, then a close with code 1.
        assertEquals(List.of("received 3 1767225600", "closed 1"), calls);
        assertFalse(page.getDialog().isShowing());
    }

    @Test
    public void buyLimitErrorsKeepThePageOpen() {
        WebViewController page = buyLimit();
        follow(page, "zalvovan://nmwebview/buylimit?expire=5");
        follow(page, "zalvovan://nmwebview/buylimit?level=x&expire=5");
        follow(page, "zalvovan://nmwebview/buylimit?level=3");
        follow(page, "zalvovan://nmwebview/sendlog?logId=1&logDetailId=2");
        follow(page, "zalvovan://nmwebview/sendlog?logId=a&logDetailId=2&logDes={}");
        // Traced in order: a missing level gives log -5104005; a level of x and a missing expire
        // each give NumberFormatException; sendlog without logDes gives JSONException; a
        // non-numeric logId gives NumberFormatException. None of these closes the page.
        assertEquals(List.of("log -5104005", "NumberFormatException", "NumberFormatException", "JSONException", "NumberFormatException"), calls);
        assertTrue(page.getDialog().isShowing());
        // A link outside the app scheme returns false, leaving the WebView to load it.
        assertFalse(follow(page, "https://tos.example/other"));
    }

    @Test
    public void sendLogAndAppEventLinks() {
        WebViewController page = buyLimit();
        assertTrue(follow(page, "zalvovan://nmwebview/sendlog?logId=1&logDetailId=2&logDes={\"a\":{\"b\":[1]}}"));
        // logDes is parsed from JSON, and the log shows the nested object and array as a map and a
        // list.
        assertTrue(ShadowLog.getLogsForTag("TosLog").get(0).msg.endsWith("send 1 2 {a={b=[1]}}"));
        assertTrue(follow(page, "zalvovan://termsofservice/shop"));
        // An app link starts an activity with the link as its data, and the page closes.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("zalvovan://termsofservice/shop", started.getDataString());
        assertEquals(List.of("closed 1"), calls);
    }

    @Test
    public void notShowTodayClickMarksCoppaButNotBuyLimit() {
        // The box on the buy-limit page does not stop a second page, but on coppa it does, so the
        // next coppa() returns null.
        find(buyLimit(), CheckBox.class).performClick();
        assertNotNull(buyLimit());
        find(coppa(), CheckBox.class).performClick();
        assertNull(coppa());
    }

    @Test
    public void coppaPageShowsAndClosesOnStatus4() {
        WebViewController page = coppa();
        assertEquals("https://tos.example/coppa", shadowOf(find(page, WebView.class)).getLastLoadedUrl());
        // The coppa page pans for the soft keyboard, does not dim, and has no Button.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, page.getDialog().getWindow().getAttributes().softInputMode);
        assertEquals(0, page.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        assertNull(find(page, Button.class));
        // Traced in order: a missing status gives log -5103005; status 2 gives log -5103006;
        // status x and sendlog without logDetailId each give NumberFormatException. Only status 4
        // closes the page.
        follow(page, "zalvovan://nmwebview/coppa");
        follow(page, "zalvovan://nmwebview/coppa?status=2");
        follow(page, "zalvovan://nmwebview/coppa?status=x");
        follow(page, "zalvovan://nmwebview/sendlog?logId=1");
        assertTrue(page.getDialog().isShowing());
        assertTrue(follow(page, "zalvovan://nmwebview/coppa?status=4"));
        assertEquals(List.of("log -5103005", "log -5103006", "NumberFormatException", "NumberFormatException", "closed 1"), calls);
        assertFalse(page.getDialog().isShowing());
    }
}
