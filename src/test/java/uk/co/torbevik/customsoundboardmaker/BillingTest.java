/*
 * Drives buying and restoring Pro from an open SoundboardActivity's menu. It checks the toasts,
 * the dialog and the purchase flag and token stored in SoundboardActivity's shared preferences.
 */
package uk.co.torbevik.customsoundboardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppTestSupport {

    private SharedPreferences prefs() {
        return app.getSharedPreferences(SoundboardActivity.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * With no purchase made, the purchase menu item ends in a cancelled toast. Restore then
     * reports no Pro and leaves the premium flag false.
     */
    @Test
    public void unpaidPurchaseIsCancelledAndRestoreFindsNoPro() {
        SoundboardActivity activity = openBoard("Party");

        shadowOf(activity).clickMenuItem(R.id.action_purchase_pro);
        idle();
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_restore_purchase);
        idle();
        assertEquals("It doesn't look like you've purchased Pro. Ads will still show until it has been purchased.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean(SoundboardActivity.KEY_PREMIUM_PURCHASED, false));
    }

    @Test
    public void confirmedPurchaseStoresTokenAndShowsUpgradedAndRestoreReportsPro() throws Exception {
        SoundboardActivity activity = openBoard("Party");

        // The static makePurchase call for "pro" reaches the open activity once the main looper
        // idles. After that the upgrade dialog is showing, and both the flag and a non-empty token
        // are stored.
        BillingClient.makePurchase("pro");
        idle();
        assertEquals("Successfully upgraded to Pro!",
                ((TextView) latestDialog().findViewById(R.id.tvCustomDialogGenericTitle)).getText().toString());
        assertTrue(prefs().getBoolean(SoundboardActivity.KEY_PREMIUM_PURCHASED, false));
        assertFalse(prefs().getString(BillingHelper.KEY_PREMIUM_PURCHASE_TOKEN, "").isEmpty());

        // With the stored purchase in place, restore now reports Pro instead of the no-purchase
        // message.
        shadowOf(activity).clickMenuItem(R.id.action_restore_purchase);
        idle();
        assertEquals("You have purchased Pro - ads should no longer be displayed.", ShadowToast.getTextOfLatestToast());
    }
}
