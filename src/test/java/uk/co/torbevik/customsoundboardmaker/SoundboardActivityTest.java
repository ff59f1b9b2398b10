/*
 * Exercises the soundboard screen through its eight pads: title and pad display, adding a sound
 * through permission, picker and naming dialog, playing, looping, sorting and removal, the menu,
 * leaving, and the network and banner rules without Pro. Rows come from the shared helpers with
 * one-second recordings, so the looper time each test idles decides whether a sound has completed.
 * Each pad's MediaPlayer is read from a private field by reflection, and pad colours are checked
 * through the drawable resource each background was created from.
 */
package uk.co.torbevik.customsoundboardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class SoundboardActivityTest extends AppTestSupport {

    /**
     * Index i is pad i+1 and matches the stored button index i. For example, a sound stored at pad
     * 2 shows on btn3.
     */
    private static final int[] PADS = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8};

    private static Button pad(Activity activity, int index) {
        return activity.findViewById(PADS[index]);
    }

    private static int background(Activity activity, int index) {
        // Yields the drawable resource id the background was inflated from, compared against the
        // soundpad_* drawables.
        return shadowOf(pad(activity, index).getBackground()).getCreatedFromResId();
    }

    private static MediaPlayer player(SoundboardActivity activity, int index) {
        // Index 0 reads the field mediaPlayer1. Renaming those fields in the activity breaks these
        // tests.
        return ReflectionHelpers.getField(activity, "mediaPlayer" + (index + 1));
    }

    private static String dialogText(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBoardTitleAndItsPads() {
        storeSound("Party", "Horn", 2);
        // The Work row must not appear on Party's pads, so every pad but index 2 stays empty with
        // "+".
        storeSound("Work", "Bell", 0);
        SoundboardActivity activity = openBoard("Party");

        assertEquals("Party", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        assertEquals("Horn", pad(activity, 2).getText().toString());
        assertEquals(R.drawable.soundpad_blue, background(activity, 2));
        for (int index : new int[] {0, 1, 3, 4, 5, 6, 7}) {
            assertEquals("+", pad(activity, index).getText().toString());
            assertEquals(R.drawable.soundpad_empty, background(activity, index));
        }
    }

    @Test
    public void addsAPickedSoundToTheTappedEmptyPadOncePermitted() {
        // Built without openBoard, so the storage permission is not granted yet.
        SoundboardActivity activity = Robolectric.buildActivity(SoundboardActivity.class,
                new Intent(app, SoundboardActivity.class).putExtra(SoundboardActivity.KEY_CURRENT_SOUNDBOARD, "Party")).setup().get();
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
        pad(activity, 1).performClick();
        // A denied result shows a toast and starts another permission request, which Robolectric
        // records as a started activity for result.
        activity.onRequestPermissionsResult(11, permission, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission to access this device's external storage has been denied.", ShadowToast.getTextOfLatestToast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app).grantPermissions(permission);
        // Once granted, the same result opens an audio document picker.
        activity.onRequestPermissionsResult(11, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("audio/*", picker.getType());

        Uri uri = playableUri("Horn");
        // Returning a Uri from the picker opens the naming dialog. The confirmed name is stored at
        // the tapped pad index 1 with the Uri as text.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertEquals("Add sound", dialogText(R.id.tvCustomDialogGenericTitle));
        answerDialog("Horn", R.id.tvCustomDialogGenericPositive);

        assertEquals("Horn", pad(activity, 1).getText().toString());
        assertEquals(List.of("Party/Horn@1"), storedSounds());
        assertEquals(uri.toString(), SoundboardDBHelper.getInstance(app).getThisSoundBoard(null).get(0).getUri());
    }

    @Test
    public void soundNamesAreRefusedWithTheirOwnToast() {
        storeSound("Party", "Horn", 0);
        SoundboardActivity activity = openBoard("Party");
        pad(activity, 1).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Tapping the empty second pad of a permitted board goes straight to the picker, and its
        // result opens the naming dialog.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(playableUri("Drum")));

        // Sound names follow the board name rules, with the duplicate check made against sounds on
        // this board: Horn is already on pad 0.
        assertRefused(new String[][] {
                {"", "Please enter a name"},
                {"Horn", "This name already exists, please try another"},
                {"A name of thirty one characters", "This name is too long, please keep to under 30 characters"},
                {"horn!", "Please only use letters and numbers in the name"},
        });
        // Refusals store nothing, so only the seeded row remains.
        assertEquals(List.of("Party/Horn@0"), storedSounds());
    }

    @Test
    public void tapPlaysAndStopsAndCompletionTurnsThePadBlue() {
        storeSound("Party", "Horn", 0);
        SoundboardActivity activity = openBoard("Party");

        pad(activity, 0).performClick();
        // Idling lets the player start before checking, and green marks a playing pad.
        idle();
        assertTrue(player(activity, 0).isPlaying());
        assertEquals(R.drawable.soundpad_green, background(activity, 0));

        // A tap on a playing pad stops it and turns the pad back to blue.
        pad(activity, 0).performClick();
        assertFalse(player(activity, 0).isPlaying());
        assertEquals(R.drawable.soundpad_blue, background(activity, 0));

        pad(activity, 0).performClick();
        idle();
        assertEquals(R.drawable.soundpad_green, background(activity, 0));
        // Two seconds exceed the one-second recording, so completion stops the player and turns
        // the pad blue without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player(activity, 0).isPlaying());
        assertEquals(R.drawable.soundpad_blue, background(activity, 0));
    }

    @Test
    public void loopToggleLoopsTheNextStartAndStopsAllSounds() {
        storeSound("Party", "Horn", 0);
        SoundboardActivity activity = openBoard("Party");
        Switch loopSwitch = activity.findViewById(R.id.switchLoopToggle);

        // Tapping the label toggles the switch as well, and the setting applies to the next sound
        // started.
        activity.findViewById(R.id.textViewLoopToggle).performClick();
        assertTrue(loopSwitch.isChecked());
        pad(activity, 0).performClick();
        idle();
        assertTrue(player(activity, 0).isLooping());
        // Three seconds is well past the one-second length, so a looping player is still playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player(activity, 0).isPlaying());

        // Turning looping off also stops sounds that are already playing and resets their pads to
        // blue.
        loopSwitch.performClick();
        assertFalse(loopSwitch.isChecked());
        assertFalse(player(activity, 0).isPlaying());
        assertEquals(R.drawable.soundpad_blue, background(activity, 0));
        // A sound started after the switch is off does not loop.
        pad(activity, 0).performClick();
        idle();
        assertFalse(player(activity, 0).isLooping());
    }

    @Test
    public void sortRepacksSoundsOntoTheFirstPadsInNameOrder() {
        // Pads 5, 0 and 2 in that order, plus a row on another board that the sort must leave at
        // pad 3.
        storeSound("Party", "Cymbal", 5);
        storeSound("Party", "Airhorn", 0);
        storeSound("Party", "Bell", 2);
        storeSound("Work", "Alarm", 3);
        SoundboardActivity activity = openBoard("Party");

        activity.findViewById(R.id.textViewSortAToZ).performClick();
        answerDialog(null, R.id.tvCustomDialogGenericPositive);

        // Party's sounds land on pads 0 to 2 in name order. The expected list also fixes Work's
        // row ahead of the re-sorted Party rows, so a change in how sorting writes rows can fail
        // here even when the pads are right.
        assertEquals(List.of("Work/Alarm@3", "Party/Airhorn@0", "Party/Bell@1", "Party/Cymbal@2"), storedSounds());
        String[] shown = {"Airhorn", "Bell", "Cymbal", "+", "+", "+", "+", "+"};
        for (int index = 0; index < PADS.length; index++) {
            assertEquals(shown[index], pad(activity, index).getText().toString());
        }
    }

    @Test
    public void longPressRemovesTheSoundAndEmptiesThePad() {
        storeSound("Party", "Horn", 0);
        // The same sound name on another board checks that removal matches on board as well as
        // name.
        storeSound("Work", "Horn", 0);
        SoundboardActivity activity = openBoard("Party");
        // Players are captured before the removal so their state can be checked afterwards.
        MediaPlayer[] players = new MediaPlayer[PADS.length];
        for (int index = 0; index < PADS.length; index++) {
            players[index] = player(activity, index);
        }

        // Long-pressing an empty pad opens no dialog.
        pad(activity, 1).performLongClick();
        assertNull(latestDialog());

        pad(activity, 0).performLongClick();
        assertEquals("Horn", dialogText(R.id.tvCustomDialogGenericTitle));
        // Confirming removes only Party's row and shows the pad empty again.
        answerDialog(null, R.id.tvCustomDialogGenericPositive);
        assertEquals("+", pad(activity, 0).getText().toString());
        assertEquals(R.drawable.soundpad_empty, background(activity, 0));
        assertEquals(List.of("Work/Horn@0"), storedSounds());
        // Each of the eight players held before the removal, including the empty pads' players,
        // ends in the released END state.
        for (MediaPlayer replaced : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).getState());
        }
    }

    @Test
    public void menuShowsAboutContactAndPrivacyAndUpLeavesTheBoard() throws Exception {
        SoundboardActivity activity = openBoard("Party");

        shadowOf(activity).clickMenuItem(R.id.action_about);
        // About shows the full about text as the dialog message.
        assertEquals(app.getString(R.string.about_full_text), dialogText(R.id.tvCustomDialogGenericMessage));

        // Contact opens a chooser wrapping a mailto intent, which the one installed mailto handler
        // can take.
        shadowOf(activity).clickMenuItem(R.id.action_contact);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contact@soundboard.example", email.getData().toString());
        assertEquals(1, emailAppsFor(email));

        shadowOf(activity).clickMenuItem(R.id.action_privacy);
        TextView privacy = latestDialog().findViewById(R.id.tvCustomDialogGenericMessage);
        // The privacy message keeps its link as a URLSpan, so it stays tappable.
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.getText().length(), URLSpan.class);
        assertEquals("https://www.example.com/privacy", links[0].getURL());

        // The Up button finishes the board screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingStopsAndReleasesSoundsThenShowsBlankActivityThenMainActivity() {
        storeSound("Party", "Horn", 0);
        SoundboardActivity activity = openBoard("Party");
        pad(activity, 0).performClick();
        idle();
        MediaPlayer playing = player(activity, 0);

        // Back releases both the player that was playing and the player now held in the field,
        // then starts BlankActivity at once.
        activity.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(activity, 0)).getState());
        assertEquals(BlankActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // MainActivity starts only after posted work runs, once the looper idles, and the board
        // screen is finishing by then.
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void goOffline() {
        // A null active network is what the activity treats as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineWithoutProShowsNoNetworkActivityOnOpeningAndOnTapping() {
        storeSound("Party", "Horn", 0);
        SoundboardActivity online = openBoard("Party");
        // A board opened online still checks the network on each tap: the tap starts
        // NoNetworkActivity and plays nothing.
        goOffline();
        pad(online, 0).performClick();
        assertEquals(NoNetworkActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
        assertFalse(player(online, 0).isPlaying());

        // Opening a board while offline starts NoNetworkActivity right away.
        SoundboardActivity offline = openBoard("Party");
        assertEquals(NoNetworkActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerWithoutProIsRetriedOnceAndProHidesItAndPlaysOffline() {
        SoundboardActivity activity = openBoard("Party");
        FrameLayout container = activity.findViewById(R.id.adView_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Without Pro the banner container is shown with one ad view, shorter than a quarter of
        // the screen.
        assertEquals(1, container.getChildCount());
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        assertTrue(container.getHeight() > 0 && container.getHeight() < screenHeight / 4);
        for (int id : PADS) {
            View pad = activity.findViewById(id);
            int[] location = new int[2];
            pad.getLocationOnScreen(location);
            // Every pad must keep a positive height and end within the screen, so the banner does
            // not push pads off it.
            assertTrue(pad.getHeight() > 0 && location[1] + pad.getHeight() <= screenHeight);
        }
        long failures = ShadowLog.getLogsForTag("SBActivityTAG").stream()
                .filter(log -> log.msg.startsWith("BannerAdTag onAdFailedToLoad")).count();
        // Exactly two failure logs: the first banner load and one retry, with no further attempts.
        assertEquals(2, failures);

        // Storing the Pro flag before opening makes the activity hide the banner and skip the
        // network check.
        app.getSharedPreferences(SoundboardActivity.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(SoundboardActivity.KEY_PREMIUM_PURCHASED, true).apply();
        storeSound("Party", "Horn", 0);
        goOffline();
        SoundboardActivity pro = openBoard("Party");
        assertEquals(View.GONE, pro.findViewById(R.id.adView_container).getVisibility());
        pad(pro, 0).performClick();
        idle();
        // Offline with Pro, a tap plays the sound and starts no other screen.
        assertTrue(player(pro, 0).isPlaying());
        assertNull(shadowOf(pro).getNextStartedActivity());
    }
}
