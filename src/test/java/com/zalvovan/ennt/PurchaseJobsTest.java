/*
 * Tests the store facade ZalvovanSIAP by comparing the NativeSide.calls entries it leaves for
 * purchases, pending transactions, consumption, SKU and subscription look-ups, and anti-fraud. IAP
 * is configured through static setters, so each test can change what it reports. The After method
 * sets IAP back to unpaid with empty lists.
 */
package com.zalvovan.ennt;

import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeSide;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Purchases, store look-ups and anti-fraud against the billing stand-in, which answers unpaid unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private GameActivity activity;

    @Before
    public void start() {
        // The static call list is cleared so each test sees only its own entries.
        NativeSide.calls.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void unpaid() {
        // Restores the defaults so that paid state or lists set by one test do not carry into the
        // next.
        IAP.setPaid(false);
        IAP.setPending(List.of());
        IAP.setSubscriptions(List.of());
        IAP.setSkus(List.of());
    }

    @Test
    public void purchasesTransactionsAndConsumption() {
        assertTrue(ZalvovanSIAP.CreateIAP("GooglePlay"));
        // Three purchases leave two OnPurchase entries: an unpaid failure, and, after
        // setPaid(true), a success that echoes the request JSON in its list.
        ZalvovanSIAP.Purchase(activity, "{\"result\":0}");
        ZalvovanSIAP.Purchase(activity, "{\"result\":3}");
        IAP.setPaid(true);
        ZalvovanSIAP.Purchase(activity, "{\"result\":0,\"id\":\"t1\"}");
        // Before setPending there are no transactions, so the first answer is empty and the second
        // lists both.
        ZalvovanSIAP.GetRemainTransactions(activity);
        IAP.setPending(List.of(new Purchase("{\"id\":\"t1\"}"), new Purchase("{\"id\":\"t2\"}")));
        ZalvovanSIAP.GetRemainTransactions(activity);
        // These two consume calls leave a single OnConsumeItems entry.
        ZalvovanSIAP.ConsumeItems(activity, true, "[]");
        ZalvovanSIAP.ConsumeItems(activity, true, "[{\"id\":\"t1\"}]");
        assertEquals(List.of("OnPurchase(1, 1, not paid, false, )", "OnPurchase(0, 0, , true, [{\"result\":0,\"id\":\"t1\"}])",
                "OnGetRemainTransactions()", "OnGetRemainTransactions([{\"id\":\"t1\"},{\"id\":\"t2\"}])", "OnConsumeItems(0, , true)"), NativeSide.calls);
    }

    @Test
    public void storeLookUps() {
        ZalvovanSIAP.SkuList(activity, "inapp");
        IAP.setSkus(List.of(new IAPSku("i1", "gem", "$1.00", "1.00", "USD")));
        // With no SKUs only the look-up result appears. With one SKU its five fields come first.
        ZalvovanSIAP.SkuList(activity, "inapp");
        // Only the active and lapse states are reported; the expired entry and the entry without a
        // state are left out. Both calls end with a look-up result: 1 for status and 2 for
        // restore.
        IAP.setSubscriptions(List.of(Map.of("subscriptionState", "active", "productId", "a"), Map.of("subscriptionState", "lapse", "productId", "l"),
                Map.of("subscriptionState", "expired", "productId", "e"), Map.of("productId", "n")));
        ZalvovanSIAP.GetSubscriptionStatus(activity);
        ZalvovanSIAP.RestoreSubscriptions(activity);
        assertEquals(List.of("OnLookUpResult(true, 0)", "OnSkuList(0, , i1, gem, $1.00, 1.00, USD)", "OnLookUpResult(true, 0)",
                "OnSubscriptionStatus(a)", "OnSubscriptionStatus(l)", "OnLookUpResult(true, 1)",
                "OnSubscriptionStatus(a)", "OnSubscriptionStatus(l)", "OnLookUpResult(true, 2)"), NativeSide.calls);
    }

    @Test
    public void antiFraudForwardsTheCheck() {
        ZalvovanSIAP.AntiFraud(activity, "GooglePlay", "game", "pid", "android");
        // The check's four arguments are logged in order under the IAP tag.
        assertEquals("antiFraud GooglePlay game pid android", ShadowLog.getLogsForTag("IAP").get(0).msg);
        assertEquals(List.of("OnAntiFraud(0, )"), NativeSide.calls);
    }
}
