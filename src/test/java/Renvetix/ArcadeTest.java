/*
 * Plays arcade mode end to end through Player, against the single MIDlet that Player starts for
 * the whole JVM. It covers the ship select cursor, a first place that passes the lap record form
 * and moves on a level, a lower place that uses up a continue and reaches game over, and a win on
 * the last level that leads to the ending and the credits. Each test returns to the main menu
 * first. It then writes game fields such as maxLevel, level, bestTimes or remaining directly, to
 * reach its case quickly.
 */
package Renvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ArcadeTest {

    /**
     * Set from Player.game at the start of each test, once toMenu has made sure the host is
     * running; both helpers read it.
     */
    private static RenvetixMain game;

    private static void ship(int key, int expected) {
        // Player.press holds the key until the game has taken it, so the ship index can be checked
        // as soon as it returns.
        Player.press(key);
        assertEquals(expected, game.ship);
    }

    /** Plays a race to its end in the given place and waits for the results screen. */
    private static void finishInPlace(int place) {
        if (place > 1) {
            // Car 1 is put a lap past the limit, so it ranks ahead of the player's car when the
            // race ends.
            game.race.ghosts[1].lapCount = RenvetixMain.LAP_COUNT + 1;
        }
        Player.finishLap(RenvetixMain.LAP_COUNT);
        Player.waitState(RenvetixMain.STATE_RESULT, 1000);
        // The results screen comes first, and the race results follow within seven seconds.
        Player.waitState(RenvetixMain.STATE_RACE_RESULTS, 7000);
        assertEquals(place, game.position);
        // The recorded best lap has to be a real time, at least zero and under a minute.
        assertTrue("best lap " + game.lastTime, game.lastTime >= 0 && game.lastTime < 60000);
    }

    @Test
    public void firstPlacePassesTheLapRecordCheckAndStartsTheNextLevel() {
        Player.toMenu();
        game = Player.game;
        game.maxLevel = 0;
        Player.menu(0);
        Player.waitState(RenvetixMain.STATE_SHIP_SELECT, 2000);
        // The nine ships step by one with left and right and by three with up and down, wrapping
        // modulo 9: right 0→1, down 1→4, left 4→3, up 3→0, left 0→8, down 8→11 mod 9 = 2, up 2→−1
        // mod 9 = 8.
        ship(Canvas.RIGHT, 1);
        ship(Canvas.DOWN, 4);
        ship(Canvas.LEFT, 3);
        ship(Canvas.UP, 0);
        ship(Canvas.LEFT, 8);
        ship(Canvas.DOWN, 2);
        ship(Canvas.UP, 8);
        Player.pickShipAndRace();
        // The picked ship is the type of the player's car, ghosts[0].
        assertEquals(8, game.race.ghosts[0].type);
        assertEquals(0, game.race.level);

        finishInPlace(1);
        Player.press(Canvas.FIRE);
        Player.waitForLapRecordForm();
        Player.command("Ok");
        // After Ok the game goes straight to the next level's countdown, raising both level and
        // maxLevel from 0 to 1.
        Player.waitState(RenvetixMain.STATE_COUNTDOWN, 3000);
        assertEquals(1, game.level);
        assertEquals(1, game.maxLevel);
        assertEquals(1, game.race.level);
        // The "Menú" soft key also works during the countdown.
        Player.command("Menú");
        Player.waitState(RenvetixMain.STATE_MENU, 2000);
    }

    @Test
    public void anotherPlaceOffersAContinueThenGameOverAndTheRecordsList() {
        Player.toMenu();
        game = Player.game;
        Player.menu(0);
        Player.pickShipAndRace();
        // With level 0's stored lap time at zero, fire goes on to the continue screen with no lap
        // record form in between.
        RenvetixMain.bestTimes[0] = 0;
        finishInPlace(2);
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_CONTINUE, 2000);
        // A fresh game starts with the full CONTINUES count.
        assertEquals(RenvetixMain.CONTINUES, game.remaining);

        // Leaving a single continue means this fire uses the last one, so the next loss leads to
        // game over.
        game.remaining = 1;
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_RACE, 10000);
        assertEquals(0, game.remaining);
        assertEquals(1, game.level);
        // Draining all energy from the player's car ends the race through the destroyed screen
        // instead of the results.
        game.race.ghosts[0].addEnergy(-Car.MAX_ENERGY);
        Player.waitState(RenvetixMain.STATE_RESULT, 1000);
        Player.waitState(RenvetixMain.STATE_DESTROYED, 7000);
        Player.press(Canvas.FIRE);
        Player.gameOverToMenu();
    }

    @Test
    public void winningTheLastLevelShowsTheEndingThenTheCredits() {
        Player.toMenu();
        game = Player.game;
        Player.menu(0);
        Player.waitState(RenvetixMain.STATE_SHIP_SELECT, 2000);
        // The level is set on the ship select screen, and pickShipAndRace keeps it, so the race
        // runs on level 11.
        game.level = 11;
        Player.pickShipAndRace();
        assertEquals(11, game.level);
        // With a zero stored time for level 11, the win goes from the race results to the ending
        // with no lap record form.
        RenvetixMain.bestTimes[11] = 0;
        finishInPlace(1);
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_ENDING, 2000);
        // Winning level 11 raises maxLevel to 11; it does not go past the last level.
        assertEquals(11, game.maxLevel);
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_CREDITS, 2000);
        Player.press(Canvas.FIRE);
        Player.waitState(RenvetixMain.STATE_MENU, 2000);
    }
}
