// Stand-in for the Play Billing client: no machine here has the Play Store billing service it talks to.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
