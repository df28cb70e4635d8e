package net.zalvovan.m.billing.raven.refer;

/**
 * Stand-in for the billing module's result: a response code, 0 on success, a detail code and a
 * message.
 */
public class IAPResult {
    private final int response;
    private final int detailCode;
    private final String message;

    public IAPResult(int response, int detailCode, String message) {
        this.response = response;
        this.detailCode = detailCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public int getResponse() {
        return response;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }
}
