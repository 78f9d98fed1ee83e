package Renvetix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    /** Progress that only a save on the way out can keep. */
    static void makeProgress(RenvetixMain game) {
        game.maxLevel = 4;
        RenvetixMain.names[5] = "EXT";
    }

    /** The MIDlet is destroyed, and its records read back hold what was saved on the way out. */
    static void assertSavedAndDestroyed(RenvetixMain game) {
        // A null loopThread shows that the game loop has stopped as well.
        Player.waitFor("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != game && game.loopThread == null, 3000);
        // Cleared first, so the values asserted below can only come from the saved records.
        game.maxLevel = 0;
        RenvetixMain.names[5] = "";
        game.loadRecords();
        assertEquals(4, game.maxLevel);
        assertEquals("EXT", RenvetixMain.names[5]);
    }

    @Test
    public void theExitEntrySavesTheRecordsAndDestroysTheMidlet() {
        Player.toMenu();
        makeProgress(Player.game);
        Player.menu(4);
        assertSavedAndDestroyed(Player.game);
    }
}
