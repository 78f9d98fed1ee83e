package Renvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseMenuTest {

    private static void pick(int entry) {
        for (int i = 0; i < entry; i++) {
            Player.press(Canvas.DOWN);
        }
        Player.waitFor("pause entry " + entry, () -> Player.game.menuIndex == entry && Player.game.scrollOffset == 0, 2000);
        Player.press(Canvas.FIRE);
    }

    @Test
    public void pauseContinueHelpAndAbort() {
        Player.toMenu();
        Player.menu(0);
        Player.pickShipAndRace();

        Player.press(Canvas.GAME_B);
        Player.waitState(RenvetixMain.STATE_PAUSE_MENU, 2000);
        pick(0);
        Player.waitState(RenvetixMain.STATE_RACE, 2000);

        Player.command("Menú");
        Player.waitState(RenvetixMain.STATE_PAUSE_MENU, 2000);
        pick(1);
        Player.waitState(RenvetixMain.STATE_ABOUT, 2000);
        for (int page = 1; page < 3; page++) {
            Player.press(Canvas.FIRE);
            assertEquals(page, Player.game.pressCount);
        }
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_PAUSE_MENU, 2000);

        pick(2);
        Player.waitState(RenvetixMain.STATE_MENU, 2000);
        assertNull(Player.game.race);
    }
}
