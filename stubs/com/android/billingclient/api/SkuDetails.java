// Stand-in for the Play Billing client: no machine here has the Play Store billing service it talks to.
package com.android.billingclient.api;

public class SkuDetails {

    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + ", " + type + "}";
    }
}
