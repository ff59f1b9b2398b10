/*
 * Opens the app in Robolectric from its own launcher intent. The intent's component names an
 * Activity class, which is built and fully set up. The test then prints that class's name and the
 * stored open count. After that it walks the window's view tree depth-first, printing each
 * visible, non-empty text.
 */
package uk.co.torbevik.customsoundboardmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a phone's launcher does and prints what its first screen shows.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the printed texts are
        // those of a shown, resumed screen.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();

        // The count is read after setup, so it includes whatever this launch wrote. It is 0 if the
        // key was never stored.
        System.out.println("Started " + screen.getSimpleName() + " (app opened "
                + app.getSharedPreferences(ApplicationHelper.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                        .getInt(ApplicationHelper.KEY_NUMBER_OF_OPENS, 0) + " time(s)); the screen shows:");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Returning here also skips every child of a hidden or gone view, even children marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView such as Button count too. An empty label prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
