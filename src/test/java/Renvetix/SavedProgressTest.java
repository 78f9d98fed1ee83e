/*
 * Checks the save record store on the in-memory store that Player's host uses. A first start
 * leaves one record holding the defaults. Values written by saveRecords, including the music and
 * sound flags, come back through loadRecords after the fields in memory have been changed.
 */
package Renvetix;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SavedProgressTest {

    @Test
    public void aFirstStartWritesTheDefaultsAndWhatSaveRecordsWritesLoadRecordsReadsBack() throws Exception {
        Player.start();
        RecordStore store = RecordStore.openRecordStore(RenvetixMain.SAVE_STORE_NAME, false);
        // The whole save is a single record.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        RenvetixMain game = Player.game;
        game.loadRecords();
        assertEquals(0, game.maxLevel);
        // Default ships cycle through the nine types by slot: slot 9 gets ship 0 and slot 11 gets
        // ship 2.
        for (int i = 0; i < RenvetixMain.SLOT_COUNT; i++) {
            assertEquals("M J", RenvetixMain.names[i]);
            assertEquals(2 * 60000, RenvetixMain.bestTimes[i]);
            assertEquals(i % 9, RenvetixMain.recordShips[i]);
        }

        // Every value written differs from its default, so reading it back proves it was stored.
        game.maxLevel = 7;
        RenvetixMain.musicOn = false;
        RenvetixMain.soundOn = true;
        RenvetixMain.names[11] = "ZED";
        RenvetixMain.bestTimes[11] = 83450;
        RenvetixMain.recordShips[11] = 6;
        game.saveRecords();

        // These fields are reset away from the saved values, so the asserts below can only pass if
        // loadRecords restores them.
        game.maxLevel = 0;
        RenvetixMain.musicOn = true;
        RenvetixMain.soundOn = false;
        game.loadRecords();
        assertEquals(7, game.maxLevel);
        assertEquals(false, RenvetixMain.musicOn);
        assertEquals(true, RenvetixMain.soundOn);
        assertEquals("ZED", RenvetixMain.names[11]);
        assertEquals(83450, RenvetixMain.bestTimes[11]);
        assertEquals(6, RenvetixMain.recordShips[11]);
        // A slot that was not changed keeps its default through the save and the load.
        assertEquals("M J", RenvetixMain.names[10]);
    }
}
