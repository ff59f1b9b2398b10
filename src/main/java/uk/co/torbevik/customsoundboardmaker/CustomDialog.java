/*
 * Builds and shows a dialog from the custom_dialog_generic layout, showing or hiding the title,
 * message, input field, rating bar and each of three text buttons according to its argument. setUp
 * and setUpLinkifiedMessage create and show the dialog at once and store its views in fields.
 * Callers attach click listeners through the getters only after one of those calls, and each call
 * replaces the stored views and dialog with the newest. The show methods are ready-made uses: an
 * about text, a privacy text with clickable web links, and a rating request that sends high
 * ratings to the store listing and the rest to an email chooser.
 */
package uk.co.torbevik.customsoundboardmaker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CustomDialog extends AppCompatActivity {

    private static final String TAG = "CustomDialogTAG";

    public static final String SHARED_PREFERENCES = "sharedPrefs";

    public static final String KEY_FIRST_OPEN = "firstOpen";
    /**
     * The same key that ApplicationHelper increments in onCreate, in the same preferences file.
     */
    public static final String KEY_NUMBER_OF_OPENS = "numberOfOpens";
    /**
     * Written true once the user presses the feedback button, whatever rating they chose.
     */
    public static final String KEY_ALREADY_RATED = "keyAlreadyRated";

    private TextView tvTitle;
    private TextView tvMessage;
    private EditText etUserInput;
    private RatingBar ratingBar;
    private TextView tvNeutralButton;
    private TextView tvNegativeButton;
    private TextView tvPositiveButton;

    private AlertDialog alertDialog;

    private Context context;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * The passed Context is used to inflate views, build dialogs and start activities. The class
     * is used as a plain object through this constructor, and nothing is built until setUp runs.
     */
    public CustomDialog(Context c) {

        this.context = c;

        prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * A null text hides its view, and showRatingBar hides the bar when it is null or false. The
     * dialog is visible on return, and no button has a listener or dismisses itself until the
     * caller adds one through the getters.
     */
    public AlertDialog setUp(String title, String message, String userInput, Boolean showRatingBar, String neutralButtonText, String negativeButtonText, String positiveButtonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the builder attaches the view to the dialog itself.
        View view = layoutInflater.inflate(R.layout.custom_dialog_generic, null);
        builder.setView(view);

        // Find views by id
        tvTitle = view.findViewById(R.id.tvCustomDialogGenericTitle);
        tvMessage = view.findViewById(R.id.tvCustomDialogGenericMessage);
        etUserInput = view.findViewById(R.id.etCustomDialogGenericUserInput);
        ratingBar = view.findViewById(R.id.ratingBarCustomDialogGeneric);
        tvNeutralButton = view.findViewById(R.id.tvCustomDialogGenericNeutral);
        tvNegativeButton = view.findViewById(R.id.tvCustomDialogGenericNegative);
        tvPositiveButton = view.findViewById(R.id.tvCustomDialogGenericPositive);

        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (message != null) {
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        // A non-null userInput prefills the field; an empty string still shows the field, just
        // blank.
        if (userInput != null) {
            etUserInput.setText(userInput);
        } else {
            etUserInput.setVisibility(View.GONE);
        }

        if (showRatingBar != null && showRatingBar) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        // A null button text hides that button.
        if (neutralButtonText != null) {
            tvNeutralButton.setText(neutralButtonText);
        } else {
            tvNeutralButton.setVisibility(View.GONE);
        }

        if (negativeButtonText != null) {
            tvNegativeButton.setText(negativeButtonText);
        } else {
            tvNegativeButton.setVisibility(View.GONE);
        }

        if (positiveButtonText != null) {
            tvPositiveButton.setText(positiveButtonText);
        } else {
            tvPositiveButton.setVisibility(View.GONE);
        }

        // The dialog is kept so dismiss() can close it; a later setUp overwrites it.
        alertDialog = builder.create();
        alertDialog.show();

        return alertDialog;
    }

    /**
     * Same as setUp, except that the message is a SpannableString and the message view gets
     * LinkMovementMethod; without it, URL spans would display but not respond to taps.
     */
    public AlertDialog setUpLinkifiedMessage(String title, SpannableString message, String userInput, Boolean showRatingBar, String neutralButtonText, String negativeButtonText, String positiveButtonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.custom_dialog_generic, null);
        builder.setView(view);

        // Find views by id
        tvTitle = view.findViewById(R.id.tvCustomDialogGenericTitle);
        tvMessage = view.findViewById(R.id.tvCustomDialogGenericMessage);
        etUserInput = view.findViewById(R.id.etCustomDialogGenericUserInput);
        ratingBar = view.findViewById(R.id.ratingBarCustomDialogGeneric);
        tvNeutralButton = view.findViewById(R.id.tvCustomDialogGenericNeutral);
        tvNegativeButton = view.findViewById(R.id.tvCustomDialogGenericNegative);
        tvPositiveButton = view.findViewById(R.id.tvCustomDialogGenericPositive);

        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (message != null) {
            tvMessage.setText(message);
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        if (userInput != null) {
            etUserInput.setText(userInput);
        } else {
            etUserInput.setVisibility(View.GONE);
        }

        if (showRatingBar != null && showRatingBar) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        if (neutralButtonText != null) {
            tvNeutralButton.setText(neutralButtonText);
        } else {
            tvNeutralButton.setVisibility(View.GONE);
        }

        if (negativeButtonText != null) {
            tvNegativeButton.setText(negativeButtonText);
        } else {
            tvNegativeButton.setVisibility(View.GONE);
        }

        if (positiveButtonText != null) {
            tvPositiveButton.setText(positiveButtonText);
        } else {
            tvPositiveButton.setVisibility(View.GONE);
        }

        alertDialog = builder.create();
        alertDialog.show();

        return alertDialog;
    }

    // Getters
    public TextView getTitleTextView() {
        return tvTitle;
    }

    public TextView getMessageTextView() {
        return tvMessage;
    }

    /**
     * The field is assigned only in setUp, so calling this earlier throws NullPointerException; it
     * reads the field even when it is hidden.
     */
    public String getUserInput() {
        return etUserInput.getText().toString();
    }

    public RatingBar getRatingBar() {
        return ratingBar;
    }

    public TextView getNeutralButton() {
        return tvNeutralButton;
    }

    public TextView getNegativeButton() {
        return tvNegativeButton;
    }

    public TextView getPositiveButton() {
        return tvPositiveButton;
    }

    //Methods
    public void dismiss() {
        // Closes only the most recently created dialog.
        alertDialog.dismiss();
    }

    public void showAboutDialog() {

        // Shows the about text with a single Close button; the listener closes the dialog that
        // setUp returned, captured in the local variable.
        AlertDialog dialog = setUp(null, context.getResources().getString(R.string.about_full_text), null, false, null, null, "Close");

        // Returns the button of the dialog just built, because setUp has just reassigned the
        // field.
        getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void showPrivacyDialog() {

        SpannableString privacyText = new SpannableString(context.getResources().getString(R.string.privacy_full_text));
        // Wraps each web URL in the text in a clickable span; the linkified setup then makes those
        // spans respond to taps.
        Linkify.addLinks(privacyText, Linkify.WEB_URLS);
        AlertDialog dialog = setUpLinkifiedMessage("Privacy", privacyText, null, false, null, null, "Close");

        getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void showRatingRequestDialog() {

        // Shows the rating bar with "No thanks" and "Leave feedback" buttons; the neutral button
        // is hidden because its text is null.
        AlertDialog dialog = setUp(context.getResources().getString(R.string.rating_request_title), context.getResources().getString(R.string.rating_request_message), null, true, null, "No thanks", "Leave feedback");
        // "No thanks" only dismisses, leaving KEY_ALREADY_RATED unset, so this path records
        // nothing.
        getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before routing, so the flag is stored even if neither the store nor an email
                // app can be opened.
                prefsEditor.putBoolean(KEY_ALREADY_RATED, true).apply();

                // Math.round rounds half up: a 3.5-star rating becomes 4 and goes to the store,
                // while 3.4 becomes 3 and goes to email, as does zero stars.
                int rating = Math.round(getRatingBar().getRating());

                // If the user gave a rating higher than
                // 3 take them to the Google Play Store, otherwise
                // open them an email so they can provide feedback
                // without affecting the apps public rating on Google Play.
                if (rating >= 4) {

                    // The store intent is tried only when IsPackageInstalled.checkPackage returns
                    // true for the store package; otherwise the user gets a toast and the dialog
                    // closes.
                    if (IsPackageInstalled.checkPackage("com.android.vending", context.getPackageManager())) {

                        try {
                            // The market: URI names this app's own package, so the store opens on
                            // this app's listing.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            dialog.dismiss();
                        } catch (ActivityNotFoundException e) {
                            // We shouldn't get to this callback
                            // as we have checked that the Google Play Store is installed
                            // before attempting to open it.
                            // This will hence be a fail-safe scenario in case this doesn't work properly
                            FirebaseCrashlytics.getInstance().recordException(e);

                            Log.e(TAG, "onClick: ActivityNotFoundException trying to open " +
                                    "Google Play Store" + e.getMessage());
                            Toast.makeText(context, "Sorry, it doesn't look like you have the Google Play Store installed", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    } else {
                        // The Google Play Store doesn't appear to be installed (as the check for it has failed)
                        // inform the user that they need it to proceed
                        Toast.makeText(context, "Sorry, it doesn't look like you have the Google Play Store installed", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }

                } else {
                    // Let the user pick an email app to send feedback with

                    try {
                        Toast.makeText(context, "Opening email app..", Toast.LENGTH_SHORT).show();
                        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle
                        // mailto links.
                        Intent Email = new Intent(Intent.ACTION_SENDTO);
                        Email.putExtra(Intent.EXTRA_SUBJECT, "The Office Trivia Quiz feedback");
                        Email.setData(Uri.parse("mailto:feedback@soundboard.example"));
                        context.startActivity(Intent.createChooser(Email, "Send email.."));
                        dialog.dismiss();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);

                        Toast.makeText(context, "Unable to find email app to proceed with feedback", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }
            }
        });
    }
}
