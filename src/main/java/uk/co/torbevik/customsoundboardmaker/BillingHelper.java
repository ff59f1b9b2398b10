/*
 * Wraps the Play Billing client to sell and detect a single in-app product with SKU "pro". A
 * caller builds the helper with the callbacks it needs and calls startBillingClient first, because
 * that is where billingClient is created and where the SKU details are fetched once setup reports
 * OK. Purchase updates go through handlePurchase, which stores the token in the shared
 * "sharedPrefs" file, reports it through PurchaseConfirmed and acknowledges it. queryUserPurchases
 * turns purchase history into product IDs for QueryPurchasesCompleted, and destroyBillingClient
 * closes the connection when the owner is done.
 */
package uk.co.torbevik.customsoundboardmaker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {

    private static final String TAG = "BillingHelper";

    public static final String SHARED_PREFS = "sharedPrefs";

    private Context context;

    private BillingClient billingClient;
    private ArrayList<SkuDetails> premiumSkuDetails;

    /**
     * Static, so the result is shared by every instance and outlives the helper; it starts true
     * and is only ever switched to false, by the setup callback.
     */
    public static Boolean doesUserHaveGooglePlayServicesInstalled = true;

    private BillingClientStarted callbackBillingClientStarted;
    private QueryPurchasesCompleted callbackQueryPurchasesCompleted;
    private PurchaseConfirmed callbackPurchaseConfirmed;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public static final String KEY_PREMIUM_PURCHASE_TOKEN = "keyPremiumPurchaseToken";

    /**
     * Counts reconnect attempts after a disconnect and is never reset, so one helper reconnects at
     * most three times in its lifetime.
     */
    private int startBillingClientCounter;

    /**
     * Gates the SKU query: startBillingClient registers a change listener on it, and the setup
     * callback sets it to true on an OK result.
     */
    private BooleanListener blBillingSetUpFinished;

    /**
     * Only this constructor sets callbackPurchaseConfirmed, which handlePurchase calls without a
     * null check, so a helper meant to complete purchases must be built this way.
     */
    public BillingHelper(Context c, PurchaseConfirmed callback) {

        this.context = c;

        premiumSkuDetails = new ArrayList<>();

        startBillingClientCounter = 0;
        blBillingSetUpFinished = new BooleanListener();

        prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        this.callbackPurchaseConfirmed = callback;
    }

    /**
     * For callers that wait for the connection and then read purchase history; queryUserPurchases
     * calls the second callback without a null check.
     */
    public BillingHelper(Context c, BillingClientStarted callback1, QueryPurchasesCompleted callback2) {

        this.context = c;

        premiumSkuDetails = new ArrayList<>();

        startBillingClientCounter = 0;
        blBillingSetUpFinished = new BooleanListener();

        prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        this.callbackBillingClientStarted = callback1;
        this.callbackQueryPurchasesCompleted = callback2;
    }

    public BillingHelper(Context c) {

        this.context = c;

        premiumSkuDetails = new ArrayList<>();

        startBillingClientCounter = 0;
        blBillingSetUpFinished = new BooleanListener();

        prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Builds and connects a fresh client on each call; every other method except
     * destroyBillingClient uses billingClient directly, so this must run first.
     */
    public void startBillingClient() {

        blBillingSetUpFinished.setListener(new BooleanListener.ChangeListener() {
            @Override
            public void onChange() {

                // Only one SKU is requested, so on success premiumSkuDetails normally holds that
                // one entry, which startPurchaseFlow reads at index 0.
                List<String> skuList = new ArrayList<>();
                skuList.add("pro");

                final SkuDetailsParams.Builder paramsPremium = SkuDetailsParams.newBuilder();
                paramsPremium.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                billingClient.querySkuDetailsAsync(paramsPremium.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null) {
                            // A null list leaves the previous list in place, which is empty until
                            // a query succeeds.
                            premiumSkuDetails = (ArrayList) skuDetailsList;
                        }
                    }
                });
            }
        });

        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                Log.d(TAG, "onPurchasesUpdated: billingResult.getResponseCode() " + billingResult.getResponseCode());

                // Codes other than OK and USER_CANCELED are only logged, and an OK result with a
                // null list is ignored as well.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }

                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    Toast.makeText(context, "Purchase cancelled", Toast.LENGTH_LONG).show();
                }
            }
        };

        // enablePendingPurchases lets purchases arrive in the pending state; handlePurchase leaves
        // those alone until an update shows them PURCHASED.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                Log.d(TAG, "onBillingSetupFinished: code: " + billingResult.getResponseCode());

                // Response code 3 is treated as the user not having
                // Google Play Services installed.
                if(billingResult.getResponseCode() == 3) {
                    doesUserHaveGooglePlayServicesInstalled = false;
                    Log.d(TAG, "onBillingSetupFinished: doesUserHaveGooglePlayServicesInstalled: " + doesUserHaveGooglePlayServicesInstalled);
                }

                // The caller's callback runs only on OK, so a caller waiting on
                // billingClientStarted hears nothing when setup fails.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    blBillingSetUpFinished.setBoo(true);

                    if (callbackBillingClientStarted != null) {
                        callbackBillingClientStarted.billingClientStarted();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected: enter");
                // Passing this listener back in reuses the same setup and disconnect handling;
                // with the counter at 0, 1 and 2 it retries, and at 3 it stops.
                if (startBillingClientCounter < 3) {
                    startBillingClientCounter += 1;
                    // Try to restart the connection by calling the startConnection() method.
                    billingClient.startConnection(this);
                }
            }
        });
    }

    /**
     * Precondition: the SKU query has filled premiumSkuDetails, since get(0) on an empty list
     * throws IndexOutOfBoundsException. The purchase result arrives later through
     * onPurchasesUpdated.
     */
    public void startPurchaseFlow(Activity activity) {

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(premiumSkuDetails.get(0))
                .build();
        int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
    }

    void handlePurchase(Purchase purchase) {

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "onAcknowledgePurchaseResponse: billingResult: " + billingResult.toString());
            }
        };

        // Pending or unspecified purchases fall through untouched, so nothing is stored, reported
        // or acknowledged until a later update shows PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            String purchaseToken = purchase.getPurchaseToken();
            // The token is kept under KEY_PREMIUM_PURCHASE_TOKEN in the "sharedPrefs" file that
            // the other classes open by the same name; apply writes in the background.
            prefsEditor.putString(KEY_PREMIUM_PURCHASE_TOKEN, purchaseToken).apply();

            callbackPurchaseConfirmed.purchaseConfirmed(purchaseToken);

            Log.d(TAG, "handlePurchase: purchase token stored in SP: " + !prefs.getString(KEY_PREMIUM_PURCHASE_TOKEN, "").isEmpty());

            // Play Billing refunds purchases left unacknowledged for three days, so each newly
            // confirmed purchase is acknowledged here; the response is only logged.
            if(!purchase.isAcknowledged()) {

                Log.d(TAG, "handlePurchase: acknowledging purchase");

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Reads the in-app purchase history and hands the caller a list of product IDs; an empty list
     * comes back both when there is no history and when the query fails, and the caller cannot
     * tell these apart.
     */
    public void queryUserPurchases() {

        final PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                    ArrayList<String> historicPurchaseStrings = new ArrayList<>();

                    for(PurchaseHistoryRecord item: list) {
                        // Each record is kept as its raw JSON so that productId can be read from
                        // it in the next loop.
                        historicPurchaseStrings.add(item.getOriginalJson());
                        Log.d(TAG, "onPurchaseHistoryResponse: list item received");
                    }

                    ArrayList<String> iDs = new ArrayList<>();
                    for(String string : historicPurchaseStrings) {
                        // A record whose JSON cannot be parsed or that lacks productId is logged
                        // and skipped, so the ID list can be shorter than the history.
                        try {
                            JSONObject temp = new JSONObject(string);

                            String name = (String) temp.get("productId");

                            Log.d(TAG, "onPurchaseHistoryResponse: name: " + name);

                            iDs.add(name);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // IDs are not deduplicated, so a product with several history records appears
                    // more than once.
                    callbackQueryPurchasesCompleted.queryPurchasesCompleted(iDs);
                } else {
                    ArrayList<String> iDsEmpty = new ArrayList<>();
                    callbackQueryPurchasesCompleted.queryPurchasesCompleted(iDsEmpty);
                }
            }
        };

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, purchaseHistoryResponseListener);
    }

    /**
     * Does nothing if startBillingClient was never called or the client is not currently
     * connected.
     */
    public void destroyBillingClient() {

        if(billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    interface BillingClientStarted {
        void billingClientStarted();
    }

    interface QueryPurchasesCompleted {

        void queryPurchasesCompleted(ArrayList<String> iDs);
    }

    interface PurchaseConfirmed {

        void purchaseConfirmed(String purchaseToken);
    }
}
