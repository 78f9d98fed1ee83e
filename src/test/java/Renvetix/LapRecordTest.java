/*
 * Wins two arcade races in a row and fills the lap record form each time, checking what Ok writes
 * into the per-level slots. It checks the name in capitals, the lap time and the ship. An empty
 * name is stored as empty, and the slot after it keeps its default.
 */
package Renvetix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LapRecordTest {

    /** Wins the race on the current level and enters the name in the lap record form. */
    private static void winAndEnter(String name) {
        // Waits for the race itself, since a call right after the previous Ok may still be in the
        // countdown.
        Player.waitState(RenvetixMain.STATE_RACE, 10000);
        Player.finishLap(RenvetixMain.LAP_COUNT);
        Player.waitState(RenvetixMain.STATE_RACE_RESULTS, 7000);
        Player.press(Canvas.FIRE);
        Player.waitForLapRecordForm();
        // The name goes straight into the form's text field before Ok is sent.
        RenvetixMain.nameField.setString(name);
        Player.command("Ok");
    }

    @Test
    public void okStoresNameTimeAndShipForTheLevelAndTheGameGoesOn() {
        Player.toMenu();
        RenvetixMain game = Player.game;
        Player.menu(0);
        Player.waitState(RenvetixMain.STATE_SHIP_SELECT, 2000);
        Player.press(Canvas.RIGHT);
        // One step right from ship 0 picks ship 1, which the record then stores.
        Player.press(Canvas.FIRE);

        winAndEnter("ab");
        // The entered "ab" is stored in capitals.
        assertEquals("AB", RenvetixMain.names[0]);
        assertEquals(game.lastTime, RenvetixMain.bestTimes[0]);
        assertEquals(1, RenvetixMain.recordShips[0]);
        // After Ok the display switches from the form back to the game canvas.
        Player.waitFor("the race screen", () -> RenvetixMain.display.getCurrent() == Player.screen, 2000);
        Player.waitState(RenvetixMain.STATE_COUNTDOWN, 3000);

        winAndEnter("");
        assertEquals("", RenvetixMain.names[1]);
        assertEquals(game.lastTime, RenvetixMain.bestTimes[1]);
        // Slot 2 still holds the default name written on the first start.
        assertEquals("M J", RenvetixMain.names[2]);
        Player.waitState(RenvetixMain.STATE_COUNTDOWN, 3000);
        // Two wins take the level from 0 to 2.
        assertEquals(2, game.level);
    }
}
