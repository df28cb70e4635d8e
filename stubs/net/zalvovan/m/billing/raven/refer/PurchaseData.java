package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing module's purchase request: the game server's initialize response, a
 * JSON object whose "result" is 0 when the purchase may go ahead. A response that does not parse,
 * or has no result, gives -1.
 */
public class PurchaseData {
    private final String response;
    private int result = -1;

    public PurchaseData(String initializeResponse) {
        response = initializeResponse;
        try {
            result = new JSONObject(initializeResponse).optInt("result", -1);
        } catch (JSONException e) {
            result = -1;
        }
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return response;
    }
}
