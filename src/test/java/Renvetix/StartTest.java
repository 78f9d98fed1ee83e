/*
 * Sends an arrow key, not fire, to show that any key leaves the intro, and that the main menu
 * opens on entry 0.
 */
package Renvetix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void aKeyLeavesTheIntroForTheMainMenu() {
        Player.start();
        Player.waitState(RenvetixMain.STATE_INTRO, 5000);
        Player.press(Canvas.LEFT);
        Player.waitState(RenvetixMain.STATE_MENU, 2000);
        assertEquals(0, Player.game.menuIndex);
    }
}
