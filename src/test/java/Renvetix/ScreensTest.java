/*
 * Drives the menu's side screens through the running MIDlet, waiting on each screen's timeout or
 * sending fire. The demo starts by itself after the main menu sits idle. It is checked as a mode 1
 * race on an unlocked level whose car 0 drives itself. Each way the demo can end is then followed
 * into the records list and back to the menu.
 */
package Renvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Help pages, credits, the attract demo and the records list it leads to. */
public class ScreensTest {

    @Test
    public void helpPagesTurnOnFireAndTheThirdReturns() {
        Player.toMenu();
        Player.menu(2);
        Player.waitState(RenvetixMain.STATE_HELP, 2000);
        for (int page = 1; page < 3; page++) {
            Player.press(Canvas.FIRE);
            // After the first two fires the state is still help; only the page count, pressCount,
            // changes.
            assertEquals(RenvetixMain.STATE_HELP, Player.game.state);
            assertEquals(page, Player.game.pressCount);
        }
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_MENU, 2000);
    }

    @Test
    public void creditsEndOnTheirTimeout() {
        Player.toMenu();
        Player.menu(3);
        Player.waitState(RenvetixMain.STATE_CREDITS, 2000);
        // Nothing is pressed: credits give way to the menu on their own within fourteen seconds.
        Player.waitState(RenvetixMain.STATE_MENU, 14000);
    }

    /** Waits in the menu until the demo starts on its own. */
    private static Track demo() {
        Player.toMenu();
        // Up to fifteen seconds idle on the menu before the demo race starts.
        Player.waitState(RenvetixMain.STATE_RACE, 15000);
        assertEquals(1, Player.game.mode);
        assertTrue(Player.game.level <= Player.game.maxLevel);
        // Waits for the demo to run a few ticks, so its race and cars are set up before they are
        // read.
        Player.waitFor("a tick of the demo", () -> Player.game.stateTicks > 2, 1000);
        Track race = Player.game.race;
        assertFalse("car 0 drives itself", race.ghosts[0].isPlayer);
        return race;
    }

    @Test
    public void theDemoEndsOnFireAndTheRecordsListOnItsTimeout() {
        demo();
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_RECORDS, 2000);
        // The records list reached from the demo goes back to the menu on its own within eighteen
        // seconds.
        Player.waitState(RenvetixMain.STATE_MENU, 18000);
    }

    @Test
    public void theDemoEndsWhenCarZeroIsDestroyedAndTheRecordsListOnFire() {
        // Car 0 losing all its energy ends the demo as soon as the game notices.
        demo().ghosts[0].energy = 0;
        Player.waitState(RenvetixMain.STATE_RECORDS, 2000);
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_MENU, 2000);
    }

    @Test
    public void theDemoEndsOnItsTimeout() {
        demo();
        // With no input the demo ends on its own within twenty-six seconds.
        Player.waitState(RenvetixMain.STATE_RECORDS, 26000);
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_MENU, 2000);
    }
}
