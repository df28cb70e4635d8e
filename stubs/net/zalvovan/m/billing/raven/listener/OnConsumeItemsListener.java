package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Stand-in for the billing module's listener: the outcome of consuming purchases.
 */
public interface OnConsumeItemsListener {
    void onConsumeItems(IAPResult result);
}
