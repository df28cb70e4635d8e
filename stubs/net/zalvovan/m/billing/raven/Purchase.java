package net.zalvovan.m.billing.raven;

/**
 * Stand-in for the billing module's purchase: the purchase's JSON as the store gave it.
 */
public class Purchase {
    private final String json;

    public Purchase(String json) {
        this.json = json;
    }

    public String toJSONString() {
        return json;
    }
}
