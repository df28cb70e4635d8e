package net.zalvovan.m.billing.raven.refer;

import net.zalvovan.m.billing.raven.Purchase;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing module's consume request: the purchases of the JSON array it is given.
 * A string that is not a JSON array gives no purchases. The transaction state is kept for the log.
 */
public class ConsumeData {
    private final boolean transactionState;
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    public ConsumeData(boolean transactionState, String purchasesJson) {
        this.transactionState = transactionState;
        try {
            JSONArray array = new JSONArray(purchasesJson);
            for (int i = 0; i < array.length(); i++) {
                purchases.add(new Purchase(array.get(i).toString()));
            }
        } catch (JSONException e) {
            purchases.clear();
        }
    }

    public List<Purchase> getConsumeData() {
        return purchases;
    }

    @Override
    public String toString() {
        return transactionState + " " + purchases.size() + " purchases";
    }
}
