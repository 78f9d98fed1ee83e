package Renvetix;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.app.Headless;

/**
 * Plays the MIDlet in MicroEmulator's Headless host as a player does: keys pressed on the game's
 * canvas with the device's key codes, and the soft key commands. The host starts once per JVM.
 */
class Player {

    static RenvetixMain game;
    static GameScreen screen;

    static void start() {
        if (game == null) {
            // The system class loader puts the game's classes and statics in the tests' reach. The
            // in-memory record store starts empty in every JVM, so the first start writes the
            // defaults.
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "Renvetix.RenvetixMain"});
            // The game object appears before its loop runs, so the loop thread is waited for too.
            waitFor("the MIDlet starts", () -> GameScreen.game != null && GameScreen.game.loopThread != null, 10000);
            game = GameScreen.game;
            screen = RenvetixMain.gameCanvas;
        }
    }

    /** Starts the game if needed, skips the intro with a key and waits for the main menu. */
    static void toMenu() {
        start();
        // A test is expected to leave the game on the main menu. Otherwise only a fresh start,
        // still in its intro, is accepted.
        if (game.state != RenvetixMain.STATE_MENU) {
            waitState(RenvetixMain.STATE_INTRO, 5000);
            press(Canvas.FIRE);
        }
        waitState(RenvetixMain.STATE_MENU, 3000);
    }

    /** Presses a key and holds it until the game has taken it, or for a second at most. */
    static void press(int action) {
        // Key codes are the device's own, so the game action is mapped through the canvas.
        int code = screen.getKeyCode(action);
        screen.keyPressed(code);
        // The game clears anyKey once a tick has read the key. Releasing sooner could drop a press
        // that fell between ticks.
        poll(() -> !screen.input.anyKey, 1000);
        screen.keyReleased(code);
    }

    /** The device calls the canvas's or the form's listener with the soft key's command. */
    static void command(String label) {
        game.commandAction(new Command(label, Command.OK, 1), RenvetixMain.display.getCurrent());
    }

    /** From the top of the main or the pause menu, moves down to an entry and picks it. */
    static void menu(int entry) {
        for (int i = 0; i < entry; i++) {
            press(Canvas.DOWN);
        }
        // Presses can run ahead of the menu, so the cursor must settle before FIRE.
        waitFor("the cursor reaches entry " + entry, () -> game.menuIndex == entry && game.scrollOffset == 0, 2000);
        press(Canvas.FIRE);
    }

    /** Picks the ship under the cursor and waits through the countdown for the race. */
    static void pickShipAndRace() {
        waitState(RenvetixMain.STATE_SHIP_SELECT, 2000);
        press(Canvas.FIRE);
        waitState(RenvetixMain.STATE_COUNTDOWN, 3000);
        waitState(RenvetixMain.STATE_RACE, 10000);
    }

    /**
     * Shortens a race: sets the player's car one lap short of the given count and in the last zone,
     * so that the game itself counts the lap on its next tick. The shield keeps the cars still on
     * the start grid, which sits in the last zone, from wrecking it before the result.
     */
    static void finishLap(int laps) {
        Track race = game.race;
        Car car = race.ghosts[0];
        int last = race.zoneCount - 1;
        waitFor("lap " + laps + " counts", () -> {
            if (car.lapCount < laps) {
                // Reapplied on every poll until the game counts the lap, because a tick can move
                // the car out of the last zone first.
                car.lapCount = laps - 1;
                car.zoneIndex = last;
                // World coordinates are pixels times 1024.
                car.worldX = race.zoneCenters[last][0] << 10;
                car.worldY = race.zoneCenters[last][1] << 10;
                car.shieldTimer = Car.SHIELD_DURATION;
            }
            return car.lapCount >= laps;
        }, 3000);
    }

    static void waitForLapRecordForm() {
        waitFor("the lap record form", () -> RenvetixMain.display.getCurrent() == RenvetixMain.recordForm
                && game.state == RenvetixMain.STATE_RECORD_WAIT, 5000);
    }

    /** From the game over screen, fire shows the records list and fire again the main menu. */
    static void gameOverToMenu() {
        waitState(RenvetixMain.STATE_GAME_OVER, 2000);
        press(Canvas.FIRE);
        waitState(RenvetixMain.STATE_RECORDS, 2000);
        press(Canvas.FIRE);
        waitState(RenvetixMain.STATE_MENU, 2000);
    }

    /** Waits until the game has entered the state and run a tick of it, done with the last state. */
    static void waitState(int state, long millis) {
        // stateTicks > 0 means the new state has run at least one tick, not just been entered.
        waitFor("state " + state + " (now " + game.state + ")", () -> game.state == state && game.stateTicks > 0, millis);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        assertTrue("waited for " + what, poll(condition, millis));
    }

    static boolean poll(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so one that turns true on the last poll
            // still passes.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt counts as a timeout, and waitFor fails.
                return false;
            }
        }
        return true;
    }
}
