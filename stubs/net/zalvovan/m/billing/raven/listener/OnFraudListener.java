package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Stand-in for the billing module's listener: the outcome of the anti-fraud check.
 */
public interface OnFraudListener {
    void onFraud(IAPResult result);
}
