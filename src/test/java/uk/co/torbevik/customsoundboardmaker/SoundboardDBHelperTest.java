package uk.co.torbevik.customsoundboardmaker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class SoundboardDBHelperTest extends AppTestSupport {

    @Test
    public void renameAndRemovalsChangeJustTheirRows() {
        storeSound("Party", "Horn", 0);
        storeSound("Party", "Drum", 1);
        storeSound("Work", "Horn", 3);
        SoundboardDBHelper helper = SoundboardDBHelper.getInstance(app);

        helper.amendSoundboardObjects("Party", "Disco");
        assertEquals(List.of("Disco/Horn@0", "Disco/Drum@1", "Work/Horn@3"), storedSounds());

        helper.removeSound("Disco", "Horn");
        assertEquals(List.of("Disco/Drum@1", "Work/Horn@3"), storedSounds());

        helper.removeSoundboard("Disco");
        assertEquals(List.of("Work/Horn@3"), storedSounds());
    }
}
