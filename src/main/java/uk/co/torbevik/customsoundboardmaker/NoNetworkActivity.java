package uk.co.torbevik.customsoundboardmaker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown instead of a soundboard when there is no network connection and Pro is not bought.
 */
public class NoNetworkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
    }
}
