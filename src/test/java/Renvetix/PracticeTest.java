/*
 * Checks practice mode. Course select moves only over unlocked levels, with no wrap, and a
 * practice race runs past the arcade lap limit. Both ways out of a race, aborting or running out
 * of energy, go through the lap record form and then game over, the records list and the main
 * menu.
 */
package Renvetix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PracticeTest {

    private static void course(int key, int expected) {
        // The course cursor is the game's level, read as soon as the key has been taken.
        Player.press(key);
        assertEquals(expected, Player.game.level);
    }

    /** A practice race on level 0, whose stored lap time is the first start's two minutes. */
    private static void practiceRace() {
        Player.toMenu();
        // Gives level 0 the same stored lap time, two minutes, that a first start writes, whatever
        // earlier tests left there.
        RenvetixMain.bestTimes[0] = 2 * 60000;
        Player.menu(1);
        Player.waitState(RenvetixMain.STATE_COURSE_SELECT, 2000);
        // Fire picks the course under the cursor, level 0, before ship select.
        Player.press(Canvas.FIRE);
        Player.pickShipAndRace();
        // One counted lap gives the player's car a lap time to check against the record.
        Player.finishLap(1);
    }

    /** After the lap record check (the form, then Ok), practice ends with the records list. */
    private static void lapRecordCheckThenMenu() {
        Player.waitForLapRecordForm();
        Player.command("Ok");
        Player.gameOverToMenu();
    }

    @Test
    public void courseSelectMovesOverUnlockedLevelsOnly() {
        Player.toMenu();
        Player.menu(1);
        Player.waitState(RenvetixMain.STATE_COURSE_SELECT, 2000);
        // With maxLevel 0 there is nowhere to move, so right stays on level 0.
        course(Canvas.RIGHT, 0);
        // Unlocks levels up to 2 directly, so the cursor can reach 1 and 2.
        Player.game.maxLevel = 2;
        course(Canvas.RIGHT, 1);
        course(Canvas.RIGHT, 2);
        // Right on the highest unlocked level stays there; it does not wrap.
        course(Canvas.RIGHT, 2);
        course(Canvas.LEFT, 1);
        Player.press(Canvas.FIRE);
        Player.pickShipAndRace();
        assertEquals(2, Player.game.mode);
        assertEquals(1, Player.game.race.level);
        // Restores maxLevel so later tests see only level 0 unlocked.
        Player.game.maxLevel = 0;
        Player.command("Menú");
        Player.waitState(RenvetixMain.STATE_PAUSE_MENU, 2000);
        // A second "Menú" on the pause menu returns to the main menu.
        Player.command("Menú");
        Player.waitState(RenvetixMain.STATE_MENU, 2000);
    }

    @Test
    public void theRaceHasNoLapLimitAndAbortRunsTheLapRecordCheck() {
        practiceRace();
        // Taking the car past LAP_COUNT laps does not end a practice race: ticks keep coming while
        // the state stays STATE_RACE.
        Player.finishLap(RenvetixMain.LAP_COUNT + 1);
        Car car = Player.game.race.ghosts[0];
        int tick = car.tick;
        Player.waitFor("the race goes on", () -> car.tick > tick + 3, 3000);
        assertEquals(RenvetixMain.STATE_RACE, Player.game.state);

        Player.press(Canvas.GAME_B);
        Player.waitState(RenvetixMain.STATE_PAUSE_MENU, 2000);
        // Up from entry 0 wraps to Abort, entry 2, since the pause menu has three entries.
        Player.press(Canvas.UP);
        Player.waitFor("Abort", () -> Player.game.menuIndex == 2 && Player.game.scrollOffset == 0, 2000);
        Player.press(Canvas.FIRE);
        lapRecordCheckThenMenu();
    }

    @Test
    public void theRaceEndsWhenEnergyRunsOutWithTheLapRecordCheck() {
        practiceRace();
        // Zeroing the player's energy ends the race; the lap record check follows as it does after
        // an abort.
        Player.game.race.ghosts[0].energy = 0;
        Player.waitState(RenvetixMain.STATE_RESULT, 1000);
        lapRecordCheckThenMenu();
    }
}
