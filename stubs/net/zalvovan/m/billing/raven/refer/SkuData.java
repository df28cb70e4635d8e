package net.zalvovan.m.billing.raven.refer;

/**
 * Stand-in for the billing module's catalogue request: the SKU type asked for.
 */
public class SkuData {
    private final String skuType;

    public SkuData(String skuType) {
        this.skuType = skuType;
    }

    @Override
    public String toString() {
        return skuType;
    }
}
