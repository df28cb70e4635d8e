package com.singular.sdk;

import android.content.Intent;

/**
 * Stand-in for the attribution SDK's configuration: keeps what it is handed for Singular.init.
 */
public class SingularConfig {
    final String apiKey;
    final String secretKey;
    Intent intent;
    SingularLinkHandler linkHandler;
    boolean loggingEnabled;
    int logLevel;
    String customUserId;

    public SingularConfig(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        this.intent = intent;
        this.linkHandler = handler;
        return this;
    }

    public SingularConfig withLoggingEnabled() {
        loggingEnabled = true;
        return this;
    }

    public SingularConfig withLogLevel(int level) {
        logLevel = level;
        return this;
    }

    public SingularConfig withCustomUserId(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }

    @Override
    public String toString() {
        return "apiKey=" + apiKey + " secretKey=" + secretKey + " logging=" + loggingEnabled + " logLevel=" + logLevel + " customUserId=" + customUserId;
    }
}
