/*
 * Walks the pause menu of a race through its three entries: resume, help and abort. It opens the
 * menu both with the GAME_B key and with the "Menú" soft key.
 */
package Renvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseMenuTest {

    @Test
    public void pauseContinueHelpAndAbort() {
        Player.toMenu();
        Player.menu(0);
        Player.pickShipAndRace();

        Player.press(Canvas.GAME_B);
        Player.waitState(RenvetixMain.STATE_PAUSE_MENU, 2000);
        // Entry 0 resumes the race.
        Player.menu(0);
        Player.waitState(RenvetixMain.STATE_RACE, 2000);

        Player.command("Menú");
        Player.waitState(RenvetixMain.STATE_PAUSE_MENU, 2000);
        Player.menu(1);
        Player.waitState(RenvetixMain.STATE_PAUSE_HELP, 2000);
        // Each fire on the help screen turns a page and counts up pressCount: 1, then 2.
        for (int page = 1; page < 3; page++) {
            Player.press(Canvas.FIRE);
            assertEquals(page, Player.game.pressCount);
        }
        // The third fire leaves help for the pause menu, not the main menu.
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_PAUSE_MENU, 2000);

        Player.menu(2);
        Player.waitState(RenvetixMain.STATE_MENU, 2000);
        // Aborting drops the race object on the way back to the main menu.
        assertNull(Player.game.race);
    }
}
