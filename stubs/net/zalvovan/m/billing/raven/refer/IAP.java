package net.zalvovan.m.billing.raven.refer;

import android.content.Context;
import android.util.Log;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetSubscriptionStatusListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnRestoreSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the billing module, which answers unpaid: a purchase fails as NOT_PAID, no
 * transaction is pending, no subscription is active and the catalogue is empty. Only a test's own
 * call to the setters below changes that. Each call logs what it is handed.
 */
public class IAP {
    private static final String TAG = "IAP";
    public static final int NOT_PAID = 1;

    private static boolean paid = false;
    private static List<Purchase> pending = new ArrayList<Purchase>();
    private static List<Map<String, Object>> subscriptions = new ArrayList<Map<String, Object>>();
    private static List<IAPSku> skus = new ArrayList<IAPSku>();

    private static final IAPResult OK = new IAPResult(0, 0, "");

    public static void setPaid(boolean isPaid) { paid = isPaid; }
    public static void setPending(List<Purchase> purchases) { pending = purchases; }
    public static void setSubscriptions(List<Map<String, Object>> list) { subscriptions = list; }
    public static void setSkus(List<IAPSku> list) { skus = list; }

    public static boolean createIAP(String store) {
        Log.i(TAG, "createIAP " + store);
        return true;
    }

    public static void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        Log.i(TAG, "getRemainTransactions");
        listener.onGetRemainTransactions(OK, pending);
    }

    public static void purchase(Context context, PurchaseData data, OnPurchaseListener listener) {
        Log.i(TAG, "purchase " + data);
        if (paid) {
            listener.onPurchase(OK, new Purchase(data.toString()));
        } else {
            listener.onPurchase(new IAPResult(NOT_PAID, NOT_PAID, "not paid"), null);
        }
    }

    public static void consumeItems(Context context, ConsumeData data, OnConsumeItemsListener listener) {
        Log.i(TAG, "consumeItems " + data);
        listener.onConsumeItems(OK);
    }

    public static void antiFraud(Context context, TransactionData data, OnFraudListener listener) {
        Log.i(TAG, "antiFraud " + data);
        listener.onFraud(OK);
    }

    public static void skuList(Context context, SkuData data, OnSkuListener listener) {
        Log.i(TAG, "skuList " + data);
        listener.onSkuList(OK, skus);
    }

    public static void getSubscriptionStatus(OnGetSubscriptionStatusListener listener) {
        Log.i(TAG, "getSubscriptionStatus");
        listener.onGetSubscriptionStatus(OK, subscriptions);
    }

    public static void restoreSubscriptions(OnRestoreSubscriptionsListener listener) {
        Log.i(TAG, "restoreSubscriptions");
        listener.onRestoreSubscriptions(OK, subscriptions);
    }
}
