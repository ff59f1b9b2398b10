// Stand-in for the Play Billing client: no machine here has the Play Store billing service it talks to.
package com.android.billingclient.api;

import org.json.JSONObject;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }
}
