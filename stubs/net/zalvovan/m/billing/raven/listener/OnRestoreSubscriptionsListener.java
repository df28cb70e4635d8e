package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the billing module's listener: the restored subscriptions and their states.
 */
public interface OnRestoreSubscriptionsListener {
    void onRestoreSubscriptions(IAPResult result, List<Map<String, Object>> list);
}
