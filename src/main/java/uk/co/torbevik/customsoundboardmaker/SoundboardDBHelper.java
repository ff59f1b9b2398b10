/*
 * Stores sound entries in one SQLite table, one row per sound holding its board name, sound name,
 * URI string and button index. Callers share one instance from getInstance, and each read or write
 * method first asks SQLiteOpenHelper for a handle, stores it in the shared db field, and falls
 * back to the previous handle if that call throws. Any version change makes onUpgrade drop the
 * table and rebuild it through onCreate, so all rows are lost. A board exists only as the rows
 * carrying its name, so renaming or deleting a board acts on every matching row.
 */
package uk.co.torbevik.customsoundboardmaker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class SoundboardDBHelper extends SQLiteOpenHelper {

    /**
     * Changing this value triggers onUpgrade, which drops the table and every stored sound.
     */
    private static final int DATABASE_VERSION = 11; // increment by one every time db structure changes
    private static final String DATABASE_NAME = "csbscribble7.db";
    private static final String TAG= "DBHelperTAG";

    /**
     * singleton pattern to ensure database helper class is only instantiated once
     */
    private static SoundboardDBHelper mInstance = null;

    public static SoundboardDBHelper getInstance(Context ctx) {

        //Use the application context, which wil ensure that you
        //dont accidentally leak an Activity's context
        if (mInstance == null) {
            mInstance = new SoundboardDBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Last handle obtained: onCreate sets it first, and each method overwrites it, keeping the old
     * value if opening the database throws.
     */
    private SQLiteDatabase db;

    public SoundboardDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.d(TAG,"onCreate: entered");
        // Saved because getWritableDatabase throws if called while onCreate is still running, so
        // inserts made during creation must reuse this handle.
        this.db = db;
        // Only the two name columns come from the contract; _id, soundboard_uri and
        // soundboard_button_index are literals that the other queries must spell identically.
        db.execSQL("CREATE TABLE soundboards_table6 ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                SoundboardContract.SoundboardsTable.COLUMN_SOUNDBOARD_NAME + " TEXT, " +
                SoundboardContract.SoundboardsTable.COLUMN_SOUND_NAME + " TEXT, " +
                "soundboard_uri TEXT, " +
                "soundboard_button_index INTEGER " +
                ")");

        fillSoundboardsTable();

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG,"onUpgrade: enter");

        // No data is migrated, so every upgrade starts with an empty table.
        db.execSQL("DROP TABLE IF EXISTS soundboards_table6");
        onCreate(db);

    }


    /**
     * Opens the database itself, or keeps the handle that onCreate set while it is still running.
     */
    public void addSoundboardObject(SoundboardObject soundboardObject) {

        try {

            db = this.getWritableDatabase();
        } catch(Exception e) {
            // keep using the current handle
        }
        ContentValues cv = new ContentValues();
        cv.put(SoundboardContract.SoundboardsTable.COLUMN_SOUNDBOARD_NAME, soundboardObject.getSoundboardName());
        cv.put(SoundboardContract.SoundboardsTable.COLUMN_SOUND_NAME, soundboardObject.getSoundName());
        cv.put("soundboard_uri", soundboardObject.getUri());
        cv.put("soundboard_button_index", soundboardObject.getButtonIndex());
        // Each call adds a new row, and the table has no unique constraint, so the same board and
        // sound name can appear twice.
        db.insert("soundboards_table6", null, cv);


    }



    public void amendSoundboardObjects(String old_name, String new_name) {
        // rename a soundboard in every row whose name matches exactly

        try {

            db = this.getWritableDatabase();
        } catch(Exception e) {
            // keep using the current handle
        }
        // Placeholders bind in array order, new_name into SET and old_name into WHERE, so ("Farm",
        // "Zoo") turns every "Farm" row into "Zoo".
        String sql = "UPDATE soundboards_table6"
                + " SET "
                + SoundboardContract.SoundboardsTable.COLUMN_SOUNDBOARD_NAME
                + " = ? WHERE "
                + SoundboardContract.SoundboardsTable.COLUMN_SOUNDBOARD_NAME + " = ?" ;

        db.execSQL(sql, new Object[] { new_name, old_name });



    }




    public void removeSoundboard(String soundboardname) {

        try {


            db = this.getWritableDatabase();
        } catch(Exception e) {
            // keep using the current handle
        }
        // Removes all rows of the board, which is the whole board since no other table records it.
        String sql = "DELETE FROM soundboards_table6 WHERE " + SoundboardContract.SoundboardsTable.COLUMN_SOUNDBOARD_NAME + " = ?";
        db.execSQL(sql, new Object[] { soundboardname });


    }


    public void removeSound(String soundboardname, String soundname) {

        Log.d(TAG,"removeSound: soundboardname: " + soundboardname);
        try {


            db = this.getWritableDatabase();
        } catch(Exception e) {
            // keep using the current handle
        }
        // Both names must match; if a board holds two rows with the same sound name, both are
        // deleted.
        String sql = "DELETE FROM soundboards_table6 WHERE " + SoundboardContract.SoundboardsTable.COLUMN_SOUNDBOARD_NAME
                + " = ? "
                + " AND " + SoundboardContract.SoundboardsTable.COLUMN_SOUND_NAME
                + " = ? "  ;
        db.execSQL(sql, new Object[] { soundboardname, soundname });


    }


/*
getThisSoundBoard: return every row of the table as an ArrayList

 */

    public ArrayList<SoundboardObject> getThisSoundBoard(String thisboard) {



        ArrayList<SoundboardObject> soundboardsList = new ArrayList<SoundboardObject>();

        try {

            db = this.getReadableDatabase();
        } catch(Exception e) {
            // keep using the current handle
        }
        // The query has no WHERE clause, so rows from every board come back.
        Cursor cursor = db.rawQuery("SELECT * FROM soundboards_table6", null);




        // On an empty table moveToFirst is false, the loop is skipped and an empty list is
        // returned after the cursor closes.
        if (cursor.moveToFirst()) {
            do {
                SoundboardObject so = new SoundboardObject();
                // Columns are found by name, so the column order of SELECT * does not matter.
                so.setSoundboardName(cursor.getString(cursor.getColumnIndex(SoundboardContract.SoundboardsTable.COLUMN_SOUNDBOARD_NAME)));
                so.setSoundName(cursor.getString(cursor.getColumnIndex(SoundboardContract.SoundboardsTable.COLUMN_SOUND_NAME)));
                so.setUri(cursor.getString(cursor.getColumnIndex("soundboard_uri")));
                so.setButtonIndex(cursor.getInt(cursor.getColumnIndex("soundboard_button_index")));
              soundboardsList.add(so);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return soundboardsList;


    }


    /*
    fillSoundboardsTable: inserts no default sounds
     */

    private void fillSoundboardsTable() {

    }




}
