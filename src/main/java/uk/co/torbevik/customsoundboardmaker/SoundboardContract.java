package uk.co.torbevik.customsoundboardmaker;

/**
 * Names of the columns of soundboards_table6 that SoundboardDBHelper shares between its queries.
 */
public final class SoundboardContract {

    private SoundboardContract() {}

    public static class SoundboardsTable {
        public static final String COLUMN_SOUNDBOARD_NAME = "soundboard_name";
        public static final String COLUMN_SOUND_NAME = "soundboard_sound_name";
    }
}
