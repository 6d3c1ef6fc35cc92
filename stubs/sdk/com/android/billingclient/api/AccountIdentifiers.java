/*
 * Stand-in for Google Play Billing's AccountIdentifiers (the billing library is not served here):
 * the obfuscated profile id that a billing flow was given (BillingFlowParams), carried back on its
 * Purchase.
 */
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
