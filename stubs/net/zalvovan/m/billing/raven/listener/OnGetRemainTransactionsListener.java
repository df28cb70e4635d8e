package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import java.util.List;

/**
 * Stand-in for the billing module's listener: the pending purchases.
 */
public interface OnGetRemainTransactionsListener {
    void onGetRemainTransactions(IAPResult result, List<Purchase> list);
}
