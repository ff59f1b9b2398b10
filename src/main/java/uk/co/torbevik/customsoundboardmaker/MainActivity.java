/*
 * Runs the board list screen. Board names are taken from every stored sound row, deduplicated into
 * the list that backs the ListView's adapter, and reloaded on each resume. A tap starts
 * SoundboardActivity with the name as an extra. A long press opens an edit dialog, and the
 * new-board button opens a naming dialog. Both dialogs come from one CustomDialog, get their
 * button listeners right after setUp, and pass the typed name through verifyName, which leaves the
 * dialog open on refusal. On creation the stored open count decides whether a rating request is
 * shown.
 */
package uk.co.torbevik.customsoundboardmaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists the soundboards that hold sounds, and creates, opens, renames and deletes them. A board
 * exists through its sounds, so a new board is listed once a sound has been added to it.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivityTAG";

    /**
     * The rating request is shown on every fifth app start until the user has rated.
     */
    private static final int RATING_REQUEST_INTERVAL = 5;

    private SoundboardDBHelper sbHelper;
    private ArrayList<String> soundboardNames;
    private ArrayAdapter<String> soundboardsAdapter;

    //my classes
    private CustomDialog customDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: enter");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The helper is a shared singleton, so this screen and SoundboardActivity read and write
        // the same database.
        sbHelper = SoundboardDBHelper.getInstance(this);
        customDialog = new CustomDialog(this);

        soundboardNames = new ArrayList<>();
        // The adapter keeps a reference to this exact list, so loadSoundboardNames must refill it
        // in place rather than assign a new list.
        soundboardsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, soundboardNames);

        ListView listViewSoundboards = findViewById(R.id.listViewSoundboards);
        listViewSoundboards.setAdapter(soundboardsAdapter);
        listViewSoundboards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openSoundboard(soundboardNames.get(position));
            }
        });
        listViewSoundboards.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                editSoundboardDialog(soundboardNames.get(position));
                return true;
            }
        });

        findViewById(R.id.btnNewSoundboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newSoundboardDialog();
            }
        });

        SharedPreferences prefs = getSharedPreferences(CustomDialog.SHARED_PREFERENCES, MODE_PRIVATE);
        // A missing count reads as 0, and 0 % 5 == 0, so the request shows then too. A count of 5
        // or 10 shows it, and 6 gives 1 and does not, until the rated flag is true.
        if (!prefs.getBoolean(CustomDialog.KEY_ALREADY_RATED, false)
                && prefs.getInt(CustomDialog.KEY_NUMBER_OF_OPENS, 0) % RATING_REQUEST_INTERVAL == 0) {
            customDialog.showRatingRequestDialog();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A board may have gained, lost or renamed its sounds while it was open.
        loadSoundboardNames();
    }


    /**
     * Rebuilds the names from all rows, since a null board name to getThisSoundBoard returns every
     * row. Each name is kept once, at its first row. For example, rows Party/Horn, Party/Drum and
     * Work/Bell give [Party, Work].
     */
    private void loadSoundboardNames() {
        soundboardNames.clear();
        for (SoundboardObject sBO : sbHelper.getThisSoundBoard(null)) {
            if (!soundboardNames.contains(sBO.getSoundboardName())) {
                soundboardNames.add(sBO.getSoundboardName());
            }
        }
        soundboardsAdapter.notifyDataSetChanged();
    }


    private void openSoundboard(String soundboardName) {
        Intent intent = new Intent(this, SoundboardActivity.class);
        intent.putExtra(SoundboardActivity.KEY_CURRENT_SOUNDBOARD, soundboardName);
        startActivity(intent);
    }


    private void newSoundboardDialog() {

        // The arguments are title, message, prefilled input, a flag, then the neutral, negative
        // and positive button labels. A null neutral label gives this dialog no neutral button, so
        // only Cancel and Create get listeners.
        final AlertDialog dialog = customDialog.setUp("New soundboard", "Enter a name for the new soundboard", "", false, null, "Cancel", "Create");

        customDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        customDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = customDialog.getUserInput();
                // Nothing is stored here. The name only goes to SoundboardActivity, and a refused
                // name keeps the dialog open so the user can type again.
                if (verifyName(newName) == VerifyName.OK) {
                    dialog.dismiss();
                    openSoundboard(newName);
                }
            }
        });
    }


    private void editSoundboardDialog(final String soundboardName) {

        // The input starts as the current name. Pressing Rename unchanged is refused as a
        // duplicate, because that name is already in soundboardNames.
        final AlertDialog dialog = customDialog.setUp("Edit soundboard", "Rename or delete this soundboard", soundboardName, false, "Cancel", "Delete", "Rename");

        customDialog.getNeutralButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        customDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes every row of this board and reloads the list, so the board disappears
                // from it.
                sbHelper.removeSoundboard(soundboardName);
                loadSoundboardNames();
                dialog.dismiss();
            }
        });

        customDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = customDialog.getUserInput();
                if (verifyName(newName) == VerifyName.OK) {
                    // Moves the board's rows to the new name, then reloads so the old name is
                    // dropped and the new one is listed.
                    sbHelper.amendSoundboardObjects(soundboardName, newName);
                    loadSoundboardNames();
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Checks a soundboard name by the add-sound dialog's rules, and shows a toast for a problem.
     */
    private VerifyName verifyName(String name) {

        // Checks run in a fixed order and the first failure wins. For example, a 31-character name
        // that is already listed gets the duplicate toast, not the length toast.
        if (name.equals("")) {
            Toast.makeText(this, "Please enter a name", Toast.LENGTH_SHORT).show();
            return VerifyName.EMPTY;
        }

        // Compares only against the names listed on this screen, with exact case.
        if (soundboardNames.contains(name)) {
            Toast.makeText(this, "This name already exists, please try another", Toast.LENGTH_SHORT).show();
            return VerifyName.DUPLICATE;
        }

        // 30 characters pass and 31 are refused. For example, "A name of thirty one characters"
        // has 31 characters.
        if (name.length() > 30) {
            Toast.makeText(this, "This name is too long, please keep to under 30 characters", Toast.LENGTH_SHORT).show();
            return VerifyName.TOO_LONG;
        }

        // The pattern matches when any character is outside letters, digits and space. So "My
        // Board 2" passes and "Party!" is refused for its "!".
        if (name.matches("^.*[^a-zA-Z0-9 ].*$")) {
            Toast.makeText(this, "Please only use letters and numbers in the name", Toast.LENGTH_SHORT).show();
            return VerifyName.NON_ALPHANUMERIC;
        }

        return VerifyName.OK;
    }
}
