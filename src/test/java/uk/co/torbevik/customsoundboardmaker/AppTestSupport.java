package uk.co.torbevik.customsoundboardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Shared set-up: a fresh database, and the steps a user takes through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected Application app;

    @Before
    public void freshDatabase() {
        app = RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton; each test has a new application and database.
        ReflectionHelpers.setStaticField(SoundboardDBHelper.class, "mInstance", null);
    }

    /** A sound stored on a board, with a one second recording behind its content Uri. */
    protected Uri storeSound(String board, String sound, int pad) {
        Uri uri = playableUri(sound);
        SoundboardDBHelper.getInstance(app).addSoundboardObject(new SoundboardObject(board, sound, uri.toString(), pad));
        return uri;
    }

    /** Every stored row, as board/sound@pad. */
    protected List<String> storedSounds() {
        List<String> rows = new ArrayList<>();
        for (SoundboardObject sBO : SoundboardDBHelper.getInstance(app).getThisSoundBoard(null)) {
            rows.add(sBO.getSoundboardName() + "/" + sBO.getSoundName() + "@" + sBO.getButtonIndex());
        }
        return rows;
    }

    /** How many apps take an email intent, with one installed that handles mailto links as email apps do. */
    protected int emailAppsFor(Intent email) throws Exception {
        ComponentName compose = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(compose);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(compose, mailto);
        return app.getPackageManager().queryIntentActivities(email, 0).size();
    }

    protected Uri playableUri(String sound) {
        Uri uri = Uri.parse("content://media/external/audio/media/" + sound.hashCode());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return uri;
    }

    protected SoundboardActivity openBoard(String board) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, SoundboardActivity.class).putExtra(SoundboardActivity.KEY_CURRENT_SOUNDBOARD, board);
        SoundboardActivity activity = Robolectric.buildActivity(SoundboardActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the latest CustomDialog and taps one of its buttons. */
    protected static void answerDialog(String input, int button) {
        if (input != null) {
            ((EditText) latestDialog().findViewById(R.id.etCustomDialogGenericUserInput)).setText(input);
        }
        latestDialog().findViewById(button).performClick();
        idle();
    }

    /** Each name typed into the latest dialog is refused with its own toast, and the dialog stays open. */
    protected static void assertRefused(String[][] namesAndToasts) {
        for (String[] refusal : namesAndToasts) {
            answerDialog(refusal[0], R.id.tvCustomDialogGenericPositive);
            assertEquals(refusal[0], refusal[1], ShadowToast.getTextOfLatestToast());
            assertTrue(latestDialog().isShowing());
        }
    }
}
