// Stand-in for the Play Billing client: no machine here has the Play Store billing service it talks to.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {

    private final String originalJson;

    PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
