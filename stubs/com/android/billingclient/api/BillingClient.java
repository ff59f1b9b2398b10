// Stand-in for the Play Billing client: no machine here has the Play Store billing service it talks to.
// Setup succeeds, but there is no store to pay in, so every purchase flow ends unpaid (USER_CANCELED).
// The purchases made are kept on the device in the "billing_stand_in" preferences, and only a test's
// own call to makePurchase adds one. Every answer comes later on the main looper, as the real client's.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    /** The client that connected last: the one a purchase made by makePurchase is reported to. */
    private static BillingClient connectedClient;

    private final SharedPreferences purchasesMade;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.purchasesMade = context.getApplicationContext().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build checks nothing. The real builder's build throws when
         * pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        connectedClient = this;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        if (connectedClient == this) {
            connectedClient = null;
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        // Makes one SkuDetails per requested id, with no price, and every id counts as found. The
        // real client asks Google Play and returns only known products.
        for (String sku : params.skusList) {
            skuDetailsList.add(new SkuDetails(sku, params.skuType));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        try {
            // A token never stored here still gets an entry holding only "acknowledged", and the
            // reply is OK. The real client sends the acknowledgement to Google Play.
            JSONObject purchase = new JSONObject(purchasesMade.getString(params.purchaseToken, "{}"));
            purchasesMade.edit().putString(params.purchaseToken, purchase.put("acknowledged", true).toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        // skuType is ignored and every stored purchase is returned, unlike the real client, which
        // filters by type.
        for (Object json : purchasesMade.getAll().values()) {
            records.add(new PurchaseHistoryRecord((String) json));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
            }
        });
    }

    /**
     * For tests only: the user pays for the product, and the client that connected last hears of it.
     */
    public static void makePurchase(String productId) throws JSONException {
        final BillingClient client = connectedClient;
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject()
                .put("productId", productId)
                .put("purchaseToken", token)
                .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("acknowledged", false);
        client.purchasesMade.edit().putString(token, json.toString()).apply();
        final Purchase purchase = new Purchase(json);
        client.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                client.purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
    }
}
