package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Stand-in for the billing module's listener: the outcome of a purchase.
 */
public interface OnPurchaseListener {
    void onPurchase(IAPResult result, Purchase purchase);
}
