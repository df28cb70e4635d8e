package net.zalvovan.m.billing.raven.refer;

/**
 * Stand-in for the billing module's anti-fraud request: the four values the check is given.
 */
public class TransactionData {
    private final String storeType;
    private final String gameCode;
    private final String platformId;
    private final String platformCode;

    public TransactionData(String storeType, String gameCode, String platformId, String platformCode) {
        this.storeType = storeType;
        this.gameCode = gameCode;
        this.platformId = platformId;
        this.platformCode = platformCode;
    }

    @Override
    public String toString() {
        return storeType + " " + gameCode + " " + platformId + " " + platformCode;
    }
}
