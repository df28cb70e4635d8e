package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import java.util.List;

/**
 * Stand-in for the billing module's listener: the store's catalogue.
 */
public interface OnSkuListener {
    void onSkuList(IAPResult result, List<IAPSku> list);
}
