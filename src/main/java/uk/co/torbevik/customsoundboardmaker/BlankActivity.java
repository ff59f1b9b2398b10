package uk.co.torbevik.customsoundboardmaker;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The empty screen shown while the interstitial ad loads after leaving a soundboard.
 */
public class BlankActivity extends AppCompatActivity {
}
