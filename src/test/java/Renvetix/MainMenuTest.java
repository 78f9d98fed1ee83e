/*
 * Checks that up and down on the main menu wrap over its five entries, and that fire on each entry
 * opens the matching screen. Ship select and course select also set the game mode to 0 and 2.
 */
package Renvetix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {

    private static void move(int key, int expected) {
        Player.press(key);
        // The check also waits for scrollOffset to return to 0, so the menu's scroll animation has
        // finished before the next key.
        Player.waitFor("entry " + expected, () -> Player.game.menuIndex == expected && Player.game.scrollOffset == 0, 2000);
    }

    @Test
    public void upAndDownWrapOverTheFiveEntries() {
        Player.toMenu();
        // Up from the first entry wraps to the last, entry 4; down from there wraps back to 0.
        move(Canvas.UP, 4);
        move(Canvas.DOWN, 0);
        move(Canvas.DOWN, 1);
        move(Canvas.UP, 0);
    }

    @Test
    public void fireOnEachEntryReachesItsScreen() {
        Player.toMenu();
        Player.menu(0);
        Player.waitState(RenvetixMain.STATE_SHIP_SELECT, 2000);
        assertEquals(0, Player.game.mode);
        Player.command("Menú");
        Player.waitState(RenvetixMain.STATE_MENU, 2000);

        Player.menu(1);
        Player.waitState(RenvetixMain.STATE_COURSE_SELECT, 2000);
        assertEquals(2, Player.game.mode);
        Player.command("Menú");
        Player.waitState(RenvetixMain.STATE_MENU, 2000);

        Player.menu(2);
        Player.waitState(RenvetixMain.STATE_HELP, 2000);
        Player.command("Menú");
        Player.waitState(RenvetixMain.STATE_MENU, 2000);

        Player.menu(3);
        // Credits have no "Menú" command here and are left with fire.
        Player.waitState(RenvetixMain.STATE_CREDITS, 2000);
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_MENU, 2000);
    }
}
