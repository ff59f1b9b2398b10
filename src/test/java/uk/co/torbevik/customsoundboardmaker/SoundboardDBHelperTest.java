/*
 * Tests the soundboard database helper through its singleton. Rows named "Board/Sound@n" are read
 * back in order after each rename or removal, and again after the singleton is cleared.
 */
package uk.co.torbevik.customsoundboardmaker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class SoundboardDBHelperTest extends AppTestSupport {

    @Test
    public void renameAndRemovalsChangeJustTheirRows() {
        storeSound("Party", "Horn", 0);
        storeSound("Party", "Drum", 1);
        storeSound("Work", "Horn", 3);
        // "Partyline" begins with "Party", so the expected list after the rename shows that only
        // the exact name "Party" is matched, not the prefix.
        storeSound("Partyline", "Bell", 2);
        SoundboardDBHelper helper = SoundboardDBHelper.getInstance(app);

        helper.amendSoundboardObjects("Party", "Disco");
        assertEquals(List.of("Disco/Horn@0", "Disco/Drum@1", "Work/Horn@3", "Partyline/Bell@2"), storedSounds());

        helper.removeSound("Disco", "Horn");
        assertEquals(List.of("Disco/Drum@1", "Work/Horn@3", "Partyline/Bell@2"), storedSounds());

        helper.removeSoundboard("Disco");
        assertEquals(List.of("Work/Horn@3", "Partyline/Bell@2"), storedSounds());
    }

    @Test
    public void aSoundAddedFirstAfterARestartIsSaved() {
        storeSound("Party", "Horn", 0);
        // Nulling mInstance stands for a restart. The assertion then needs both the row stored
        // before it and the first row stored after it.
        ReflectionHelpers.setStaticField(SoundboardDBHelper.class, "mInstance", null); // the app starts again
        storeSound("Party", "Drum", 1);
        assertEquals(List.of("Party/Horn@0", "Party/Drum@1"), storedSounds());
    }
}
