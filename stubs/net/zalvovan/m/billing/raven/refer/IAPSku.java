package net.zalvovan.m.billing.raven.refer;

/**
 * Stand-in for one item of the store's catalogue.
 */
public class IAPSku {
    private final String itemId;
    private final String productId;
    private final String dispAmount;
    private final String amount;
    private final String currencyCd;

    public IAPSku(String itemId, String productId, String dispAmount, String amount, String currencyCd) {
        this.itemId = itemId;
        this.productId = productId;
        this.dispAmount = dispAmount;
        this.amount = amount;
        this.currencyCd = currencyCd;
    }

    public String getItemId() { return itemId; }
    public String getProductId() { return productId; }
    public String getDispAmount() { return dispAmount; }
    public String getAmount() { return amount; }
    public String getCurrencyCd() { return currencyCd; }
}
