/*
 * Runs one soundboard screen: eight pads that each hold at most one sound, stored in a database
 * under the board's name and a button index from 0 to 7. loadSounds rebuilds the pad list, labels,
 * colour state and listeners from the database. It is called again after every add, remove or
 * sort. Tapping an empty pad asks for storage permission if needed and opens the document picker;
 * the chosen URI is named in a dialog and saved. Tapping a loaded pad plays or stops its own
 * MediaPlayer. Users without the premium flag see a banner, are sent to NoNetworkActivity when
 * offline, and get an interstitial on leaving.
 */
package uk.co.torbevik.customsoundboardmaker;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Besides being the screen, the activity is the listener for the billing helper's callbacks: a
 * confirmed purchase token, the billing client having started, and the list of product IDs found
 * when purchases are queried.
 */
public class SoundboardActivity extends AppCompatActivity implements BillingHelper.PurchaseConfirmed,
        BillingHelper.BillingClientStarted,
        BillingHelper.QueryPurchasesCompleted{

    private static final String TAG = "SBActivityTAG";

    /**
     * The preference file name and its keys, shared with other screens; KEY_CURRENT_SOUNDBOARD is
     * also the intent extra that carries the board name into this activity.
     */
    public static final String SHARED_PREFERENCES = "sharedPrefs";
    public static final String KEY_CURRENT_SOUNDBOARD = "keyCurrentSoundboard";
    public static final String KEY_PREMIUM_PURCHASED = "premiumPurchased";
    /**
     * Read in permissionGrantedGetNewMedia with a default of 1, so the loading toast shows while
     * the stored count is below 2, including when nothing has been stored yet.
     */
    public static final String KEY_NUMBER_OF_OPENS = "numberOfOpens";

    /**
     * Shared database helper; every pad change goes through it, and loadSounds treats it as the
     * source of truth for the pads.
     */
    private SoundboardDBHelper sbHelper;
    /**
     * Holds only the current board's sounds; loadSounds replaces it with a new list on each
     * reload, so it is rebuilt rather than edited after any change.
     */
    private ArrayList<SoundboardObject> mSoundboardList;
    private SoundboardObject currentSoundObject;

    /**
     * currentSB is the board name from the launching intent and scopes every database read and
     * delete; newSoundName holds the validated name typed in the add-sound dialog until
     * addSoundToPad stores it.
     */
    private String currentSB, newSoundName;
    /**
     * Set from the picker result before a sound is added, or from the tapped pad's stored URI
     * string before it plays; both paths read it later, so it must be assigned first.
     */
    private Uri currentUri;

    /**
     * Starts true on each confirm press and is cleared by any failed name check; only when it
     * survives every check is the sound added.
     */
    private boolean goodToGo;
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;
    private Switch switchLoopToggle;
    private TextView textViewSortAToZ, textViewLoopToggle;
    /**
     * Index 0 to 7 of the most recently tapped pad; playButtonMedia picks the player from it and
     * addSoundToPad stores it as the new sound's position.
     */
    private int btnIndex;
    /**
     * The sound name on each pad, or an empty string for an empty pad; long-press only offers
     * removal when the name is not empty.
     */
    private String btn1Sound, btn2Sound, btn3Sound, btn4Sound, btn5Sound, btn6Sound, btn7Sound, btn8Sound;
    /**
     * Pad state as text: "grey" for empty, "blue" for loaded and idle, "green" for playing; click
     * handlers only toggle between blue and green, so a grey pad's colour never changes on tap.
     */
    private String btn1Color, btn2Color, btn3Color, btn4Color, btn5Color, btn6Color, btn7Color, btn8Color;

    /**
     * Applied when a player is prepared, so toggling it only affects sounds started afterwards;
     * both toggle handlers also stop everything that is playing.
     */
    private boolean loopSounds;

    /**
     * Allows exactly one banner reload after a failed load; it is cleared on that retry and never
     * set back to true during this activity's life.
     */
    private boolean tryAgain;

    /**
     * premiumPurchased is a boxed Boolean read from preferences in onCreate; it gates ads, the
     * offline redirect and stopping sounds on pause. findNewMediaBoolean remembers that the
     * permission request came from tapping an empty pad, so the picker opens once permission
     * arrives.
     */
    private Boolean premiumPurchased, findNewMediaBoolean;
    /**
     * Counts failed attempts to start the purchase flow; it is reset to 0 on each menu selection
     * and caps retries at three.
     */
    private int purchaseFlowCounter;

    //ads
    private AdView adView;
    /**
     * Null until an interstitial finishes loading, and set back to null once it has been shown or
     * failed to load.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Built once in onCreate and reused for the single banner retry in onAdFailedToLoad.
     */
    private AdRequest adRequest;

    //firebase analytics
    private FirebaseAnalytics firebaseAnalytics;

    //media players
    private MediaPlayer mediaPlayer1, mediaPlayer2, mediaPlayer3, mediaPlayer4, mediaPlayer5, mediaPlayer6, mediaPlayer7, mediaPlayer8;

    //shared prefs
    private SharedPreferences prefs;
    /**
     * A single editor kept for the activity; each write calls apply, so values are saved
     * asynchronously.
     */
    private SharedPreferences.Editor prefsEditor;

    //billing helper
    private BillingHelper billingHelper;

    //my classes
    private CustomDialog customDialog;

    /**
     * Matched in onActivityResult to recognise the result of the audio document picker.
     */
    private static final int OPEN_REQUEST_CODE = 41;


    /**
     * Sets up the screen in a fixed order: preferences and premium flag first, then billing,
     * toolbar, network check, ads, pad buttons and toggles, and finally the first loadSounds. When
     * offline without premium it launches NoNetworkActivity and returns before any button is
     * looked up or given a listener, so the pads stay inert.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: enter");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundboard);

        // Keeps the display on while the board is open; the flag is cleared again in onBackPressed
        // and onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Defaults for each new instance: looping off, no pending picker request, and one banner
        // retry available.
        loopSounds = false;
        findNewMediaBoolean = false;
        tryAgain = true;

        sbHelper = SoundboardDBHelper.getInstance(this);

        prefs = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Read only here; later purchase callbacks write the preference but not this field, so a
        // new purchase takes effect on the next onCreate.
        premiumPurchased = prefs.getBoolean(KEY_PREMIUM_PURCHASED, false);

        customDialog = new CustomDialog(this);

        // The two-argument helper is started at once; the restore-purchase menu item later
        // replaces it with a three-argument helper.
        billingHelper = new BillingHelper(this, this);
        billingHelper.startBillingClient();

        // May be null if the intent lacks the extra; it becomes the toolbar title and the key for
        // every database call on this screen.
        currentSB = getIntent().getStringExtra(KEY_CURRENT_SOUNDBOARD);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setTitle(currentSB);
        setSupportActionBar(myToolbar);
        myToolbar.inflateMenu(R.menu.menu_soundboard_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //check for network connectivity
        boolean connected = false;
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here, as does a network that is neither connected nor connecting.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) connected = true;

        // Offline free users are redirected; premium users and anyone online continue with the
        // full setup below.
        if (!connected && !premiumPurchased) {
            startActivity(new Intent(this, NoNetworkActivity.class));
        } else {

            //only call for ads if user has not upgraded
            if (!premiumPurchased) {

                // The banner is built only for free users, so adView stays null for premium users
                // and the null checks in onBackPressed and onDestroy skip it.
                adRequest = new AdRequest.Builder().build();

                //ads
                FrameLayout adContainerView = findViewById(R.id.adView_container);
                adContainerView.setVisibility(View.VISIBLE);
                adView = new AdView(getApplicationContext());
                adView.setVisibility(View.VISIBLE);
                adView.setAdUnitId(getString(R.string.banner_ad_live));
                adContainerView.addView(adView);
                // The adaptive size is computed from the screen width and must be set on the view;
                // here that happens after the view is added to its container.
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                adView.loadAd(adRequest);
                // The listener is attached after loadAd has been called; its callbacks only log
                // events and retry once on failure.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "BannerAdTag onAdLoaded: enter");
                        Bundle bundle = new Bundle();
                        bundle.putString("onAdLoaded", "1");
                        firebaseAnalytics.logEvent("onAdLoaded", bundle);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d(TAG, "BannerAdTag onAdFailedToLoad: " + adError.getMessage());
                        Bundle bundle = new Bundle();
                        // The error message itself is used as the bundle key, with "1" as the
                        // value.
                        bundle.putString(adError.getMessage(), "1");
                        firebaseAnalytics.logEvent("onAdFailedToLoad", bundle);

                        // Reloads with the same request once; if that reload also fails, tryAgain
                        // is already false and no further attempt is made.
                        if (tryAgain) {
                            adView.loadAd(adRequest);
                            tryAgain = false;
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d(TAG, "BannerAdTag onAdOpened: enter");
                    }

                    @Override
                    public void onAdClicked() {
                        Log.d(TAG, "BannerAdTag onAdClicked: enter");
                    }

                    @Override
                    public void onAdImpression() {
                        Log.d(TAG, "BannerAdTag onAdImpression: enter");
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d(TAG, "BannerAdTag onAdClosed: enter");
                    }
                });
            }


            // The eight pads map to indices 0 to 7 in this order; every switch in the class relies
            // on that mapping.
            btn1 = findViewById(R.id.btn1);
            btn2 = findViewById(R.id.btn2);
            btn3 = findViewById(R.id.btn3);
            btn4 = findViewById(R.id.btn4);
            btn5 = findViewById(R.id.btn5);
            btn6 = findViewById(R.id.btn6);
            btn7 = findViewById(R.id.btn7);
            btn8 = findViewById(R.id.btn8);

            textViewLoopToggle = findViewById(R.id.textViewLoopToggle);
            // Tapping the label flips the switch; setChecked fires the switch listener when the
            // state changes, which flips loopSounds, and this handler then assigns the same final
            // value again, so the flag still ends up matching the switch.
            textViewLoopToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loopSounds) {
                        switchLoopToggle.setChecked(false);
                        loopSounds = false;
                        stopAllSounds();
                    } else {
                        switchLoopToggle.setChecked(true);
                        loopSounds = true;
                        stopAllSounds();
                    }
                }
            });

            switchLoopToggle = findViewById(R.id.switchLoopToggle);
            // Flips loopSounds rather than reading isChecked, so the flag stays right only while
            // each switch change passes through this listener once; every change also stops
            // current playback.
            switchLoopToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (loopSounds) {
                        loopSounds = false;
                        stopAllSounds();
                    } else {
                        loopSounds = true;
                        stopAllSounds();
                    }
                }
            });


            textViewSortAToZ = findViewById(R.id.textViewSortAToZ);
            textViewSortAToZ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a confirm dialog; only the positive button rewrites the pad order, and
                    // cancel just dismisses.
                    final AlertDialog dialog = customDialog.setUp("Sort sounds A > Z", getResources().getString(R.string.alphabetical_sorting_message), null, false, null, "Cancel", "Confirm");
                    customDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    customDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //remove sounds from pad, loop through and re-add them alphabetically with updated index
                            stopAllSounds();
                            // Playback is stopped and all players released before the database
                            // rows are rewritten, since each rewrite reloads the pads.
                            releaseAllSounds();

                            // Orders the list by SoundboardObject's own compareTo; the loop below
                            // turns that order into button indices 0, 1, 2 and so on.
                            Collections.sort(mSoundboardList);

                            // counter is the new button index; with sounds sorted as "Bell",
                            // "Clap", "Drum", they land on pads 0, 1 and 2 whatever pads they held
                            // before.
                            int counter = 0;
                            // Each removal and add calls loadSounds, which assigns a fresh list to
                            // mSoundboardList; this loop keeps iterating the sorted list it began
                            // with, so the reassignment does not disturb it.
                            for (SoundboardObject sBO : mSoundboardList) {
                                Log.d(TAG, "onClick: sBO" + counter + ": " + sBO.getSoundName());
                                SoundboardObject newSBO = new SoundboardObject(currentSB, sBO.getSoundName(), sBO.getUri(), counter);
                                // The row is deleted by board and name, then re-added with the new
                                // index, so names within a board must be unique for this to move
                                // the right sound.
                                removeSoundFromPad(currentSB, sBO.getSoundName());
                                addSoundToPad(newSBO);
                                counter++;
                            }

                            // Clears the stored names and colours before the last reload so
                            // loadSounds repaints the pads from the rewritten rows.
                            initialiseButtonDetails();
                            loadSounds();

                            dialog.dismiss();
                        }
                    });
                }
            });

            // Starts every pad in the empty state; loadSounds then fills only the indices that
            // have stored sounds.
            initialiseButtonDetails();

            loadSounds();

            // Permission is asked for up front, but findNewMediaBoolean is still false here, so
            // granting it now does not open the picker.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestReadExternalStoragePermission();
            }

        }//connected
    }


    /**
     * Converts the display width from pixels to density-independent units, the width the adaptive
     * banner API expects. For example, 1080 pixels at density 2.625 gives 411.43, truncated to
     * 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Resets only the stored name and colour strings, not the buttons' visuals; a loadSounds call
     * or the resets in removeSoundFromPad bring the views back in line.
     */
    private void initialiseButtonDetails() {
        btn1Color = "grey";
        btn2Color = "grey";
        btn3Color = "grey";
        btn4Color = "grey";
        btn5Color = "grey";
        btn6Color = "grey";
        btn7Color = "grey";
        btn8Color = "grey";

        btn1Sound = "";
        btn2Sound = "";
        btn3Sound = "";
        btn4Sound = "";
        btn5Sound = "";
        btn6Sound = "";
        btn7Sound = "";
        btn8Sound = "";
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_soundboard_activity, menu);
        return true;
    }


    /**
     * Each handled item returns true to consume the event; anything unhandled goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The toolbar's up arrow follows the same path as the back button, so sounds are
            // released and the interstitial logic runs.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_about:

                final AlertDialog dialog = customDialog.setUp("About", getResources().getString(R.string.about_full_text), null, false, null, null, "Close");
                customDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                return true;

            case R.id.action_contact:

                Toast.makeText(this, "Opening email app..", Toast.LENGTH_SHORT).show();

                String to = "contact@soundboard.example";
                String subject = "Soundboard Creator enquiry";

                // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the
                // chooser lets the user pick one.
                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setData(Uri.parse("mailto:" + to));
                email.putExtra(Intent.EXTRA_SUBJECT, subject);

                startActivity(Intent.createChooser(email, "Send email..."));

                return true;

            case R.id.action_privacy:
                customDialog.showPrivacyDialog();
                return true;

            // The static flag on BillingHelper decides whether the purchase flow is attempted or a
            // toast asks the user to update Google Play.
            case R.id.action_purchase_pro:

                //check if GPlay services are installed
                if (BillingHelper.doesUserHaveGooglePlayServicesInstalled) {
                    // The counter is reset before the first attempt, so each menu selection gets a
                    // fresh set of retries.
                    purchaseFlowCounter = 0;
                    openPurchaseFlow();
                } else {
                    Toast.makeText(this, "Google Play app must be updated to proceed.", Toast.LENGTH_LONG).show();
                }

                return true;

            // Replaces the current helper with one that also receives the purchase-query callback;
            // once its client starts, billingClientStarted queries purchases and
            // queryPurchasesCompleted reports the result.
            case R.id.action_restore_purchase:

                //call method to query billing purchases
                billingHelper = new BillingHelper(this, this, this);
                billingHelper.startBillingClient();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * This runs after every change to the pad set. It releases the old players, creates new ones,
     * reloads the board's sounds from the database and rebinds all pad listeners.
     */
    private void loadSounds() {

        //init media players
        releaseAllSounds();
        // Eight fresh players, one per pad; the previous ones were released just above, so every
        // reload starts from idle players.
        mediaPlayer1 = new MediaPlayer();
        mediaPlayer2 = new MediaPlayer();
        mediaPlayer3 = new MediaPlayer();
        mediaPlayer4 = new MediaPlayer();
        mediaPlayer5 = new MediaPlayer();
        mediaPlayer6 = new MediaPlayer();
        mediaPlayer7 = new MediaPlayer();
        mediaPlayer8 = new MediaPlayer();

        //completion listeners to reset button color when finished
        mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Completion returns the pad to blue, meaning loaded and idle; a looping player does
            // not complete, so its pad stays green until it is stopped.
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onCompletion: btn1 completed");
                btn1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.soundpad_blue, null));
                btn1Color = "blue";
            }
        });

        mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onCompletion: media player 2 completion listener entered");
                btn2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.soundpad_blue, null));
                btn2Color = "blue";
            }
        });

        mediaPlayer3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                btn3.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.soundpad_blue, null));
                btn3Color = "blue";
            }
        });

        mediaPlayer4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                btn4.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.soundpad_blue, null));
                btn4Color = "blue";
            }
        });

        mediaPlayer5.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                btn5.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.soundpad_blue, null));
                btn5Color = "blue";
            }
        });

        mediaPlayer6.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                btn6.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.soundpad_blue, null));
                btn6Color = "blue";
            }
        });

        mediaPlayer7.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                btn7.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.soundpad_blue, null));
                btn7Color = "blue";
            }
        });

        mediaPlayer8.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                btn8.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.soundpad_blue, null));
                btn8Color = "blue";
            }
        });

        //get all from database for current soundboard being shown
        mSoundboardList = new ArrayList<>();
        // Asks the helper for this board's rows and still checks each row's board name, so only
        // matching rows enter the list.
        for (SoundboardObject sBO : sbHelper.getThisSoundBoard(currentSB)) {
            if (sBO.getSoundboardName().equals(currentSB)) {
                mSoundboardList.add(sBO);
            }
        }

        // Only occupied indices are painted blue and labelled; pads without a row keep whatever
        // label and background they already had, which is why removeSoundFromPad resets all pads
        // first.
        for (SoundboardObject sBO : mSoundboardList) {

            Log.d(TAG, "ttt loadSounds: current soundboard object uri: " + sBO.getUri());

            // Indices outside 0 to 7 fall to the default case and appear on no pad.
            switch (sBO.getButtonIndex()) {
                case 0:
                    btn1.setText(sBO.getSoundName());
                    btn1.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn1Color = "blue";
                    btn1Sound = sBO.getSoundName();
                    break;
                case 1:
                    btn2.setText(sBO.getSoundName());
                    btn2.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn2Color = "blue";
                    btn2Sound = sBO.getSoundName();
                    break;
                case 2:
                    btn3.setText(sBO.getSoundName());
                    btn3.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn3Color = "blue";
                    btn3Sound = sBO.getSoundName();
                    break;
                case 3:
                    btn4.setText(sBO.getSoundName());
                    btn4.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn4Color = "blue";
                    btn4Sound = sBO.getSoundName();
                    break;
                case 4:
                    btn5.setText(sBO.getSoundName());
                    btn5.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn5Color = "blue";
                    btn5Sound = sBO.getSoundName();
                    break;
                case 5:
                    btn6.setText(sBO.getSoundName());
                    btn6.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn6Color = "blue";
                    btn6Sound = sBO.getSoundName();
                    break;
                case 6:
                    btn7.setText(sBO.getSoundName());
                    btn7.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn7Color = "blue";
                    btn7Sound = sBO.getSoundName();
                    break;
                case 7:
                    btn8.setText(sBO.getSoundName());
                    btn8.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn8Color = "blue";
                    btn8Sound = sBO.getSoundName();
                    break;
                default:
                    //do nothing
            }
        }

        // Each pad first plays, stops or starts adding a sound, then toggles its colour: blue
        // becomes green while playing, and green becomes blue when a tap stops it.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onButtonSelect may call loadSounds, which repaints the pad, so the colour check
                // below reads the value that call left behind.
                onButtonSelect(0);

                //colours
                if (btn1Color.equals("blue")) {
                    btn1.setBackground(getResources().getDrawable(R.drawable.soundpad_green));
                    btn1Color = "green";
                } else if (btn1Color.equals("green")) {
                    btn1.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn1Color = "blue";
                }
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonSelect(1);

                //colours
                if (btn2Color.equals("blue")) {
                    btn2.setBackground(getResources().getDrawable(R.drawable.soundpad_green));
                    btn2Color = "green";
                } else if (btn2Color.equals("green")) {
                    btn2.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn2Color = "blue";
                }
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonSelect(2);

                //colours
                if (btn3Color.equals("blue")) {
                    btn3.setBackground(getResources().getDrawable(R.drawable.soundpad_green));
                    btn3Color = "green";
                } else if (btn3Color.equals("green")) {
                    btn3.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn3Color = "blue";
                }
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonSelect(3);

                //colours
                if (btn4Color.equals("blue")) {
                    btn4.setBackground(getResources().getDrawable(R.drawable.soundpad_green));
                    btn4Color = "green";
                } else if (btn4Color.equals("green")) {
                    btn4.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn4Color = "blue";
                }
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonSelect(4);

                //colours
                if (btn5Color.equals("blue")) {
                    btn5.setBackground(getResources().getDrawable(R.drawable.soundpad_green));
                    btn5Color = "green";
                } else if (btn5Color.equals("green")) {
                    btn5.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn5Color = "blue";
                }
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonSelect(5);

                //colours
                if (btn6Color.equals("blue")) {
                    btn6.setBackground(getResources().getDrawable(R.drawable.soundpad_green));
                    btn6Color = "green";
                } else if (btn6Color.equals("green")) {
                    btn6.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn6Color = "blue";
                }
            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonSelect(6);

                //colours
                if (btn7Color.equals("blue")) {
                    btn7.setBackground(getResources().getDrawable(R.drawable.soundpad_green));
                    btn7Color = "green";
                } else if (btn7Color.equals("green")) {
                    btn7.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn7Color = "blue";
                }
            }
        });

        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonSelect(7);

                //colours
                if (btn8Color.equals("blue")) {
                    btn8.setBackground(getResources().getDrawable(R.drawable.soundpad_green));
                    btn8Color = "green";
                } else if (btn8Color.equals("green")) {
                    btn8.setBackground(getResources().getDrawable(R.drawable.soundpad_blue));
                    btn8Color = "blue";
                }
            }
        });

        // Long-press passes the pad's stored name; an empty name means an empty pad and produces
        // no dialog.
        btn1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickDialog(view, btn1Sound);
                return true;
            }
        });

        btn2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickDialog(view, btn2Sound);
                return true;
            }
        });

        btn3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickDialog(view, btn3Sound);
                return true;
            }
        });

        btn4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickDialog(view, btn4Sound);
                return true;
            }
        });

        btn5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickDialog(view, btn5Sound);
                return true;
            }
        });

        btn6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickDialog(view, btn6Sound);
                return true;
            }
        });

        btn7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickDialog(view, btn7Sound);
                return true;
            }
        });

        btn8.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickDialog(view, btn8Sound);
                return true;
            }
        });

    }


    /**
     * Offers removal of one named sound; on confirm it deletes by board and name and lets
     * removeSoundFromPad rebuild every pad.
     */
    private void longClickDialog(View v, final String thisSoundName) {

        if (!thisSoundName.equals("")) {
            final AlertDialog dialog = customDialog.setUp(thisSoundName, "Remove this sound from the pad?", null, false, null, "Cancel", "Confirm");

            customDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Removal happens before dismissal; removeSoundFromPad stops playback and reloads the
            // pads itself.
            customDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //delete sound
                    removeSoundFromPad(currentSB, thisSoundName);
                    dialog.dismiss();
                }
            });

        }
    }


    /**
     * Finds the sound at the tapped index and plays it; if no sound sits there, it resets the pads
     * and starts the add-sound path, with btnIndex already holding the pad the new sound will go
     * to.
     */
    private void onButtonSelect(int buttonIndex) {

        // Stored before the search, because both playButtonMedia and a later addSoundToPad read
        // this field rather than a parameter.
        btnIndex = buttonIndex;

        //loop through soundboardlist array and find sound with matching buttonindex
        if (mSoundboardList.size() > 0) {

            // Stops at the first matching index; every row checked before the match sets
            // currentSoundObject to null, so only a match leaves it non-null.
            for (SoundboardObject sBO : mSoundboardList) {
                if (sBO.getButtonIndex() == buttonIndex) {
                    //if found, pass URI string to new URI obj and playButtonMedia()
                    currentSoundObject = sBO;
                    Log.d(TAG, "onButtonSelect: URI String: " + currentSoundObject.getUri());
                    // The stored URI string is parsed into currentUri, which playButtonIndexSound
                    // reads when setting the data source.
                    currentUri = Uri.parse(currentSoundObject.getUri());
                    playButtonMedia();
                    break;
                } else {
                    //if not found, clear the current sound object
                    currentSoundObject = null;
                }
            }
        } else {
            //if not found, clear the current sound object
            currentSoundObject = null;
        }

        // Reached for an empty pad, or when the list itself is empty; all sounds are stopped and
        // the pads rebuilt before the picker opens.
        if (currentSoundObject == null) {

            stopAllSounds();
            loadSounds();
            findNewMedia();
        }

    }


    /**
     * Opens the picker at once when read permission is already granted; otherwise it records the
     * pending request so the permission callback can resume it.
     */
    private void findNewMedia() {
        //check for "read from sdcard" permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Set before asking so that onRequestPermissionsResult knows to open the picker once
            // permission is granted.
            findNewMediaBoolean = true;
            requestReadExternalStoragePermission();
        } else {
            permissionGrantedGetNewMedia();
        }
    }


    /**
     * Opens the system picker for audio files; the result comes back through onActivityResult with
     * OPEN_REQUEST_CODE.
     */
    private void permissionGrantedGetNewMedia() {

        if (prefs.getInt(KEY_NUMBER_OF_OPENS, 1) < 2) {
            Toast.makeText(this, "Loading sounds - this might take a few seconds...", Toast.LENGTH_SHORT).show();
        }

        try {

            // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns content URIs that can be opened
            // as streams, which setDataSource needs later.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Persistable read access is asked for so the URI can still be read in later sessions,
            // when the pad is played again.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.setType("audio/*");
            startActivityForResult(intent, OPEN_REQUEST_CODE);

        } catch (ActivityNotFoundException e) {

            // Thrown when no app handles the picker intent; it is recorded and the user is told
            // sounds cannot be loaded.
            FirebaseCrashlytics.getInstance().recordException(e);

            Bundle bundle = new Bundle();
            bundle.putString("permGrantedGetNewMedia_act_not_found", e.getMessage());
            firebaseAnalytics.logEvent("permGrantedGetNewMedia_act_not_found", bundle);

            Toast.makeText(SoundboardActivity.this, "This device has not provided a way to access it's external storage. You are unable to load sounds.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {

            // Any other failure is only recorded and logged, with no toast to the user.
            FirebaseCrashlytics.getInstance().recordException(e);

            Bundle bundle = new Bundle();
            bundle.putString("permGrantedGetNewMediaOtherError", e.getMessage());
            firebaseAnalytics.logEvent("permGrantedGetNewMediaOtherError", bundle);

        }

    }


    /**
     * Request code 11 is the value onRequestPermissionsResult checks for.
     */
    private void requestReadExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                11);
    }


    /**
     * Opens the picker only when permission for code 11 was granted and the request came from an
     * empty pad; any other result shows the denial toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // findNewMedia now sees the permission and goes straight to the picker; the flag is
            // cleared afterwards so later grants do not reopen it.
            if (findNewMediaBoolean) {
                findNewMedia();
                findNewMediaBoolean = false;
            }
        } else {
            Toast.makeText(SoundboardActivity.this, "Permission to access this device's external storage has been denied.", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Handles only a successful picker result with data; on any other result currentUri is left
     * null and no dialog opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Cleared first so a cancelled pick cannot reuse a URI from an earlier tap or pick.
        currentUri = null;

        if (resultCode == RESULT_OK) {

            if (requestCode == OPEN_REQUEST_CODE && resultData != null) {
                Log.d(TAG, "onActivityResult: resultData.getData(): " + resultData.getData());
                currentUri = resultData.getData();

                // Only the read grant flag from the result is kept, since the picker asked for
                // read access only.
                final int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Taking the persistable grant keeps the URI readable after this activity ends, so
                // a pad can reload its sound later.
                getContentResolver().takePersistableUriPermission(currentUri, takeFlags);

                // The sound is not saved yet; it is added only when the naming dialog's input
                // passes validation.
                customAlertDialogAddSound();

            }

        }

    }


    /**
     * Asks for a name and validates it on confirm; the dialog stays open after a failed check, so
     * the user can correct the name and press confirm again.
     */
    private void customAlertDialogAddSound() {

        //set layout for alert dialog
        final AlertDialog addSoundDialog = customDialog.setUp("Add sound", "Enter a name for the new sound", "", false, null, "Cancel", "Confirm");

        customDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSoundDialog.dismiss();
            }
        });

        customDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //validate input
                //check for null/empty
                //check against existing items
                //check for length/characters

                newSoundName = customDialog.getUserInput();

                // Every check below runs even after an earlier one fails, so several toasts can
                // appear for one press.
                goodToGo = true;

                if (newSoundName.equals("")) {
                    Toast.makeText(SoundboardActivity.this, "Please enter a name", Toast.LENGTH_SHORT).show();
                    goodToGo = false;
                }

                // Names must be unique within this board, because removal and sorting find sounds
                // by board and name.
                for (SoundboardObject sBO : mSoundboardList) {
                    if (sBO.getSoundName() != null && sBO.getSoundName().equals(newSoundName)) {
                        Log.d(TAG, "onClick: current name found");
                        Toast.makeText(SoundboardActivity.this, "This name already exists, please try another", Toast.LENGTH_SHORT).show();
                        goodToGo = false;
                    }
                }

                // Up to 30 characters is accepted; 31 or more is rejected.
                if (newSoundName.length() > 30) {
                    Toast.makeText(SoundboardActivity.this, "This name is too long, please keep to under 30 characters", Toast.LENGTH_SHORT).show();
                    goodToGo = false;
                }

                // Matches any string that contains at least one character other than a letter,
                // digit or space. For example, "Drum 1" passes while "Drum-1" fails on the hyphen;
                // an empty string does not match and is caught by the empty check above.
                String pattern = "^.*[^a-zA-Z0-9 ].*$";
                if (newSoundName.matches(pattern)) {
                    Toast.makeText(SoundboardActivity.this, "Please only use letters and numbers in the name", Toast.LENGTH_SHORT).show();
                    goodToGo = false;
                }

                // Adds the sound at btnIndex with currentUri, both set when the empty pad was
                // tapped and the file was picked.
                if (goodToGo) {
                    addSoundToPad();
                    addSoundDialog.dismiss();
                }

            }
        });

    }


    /**
     * Maps btnIndex 0 to 7 onto the matching player; the second argument is a pad number from 1 to
     * 8 that playButtonIndexSound does not read.
     */
    private void playButtonMedia() {

        switch (btnIndex) {
            case 0:
                playButtonIndexSound(mediaPlayer1, 1);
                break;

            case 1:
                playButtonIndexSound(mediaPlayer2, 2);
                break;
            case 2:
                playButtonIndexSound(mediaPlayer3, 3);
                break;
            case 3:
                playButtonIndexSound(mediaPlayer4, 4);
                break;
            case 4:
                playButtonIndexSound(mediaPlayer5, 5);
                break;
            case 5:
                playButtonIndexSound(mediaPlayer6, 6);
                break;
            case 6:
                playButtonIndexSound(mediaPlayer7, 7);
                break;
            case 7:
                playButtonIndexSound(mediaPlayer8, 8);
                break;
            default:
                //do nothing
        }

    }


    /**
     * Toggles one player: an idle player is reset, given currentUri, set to loop if requested and
     * prepared asynchronously, then started when prepared; a playing player is reset, which stops
     * it. Free users who are offline are sent to NoNetworkActivity instead.
     */
    private void playButtonIndexSound(final MediaPlayer mediaPlayer, int btnNumber) {

        //check for network connectivity
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) connected = true;
        // The same connectivity test as onCreate, repeated on each tap, so free users are
        // redirected whenever the network drops.
        if (!connected && !premiumPurchased) {
            startActivity(new Intent(this, NoNetworkActivity.class));
        } else {

            // An idle player needs reset, a data source and prepare before it can start; skipping
            // reset would leave a player used before in a state where setDataSource is refused.
            if (!mediaPlayer.isPlaying()) {

                //catch in try statement
                try {
                    // Failures are recorded and shown, but the method goes on to set the data
                    // source anyway.
                    mediaPlayer.reset();
                    Log.d(TAG, "playButtonIndexSound: datasource currentURI: " + currentUri);
                } catch (Exception e) {

                    FirebaseCrashlytics.getInstance().recordException(e);

                    Log.e(TAG, "mediaPlayer.reset() exception: " + e.getMessage());

                    Bundle bundle = new Bundle();
                    bundle.putString("media_player_reset_not_playing_error", e.getMessage());
                    firebaseAnalytics.logEvent("media_player_reset_not_playing_error", bundle);

                    Toast.makeText(SoundboardActivity.this, "Error resetting MediaPlayer", Toast.LENGTH_SHORT).show();
                }

                // Uses currentUri as set by onButtonSelect; a content URI whose grant has lapsed
                // can fail here.
                try {
                    mediaPlayer.setDataSource(SoundboardActivity.this, currentUri);
                } catch (Exception e) {
                    Log.e(TAG, "playButtonIndexSound: error setting data source: " + e.getMessage());

                    //retry after taking the persistable read permission for the uri
                    try {
                        // Retakes the persistable read grant and tries again once; if that also
                        // fails, both the retry's error and the first error are recorded.
                        getContentResolver().takePersistableUriPermission(currentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mediaPlayer.setDataSource(SoundboardActivity.this, currentUri);
                    } catch (Exception ex) {

                        FirebaseCrashlytics.getInstance().recordException(ex);

                        // Each logging step sits in its own try with an empty catch, so a failure
                        // in one analytics call does not stop the later ones or the final toast.
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("takePersistableUriPermSetDataSource", ex.getMessage());
                            firebaseAnalytics.logEvent("takePersistableUriPermSetDataSource", bundle);
                        } catch (Exception exc) {
                        }

                        FirebaseCrashlytics.getInstance().recordException(e);

                        Log.e(TAG, "mediaPlayer.setDataSource() IO exception: " + e.getMessage());

                        Bundle bundle = new Bundle();
                        bundle.putString("media_player_set_data_source_error", e.getMessage());
                        firebaseAnalytics.logEvent("media_player_set_data_source_error", bundle);

                        try {
                            Bundle bundle2 = new Bundle();
                            bundle2.putString(e.getMessage(), e.getMessage());
                            firebaseAnalytics.logEvent(e.getMessage(), bundle2);
                        } catch (Exception exc) {
                        }

                        try {
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("URI path: " + currentUri.getPath(), currentUri.getPath());
                            firebaseAnalytics.logEvent(e.getMessage(), bundle2);
                        } catch (Exception exc) {
                        }

                        try {
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("URI string: " + currentUri.toString(), currentUri.toString());
                            firebaseAnalytics.logEvent(e.getMessage(), bundle2);
                        } catch (Exception exc) {
                        }

                        Toast.makeText(SoundboardActivity.this, "Error setting data source MediaPlayer", Toast.LENGTH_SHORT).show();
                    }

                }

                // Looping is set before preparing, so it takes effect for this playback only if
                // loopSounds was on when the pad was tapped.
                if (loopSounds) {
                    try {
                        mediaPlayer.setLooping(true);
                    } catch (Exception e) {

                        FirebaseCrashlytics.getInstance().recordException(e);

                        Log.e(TAG, "playButtonIndexSound: exception setting looping: " + e);

                        Bundle bundle = new Bundle();
                        bundle.putString("media_player_set_looping_error", e.getMessage());
                        firebaseAnalytics.logEvent("media_player_set_looping_error", bundle);

                        Toast.makeText(SoundboardActivity.this, "Error setting loop function", Toast.LENGTH_SHORT).show();
                    }
                }

                //catch in try statement
                try {
                    // Preparation runs asynchronously; playback starts in the prepared listener
                    // set below, not here.
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {

                    FirebaseCrashlytics.getInstance().recordException(e);

                    Log.e(TAG, "mediaPlayer.prepareAsync(): " + e.getMessage());

                    Bundle bundle = new Bundle();
                    bundle.putString("media_player_prepareAsync_error", e.getMessage());
                    firebaseAnalytics.logEvent("media_player_prepareAsync_error", bundle);

                    Toast.makeText(SoundboardActivity.this, "Error preparing MediaPlayer", Toast.LENGTH_SHORT).show();
                }

            } else {

                //catch in try statement
                try {
                    // Resetting a playing player stops it at once and returns it to the idle
                    // state, ready for the next tap to set a data source again.
                    mediaPlayer.reset();
                } catch (Exception e) {

                    FirebaseCrashlytics.getInstance().recordException(e);

                    Bundle bundle = new Bundle();
                    bundle.putString("media_player_reset_is_playing_error", e.getMessage());
                    firebaseAnalytics.logEvent("media_player_reset_is_playing_error", bundle);

                    Toast.makeText(SoundboardActivity.this, "Error resetting MediaPlayer", Toast.LENGTH_SHORT).show();
                }

            }

            //prepared listener
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Registered again on every call in both branches; it starts playback once
                // preparation finishes and records any start failure.
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Log.d(TAG, "onPrepared: enter");
                    //catch in try statement
                    try {
                        //start player
                        mediaPlayer.start();
                    } catch (Exception e) {

                        FirebaseCrashlytics.getInstance().recordException(e);

                        Bundle bundle = new Bundle();
                        bundle.putString("media_player_start_error", e.getMessage());
                        firebaseAnalytics.logEvent("media_player_start_error", bundle);

                        Toast.makeText(SoundboardActivity.this, "Error starting MediaPlayer", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }


    /**
     * Builds the new row from currentSB, newSoundName, currentUri and btnIndex, all set earlier in
     * the add-sound path, so it assumes currentUri is not null.
     */
    private void addSoundToPad() {

        if (mSoundboardList == null) {
            mSoundboardList = new ArrayList<>();
        }

        // btnIndex is the pad the user tapped, so the new sound lands on that pad.
        SoundboardObject newSoundboardObject = new SoundboardObject(currentSB, newSoundName, currentUri.toString(), btnIndex);
        // The in-memory add is replaced almost at once, since loadSounds rebuilds the list from
        // the database.
        mSoundboardList.add(newSoundboardObject);
        sbHelper.addSoundboardObject(newSoundboardObject);

        //update mysbarray for ui elements
        loadSounds();
    }


    //overload for sort feature
    private void addSoundToPad(SoundboardObject newSoundboardObject) {
        // Used by sorting, which builds the object with its new index itself and so does not touch
        // the add-sound fields.
        sbHelper.addSoundboardObject(newSoundboardObject);
        //update mysbarray for ui elements
        loadSounds();
    }


    /**
     * Deletes by board and sound name, then sets all eight pads back to empty before reloading,
     * because loadSounds only paints pads that still have rows.
     */
    private void removeSoundFromPad(String currentSoundBoard, String currentSound) {
        //stop playback, remove the sound and reset all pads before reloading
        stopAllSounds();
        // Removal is keyed on the name, not the index, so duplicate names within a board would be
        // indistinguishable here.
        sbHelper.removeSound(currentSoundBoard, currentSound);

        // Every pad is reset, not just the removed one, since this method is not told which index
        // held the sound.
        btn1.setBackground(getResources().getDrawable(R.drawable.soundpad_empty));
        btn1.setText("+");
        btn1Color = "grey";
        btn1Sound = "";

        btn2.setBackground(getResources().getDrawable(R.drawable.soundpad_empty));
        btn2.setText("+");
        btn2Color = "grey";
        btn2Sound = "";

        btn3.setBackground(getResources().getDrawable(R.drawable.soundpad_empty));
        btn3.setText("+");
        btn3Color = "grey";
        btn3Sound = "";

        btn4.setBackground(getResources().getDrawable(R.drawable.soundpad_empty));
        btn4.setText("+");
        btn4Color = "grey";
        btn4Sound = "";

        btn5.setBackground(getResources().getDrawable(R.drawable.soundpad_empty));
        btn5.setText("+");
        btn5Color = "grey";
        btn5Sound = "";

        btn6.setBackground(getResources().getDrawable(R.drawable.soundpad_empty));
        btn6.setText("+");
        btn6Color = "grey";
        btn6Sound = "";

        btn7.setBackground(getResources().getDrawable(R.drawable.soundpad_empty));
        btn7.setText("+");
        btn7Color = "grey";
        btn7Sound = "";

        btn8.setBackground(getResources().getDrawable(R.drawable.soundpad_empty));
        btn8.setText("+");
        btn8Color = "grey";
        btn8Sound = "";

        //update mysbarray for ui elements
        loadSounds();
    }


    /**
     * Checks each of the eight players in turn; only one that is playing is stopped, released and
     * replaced, and its pad set to blue. A failure on one player is logged and the rest are still
     * checked.
     */
    private void stopAllSounds() {
        Log.d(TAG, "stopAllSounds: enter");
        // Null is possible before the first loadSounds, for example when onCreate skipped setup
        // because the device was offline.
        if (mediaPlayer1 != null) {
            try {
                if (mediaPlayer1.isPlaying()) {
                    mediaPlayer1.stop();
                    // A stopped player is released and replaced by a new instance rather than
                    // reset, and its pad returns to blue, meaning loaded and idle.
                    mediaPlayer1.release();
                    mediaPlayer1 = new MediaPlayer();

                    btn1.setBackground(ContextCompat.getDrawable(this, R.drawable.soundpad_blue));
                    btn1Color = "blue";
                }

            } catch (Exception e) {
                // Any exception, such as isPlaying on a player already released, is only logged so
                // the remaining players are still handled.
                Log.d(TAG, "stopAllSounds: mediaPlayer1.isPlaying() error: " + e.getMessage());
            }
        }

        if (mediaPlayer2 != null) {
            try {
                if (mediaPlayer2.isPlaying()) {
                    mediaPlayer2.stop();
                    mediaPlayer2.release();
                    mediaPlayer2 = new MediaPlayer();

                    btn2.setBackground(ContextCompat.getDrawable(this, R.drawable.soundpad_blue));
                    btn2Color = "blue";
                }

            } catch (Exception e) {
                Log.d(TAG, "stopAllSounds: mediaPlayer2.isPlaying() error: " + e.getMessage());
            }
        }

        if (mediaPlayer3 != null) {
            try {
                if (mediaPlayer3.isPlaying()) {
                    mediaPlayer3.stop();
                    mediaPlayer3.release();
                    mediaPlayer3 = new MediaPlayer();

                    btn3.setBackground(ContextCompat.getDrawable(this, R.drawable.soundpad_blue));
                    btn3Color = "blue";
                }

            } catch (Exception e) {
                Log.d(TAG, "stopAllSounds: mediaPlayer3.isPlaying() error: " + e.getMessage());
            }
        }

        if (mediaPlayer4 != null) {
            try {
                if (mediaPlayer4.isPlaying()) {
                    mediaPlayer4.stop();
                    mediaPlayer4.release();
                    mediaPlayer4 = new MediaPlayer();

                    btn4.setBackground(ContextCompat.getDrawable(this, R.drawable.soundpad_blue));
                    btn4Color = "blue";
                }

            } catch (Exception e) {
                Log.d(TAG, "stopAllSounds: mediaPlayer4.isPlaying() error: " + e.getMessage());
            }
        }

        if (mediaPlayer5 != null) {
            try {
                if (mediaPlayer5.isPlaying()) {
                    mediaPlayer5.stop();
                    mediaPlayer5.release();
                    mediaPlayer5 = new MediaPlayer();

                    btn5.setBackground(ContextCompat.getDrawable(this, R.drawable.soundpad_blue));
                    btn5Color = "blue";
                }

            } catch (Exception e) {
                Log.d(TAG, "stopAllSounds: mediaPlayer5.isPlaying() error: " + e.getMessage());
            }
        }

        if (mediaPlayer6 != null) {
            try {
                if (mediaPlayer6.isPlaying()) {
                    mediaPlayer6.stop();
                    mediaPlayer6.release();
                    mediaPlayer6 = new MediaPlayer();

                    btn6.setBackground(ContextCompat.getDrawable(this, R.drawable.soundpad_blue));
                    btn6Color = "blue";
                }

            } catch (Exception e) {
                Log.d(TAG, "stopAllSounds: mediaPlayer6.isPlaying() error: " + e.getMessage());
            }
        }

        if (mediaPlayer7 != null) {
            try {
                if (mediaPlayer7.isPlaying()) {
                    mediaPlayer7.stop();
                    mediaPlayer7.release();
                    mediaPlayer7 = new MediaPlayer();

                    btn7.setBackground(ContextCompat.getDrawable(this, R.drawable.soundpad_blue));
                    btn7Color = "blue";
                }

            } catch (Exception e) {
                Log.d(TAG, "stopAllSounds: mediaPlayer7.isPlaying() error: " + e.getMessage());
            }
        }

        if (mediaPlayer8 != null) {
            try {
                if (mediaPlayer8.isPlaying()) {
                    mediaPlayer8.stop();
                    mediaPlayer8.release();
                    mediaPlayer8 = new MediaPlayer();

                    btn8.setBackground(ContextCompat.getDrawable(this, R.drawable.soundpad_blue));
                    btn8Color = "blue";
                }

            } catch (Exception e) {
                Log.d(TAG, "stopAllSounds: mediaPlayer8.isPlaying() error: " + e.getMessage());
            }
        }

    }


    /**
     * Releases every non-null player but leaves the fields set, so callers that need usable
     * players must create new ones, as loadSounds does.
     */
    private void releaseAllSounds() {

        if (mediaPlayer1 != null) {
            mediaPlayer1.release();
        }

        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
        }

        if (mediaPlayer3 != null) {
            mediaPlayer3.release();
        }

        if (mediaPlayer4 != null) {
            mediaPlayer4.release();
        }

        if (mediaPlayer5 != null) {
            mediaPlayer5.release();
        }

        if (mediaPlayer6 != null) {
            mediaPlayer6.release();
        }

        if (mediaPlayer7 != null) {
            mediaPlayer7.release();
        }

        if (mediaPlayer8 != null) {
            mediaPlayer8.release();
        }
    }


    /**
     * Tears the screen down before leaving: sounds stopped and released, screen-on flag cleared
     * and banner destroyed. For free users it then starts the interstitial sequence before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "tt onBackPressed: enter");
        stopAllSounds();
        releaseAllSounds();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // adView is only created for free users who were online in onCreate, so it may be null
        // here.
        if (adView != null) {
            adView.destroy();
        }

        // setUpAd launches BlankActivity and later MainActivity on its own, so the navigation away
        // comes from the ad flow rather than from finish.
        if (!premiumPurchased) {
            setUpAd();
        }
        // The activity finishes right away, while the interstitial load callbacks set up in
        // setUpAd may arrive afterwards.
        finish();
    }


    /**
     * Free users' sounds stop when the screen leaves the foreground; premium users' playback
     * continues.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "tt onPause: enter");

        if (!premiumPurchased) {
            stopAllSounds();
        }

        super.onPause();
    }


    /**
     * Repeats the release and banner cleanup, since the activity can be destroyed without going
     * through onBackPressed.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "tt onDestroy: enter");
        stopAllSounds();
        releaseAllSounds();
        if (adView != null) {
            adView.destroy();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }


    /**
     * Starts loading an interstitial and immediately opens BlankActivity as a placeholder; when
     * the ad loads it is shown, and on load failure the user goes to MainActivity.
     */
    private void setUpAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        // Built before the load call so the blank screen can be started straight after it, without
        // waiting for the ad.
        final Intent blankActivityIntent = new Intent(this, BlankActivity.class);
        InterstitialAd.load(this, getString(R.string.interstitial_ad_live), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until an ad is loaded.
                Log.i(TAG, "InterstitialAdTag onAdLoaded");
                mInterstitialAd = interstitialAd;
                showAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.i(TAG, "InterstitialAdTag onAdFailedToLoad: " + loadAdError.getMessage());
                // The reference is cleared so showAd cannot show a stale ad.
                mInterstitialAd = null;

                Bundle bundle = new Bundle();
                // The error message is used as both the bundle key and the event name.
                bundle.putString(loadAdError.getMessage(), "1");
                firebaseAnalytics.logEvent(loadAdError.getMessage(), bundle);

                //launch main activity
                startActivity(new Intent(SoundboardActivity.this, MainActivity.class));

            }
        });

        //launch blank activity
        startActivity(blankActivityIntent);

    }


    /**
     * Shows the loaded interstitial and sends the user to MainActivity when it is dismissed or
     * fails to show; if there is no ad, or anything throws, it goes to MainActivity at once.
     */
    private void showAd() {
        Log.d(TAG, "InterstitialAdTag showAd: enter");
        try {
            // A null ad here means loading produced nothing usable, so the user is sent on
            // immediately rather than left on the blank screen.
            if (null != mInterstitialAd) {
                Log.d(TAG, "InterstitialAdTag showAd: null != mInterstitialAd");
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "InterstitialAdTag The ad was dismissed.");
                        //launch main activity
                        startActivity(new Intent(SoundboardActivity.this, MainActivity.class));
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "InterstitialAdTag The ad failed to show.");

                        //launch main activity
                        startActivity(new Intent(SoundboardActivity.this, MainActivity.class));

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        Log.d("TAG", "InterstitialAdTag The ad was shown.");
                        mInterstitialAd = null;
                    }
                });
                // The callback is set before show so the dismiss and failure handlers are in place
                // when the ad appears.
                mInterstitialAd.show(SoundboardActivity.this);
            } else {
                Log.d(TAG, "InterstitialAdTag showAd: mInterstitialAd == null");

                //launch main activity
                startActivity(new Intent(this, MainActivity.class));
            }
        } catch (Exception e) {
            Log.e(TAG, "InterstitialAdTag showAd onCreate: exception: " + e.getMessage());

            //launch main activity
            startActivity(new Intent(this, MainActivity.class));
        }
    }


    /**
     * Tries to start the purchase flow and, on an exception, schedules itself again after 200 ms.
     * With the counter starting at 0, three failures raise it to 3, and the fourth call shows the
     * toast instead of trying again.
     */
    private void openPurchaseFlow() {

        Log.d(TAG, "openPurchaseFlow: purchaseFlowCounter: " + purchaseFlowCounter);

        if (purchaseFlowCounter < 3) {

            //catch in try statement
            try {
                billingHelper.startPurchaseFlow(SoundboardActivity.this);
            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);

                Log.e(TAG, "onClick: exception: " + e.getMessage());

                purchaseFlowCounter++;

                //retry after a short delay
                long delayInMillis = 200;

                // The Handler is tied to the current thread's looper, so the retry runs on the
                // same thread after the delay.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        openPurchaseFlow();

                    }
                }, delayInMillis);
            }

        } else {
            // Reached only after three failed attempts since the last menu selection.
            Toast.makeText(SoundboardActivity.this, "Unable to open Google Play store. Please try again later.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Called by the billing helper with the purchase token; an empty or null token changes
     * nothing.
     */
    @Override
    public void purchaseConfirmed(String purchaseToken) {

        if (purchaseToken != null && purchaseToken.length() > 0) {
            Log.d(TAG, "purchaseConfirmed: purchase token received");
            // Only the stored preference changes; the premiumPurchased field keeps its old value
            // until onCreate reads it again.
            prefsEditor.putBoolean(KEY_PREMIUM_PURCHASED, true).apply();

            //catch in try statement
            try {

                final AlertDialog dialog = customDialog.setUp("Successfully upgraded to Pro!", getResources().getString(R.string.thanks_for_upgrading), null, false, null, null, "OK");

                customDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            } catch (WindowManager.BadTokenException e) {

                // Showing the dialog throws this when the activity's window is no longer valid,
                // for example once the screen is finishing; it is recorded and the dialog is
                // skipped.
                FirebaseCrashlytics.getInstance().recordException(e);

                Log.e(TAG, "purchaseConfirmed: BadTokenException: " + e.getMessage());
            }
        }
    }


    /**
     * Queries purchases as soon as the helper reports its client started, so the query never runs
     * before the client is ready.
     */
    @Override
    public void billingClientStarted() {
        //billing client has now been started, call method to query user purchases
        billingHelper.queryUserPurchases();
    }


    /**
     * Saves the premium flag when the product list contains "pro" and tells the user either way;
     * like purchaseConfirmed, it does not update the in-memory field.
     */
    @Override
    public void queryPurchasesCompleted(ArrayList<String> productIDList) {

        if (productIDList.contains("pro")) {
            prefsEditor.putBoolean(KEY_PREMIUM_PURCHASED, true).apply();
            Toast.makeText(SoundboardActivity.this, "You have purchased Pro - ads should no longer be displayed.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(SoundboardActivity.this, "It doesn't look like you've purchased Pro. Ads will still show until it has been purchased.", Toast.LENGTH_LONG).show();
        }
    }


}//class
