// Stand-in for the Play Billing client: no machine here has the Play Store billing service it talks to.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
