/*
 * Exercises the board list screen end to end. It seeds sound rows through the shared helpers,
 * starts MainActivity, and reads the ListView's adapter, the started intents, the toasts, the
 * dialogs and CustomDialog's shared preferences. The rating tests depend on the open count that
 * each application start adds to, and on which packages the shadow package manager reports as
 * installed.
 */
package uk.co.torbevik.customsoundboardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTestSupport {

    /**
     * Idling after setup lets any work posted during start, such as a rating dialog, run before
     * the assertions.
     */
    private MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads names through the adapter, so it sees exactly what the list shows after
     * notifyDataSetChanged.
     */
    private static List<String> listed(MainActivity activity) {
        ListView list = activity.findViewById(R.id.listViewSoundboards);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(CustomDialog.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Test
    public void appStartCountsTheOpenAndLaunchesMainActivity() {
        // The test starts no activity, so the single counted open comes from the application's own
        // start. The launcher intent must resolve to MainActivity.
        assertEquals(1, prefs().getInt(CustomDialog.KEY_NUMBER_OF_OPENS, 0));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    public void listsEachBoardOnceAndOpensTheTappedOne() {
        storeSound("Party", "Horn", 0);
        storeSound("Party", "Drum", 1);
        storeSound("Work", "Bell", 0);
        MainActivity activity = startMain();
        // Three rows on two boards give two names, in order of each board's first row.
        assertEquals(List.of("Party", "Work"), listed(activity));

        ListView list = activity.findViewById(R.id.listViewSoundboards);
        // Position 1 is Work, so the started intent must carry Work as its board extra.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundboardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Work", opened.getStringExtra(SoundboardActivity.KEY_CURRENT_SOUNDBOARD));
    }

    @Test
    public void newBoardOpensAsSoundboardTitledWithItsName() {
        // No sound is stored first. The new board exists only as the extra, and SoundboardActivity
        // still takes its toolbar title from it.
        MainActivity activity = startMain();
        activity.findViewById(R.id.btnNewSoundboard).performClick();
        answerDialog("Party", R.id.tvCustomDialogGenericPositive);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        SoundboardActivity board = Robolectric.buildActivity(SoundboardActivity.class, opened).setup().get();
        assertEquals("Party", ((Toolbar) board.findViewById(R.id.my_toolbar)).getTitle());
    }

    @Test
    public void boardNamesAreRefusedWithTheirOwnToast() {
        storeSound("Party", "Horn", 0);
        MainActivity activity = startMain();
        activity.findViewById(R.id.btnNewSoundboard).performClick();
        // Each name breaks exactly one rule that comes after the earlier checks: empty, already
        // listed, 31 characters, and a "!" character.
        assertRefused(new String[][] {
                {"", "Please enter a name"},
                {"Party", "This name already exists, please try another"},
                {"A name of thirty one characters", "This name is too long, please keep to under 30 characters"},
                {"Party!", "Please only use letters and numbers in the name"},
        });
        // No refused name may open a board.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void renameAndDeleteChangeTheListAndTheBoards() {
        storeSound("Party", "Horn", 0);
        storeSound("Work", "Bell", 0);
        MainActivity activity = startMain();
        ListView list = activity.findViewById(R.id.listViewSoundboards);

        // Position 0 is Party. The rename keeps its row's sound and pad index and changes only the
        // board name.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        answerDialog("Disco", R.id.tvCustomDialogGenericPositive);
        assertEquals(List.of("Disco", "Work"), listed(activity));
        assertEquals(List.of("Disco/Horn@0", "Work/Bell@0"), storedSounds());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // Position 1 is now Work. Delete needs no input, so the text field is left as prefilled.
        answerDialog(null, R.id.tvCustomDialogGenericNegative);
        assertEquals(List.of("Disco"), listed(activity));
        assertEquals(List.of("Disco/Horn@0"), storedSounds());
    }

    @Test
    public void ratingRequestShowsOnTheFifthStartUntilRated() {
        startMain();
        // On the first start the count is 1, and 1 % 5 is not 0, so no dialog is shown.
        assertNull(latestDialog());

        // Four more application starts raise the count from 1 to 5, which is a multiple of 5.
        for (int start = 2; start <= 5; start++) {
            ((ApplicationHelper) app).onCreate();
        }
        startMain();
        Dialog request = latestDialog();
        assertEquals(app.getString(R.string.rating_request_title),
                ((TextView) request.findViewById(R.id.tvCustomDialogGenericTitle)).getText().toString());

        // Once rated, a new start shows nothing, so the latest dialog is still the earlier
        // request.
        prefs().edit().putBoolean(CustomDialog.KEY_ALREADY_RATED, true).apply();
        startMain();
        assertSame(request, latestDialog());
    }

    private void rate(MainActivity activity, int stars) {
        // Shows the request directly, whatever the count, so each rating starts from a fresh
        // dialog.
        new CustomDialog(activity).showRatingRequestDialog();
        ((RatingBar) latestDialog().findViewById(R.id.ratingBarCustomDialogGeneric)).setRating(stars);
        answerDialog(null, R.id.tvCustomDialogGenericPositive);
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void ratingOpensTheStoreWhenInstalledAndEmailForLowRatings() throws Exception {
        MainActivity activity = startMain();

        // Four stars without the store package gives a toast and starts nothing, yet the rated
        // flag is already set.
        rate(activity, 4);
        assertEquals("Sorry, it doesn't look like you have the Google Play Store installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(prefs().getBoolean(CustomDialog.KEY_ALREADY_RATED, false));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing the package the dialog checks for makes the same rating open this app's
        // market details Uri.
        shadowOf(app.getPackageManager()).installPackage(store);
        rate(activity, 4);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getData().toString());

        // Three stars instead opens a chooser around an email intent, which the one installed
        // mailto handler can take.
        rate(activity, 3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(1, emailAppsFor(chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
    }
}
