/*
 * Runs the game as a MIDlet: startApp builds the canvas, its Menú and Salir commands and the lap
 * record form, loads saved records, then starts a thread that calls updateState and repaints about
 * every 33 ms. updateState is a state machine over the STATE_ constants; setState resets the
 * per-state counters, and many states load their assets when stateTicks is 1 and release them on
 * leaving. mode picks the kind of run: 0 goes through the levels in order with continues, 1 is a
 * demo started from an idle menu, and 2 is a chosen course. Each level's best lap name, time and
 * ship, plus the sound flags and highest unlocked level, live in static fields and are persisted
 * as one RecordStore record.
 */
package Renvetix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class RenvetixMain extends MIDlet implements Runnable, CommandListener {

    public static GameScreen gameCanvas;
    public Thread loopThread;

    public static Display display;
    public static Form recordForm;
    public static TextField nameField;

    /**
     * One slot per level in the record arrays; levels run from 0 to 11, the cap updateState
     * applies when advancing.
     */
    public static final int SLOT_COUNT = 12;

    /**
     * A mode 0 race ends once racer 0 has completed this many laps.
     */
    public static final int LAP_COUNT = 5;
    /**
     * Continues granted when a mode 0 run starts from the menu; each one accepted in
     * STATE_CONTINUE spends one.
     */
    public static final int CONTINUES = 3;
    
    public int state;
    /**
     * Ticks since the last setState; updateState increments it before dispatching, so a state's
     * first tick sees 1, and timeouts count 33 ms ticks, e.g. 300 is about ten seconds.
     */
    public int stateTicks;
    /**
     * Highlighted item of the main menu (0 to 4) or pause menu (0 to 2); setState resets it, so
     * each menu opens on its first item.
     */
    public int menuIndex;
    /**
     * Slide offset of the menu animation: a cursor move sets it to 16 or -16 and each tick moves
     * it 2 toward zero, so input is ignored for 8 ticks after every move.
     */
    public int scrollOffset;

    /**
     * Selected ship, kept within 0 to 8 by the wrap in STATE_SHIP_SELECT.
     */
    public int ship;
    /**
     * Current level, also the index into names, bestTimes and recordShips.
     */
    public int level;
    /**
     * Finish place of racer 0, 1-based, set when a race ends in STATE_RESULT.
     */
    public int position;
    /**
     * Continues left; 0 in mode 2, so STATE_ADVANCE sends a mode 2 run straight to game over.
     */
    public int remaining;
    
    public int mode;
    public static final int STATE_NONE = 0;
    public static final int STATE_START_RACE = 1;
    public static final int STATE_LOAD = 2;
    public static final int STATE_COUNTDOWN = 3;
    public static final int STATE_RACE = 4;
    public static final int STATE_MENU = 5;
    public static final int STATE_SHIP_SELECT = 6;
    public static final int STATE_PAUSE_MENU = 7;
    public static final int STATE_INTRO = 8;
    public static final int STATE_TITLE = 9;
    public static final int STATE_RESULT = 10;
    public static final int STATE_RACE_RESULTS = 11;
    public static final int STATE_DESTROYED = 12;
    public static final int STATE_CONTINUE = 13;
    public static final int STATE_GAME_OVER = 14;
    public static final int STATE_COURSE_SELECT = 15;
    public static final int STATE_RECORD_FORM = 16;
    public static final int STATE_ADVANCE = 17;
    public static final int STATE_RECORDS = 18;
    public static final int STATE_CREDITS = 19;
    public static final int STATE_ENDING = 20;

    /**
     * Has no case in updateState, so the loop only repaints while the record form is shown.
     */
    public static final int STATE_RECORD_WAIT = 99;

    public static final int DIFFICULTY_EASY = 0;
    public static final int DIFFICULTY_MEDIUM = 1;
    public static final int DIFFICULTY_HARD = 2;

    public static final String SAVE_STORE_NAME = "RenvetixData";
    
    /**
     * Highest unlocked level; it bounds course selection and the demo's random level and is saved
     * with the records.
     */
    public int maxLevel = 0;
    
    public static final int STATE_HELP = 21;
    public static final int STATE_PAUSE_HELP = 22;
    /**
     * Fire presses counted on the help screen, which closes on the third.
     */
    public int pressCount;
    
    /**
     * The Track of the current race, or null between races.
     */
    public Track race;
    
    /**
     * Both flags are only loaded and saved by this class.
     */
    public static boolean soundOn = false;
    public static boolean musicOn = true;
    
    /**
     * Best lap in milliseconds of racer 0 in the race just ended; compared with bestTimes[level]
     * and stored by the Ok command.
     */
    public static int lastTime;
    
    /**
     * These three arrays are parallel, SLOT_COUNT long and indexed by level; loadRecords creates
     * them.
     */
    public static String[] names;
    public static int[] bestTimes;
    public static byte[] recordShips;
    
    Random random;

    /**
     * Records are loaded and STATE_TITLE is set before the loop thread starts, so the first tick
     * finds the record arrays built and the title state in place.
     */
    protected void startApp() {
        gameCanvas = new GameScreen(this);
        Command menuCommand = new Command("Menú", Command.OK, 1);
        Command exitCommand = new Command("Salir", Command.EXIT, 2);
        gameCanvas.addCommand(menuCommand);
        gameCanvas.addCommand(exitCommand);
        gameCanvas.setCommandListener(this);
        display = Display.getDisplay(this);
        
        Command okCommand = new Command("Ok", Command.OK, 1);
        recordForm = new Form("Récord de vuelta");
        // The field and the buffer in commandAction both hold at most three characters.
        nameField = new TextField("Introduce tu nombre", "", 3, TextField.ANY);
        nameField.setMaxSize(3);
        recordForm.append(nameField);
        recordForm.addCommand(okCommand);
        recordForm.setCommandListener(this);

        System.gc();
        display.setCurrent(gameCanvas);
        race = null;
        random = new Random();
        loadRecords();
        this.setState(STATE_TITLE);
        loopThread = new Thread(this);
        loopThread.start();
        System.gc();
    }

    /**
     * Handles commands by label: Ok files the new lap record under the current level and resumes
     * at STATE_ADVANCE, Salir exits through destroyApp, and Menú opens the pause menu during a
     * race or the main menu otherwise.
     */
    public void commandAction(Command c, Displayable disp) {
        String label = c.getLabel();
        if (label == "Ok") {
            char[] chars = new char[3];
            // getChars copies at most three characters; only the ones it reports make the name.
            int length = nameField.getChars(chars);
            // The name is upper-cased, so abc is stored as ABC, alongside lastTime and the ship
            // just raced.
            names[level] = (new String(chars, 0, length)).toUpperCase();
            bestTimes[level] = lastTime;
            recordShips[level] = (byte) ship;

            display.setCurrent(gameCanvas);
            // Pending presses are cleared so none carries into the state that follows.
            gameCanvas.input.clear();
            setState(STATE_ADVANCE);
        }
        if (label == "Salir") {
            destroyApp(false);
        }
        if (label == "Menú") {
            if (state == STATE_RACE) {
                setState(STATE_PAUSE_MENU);
            } else {
                setState(STATE_MENU);
            }
        }
    }

    protected void pauseApp() {
    }

    /**
     * Records are saved before the loop reference is cleared and the MIDlet signals it is done, so
     * quitting from the menu or Salir keeps the latest records.
     */
    protected void destroyApp(boolean cnd) {
        saveRecords();
        loopThread = null;
        System.gc();
        notifyDestroyed();
    }

    /**
     * Fixed-step loop at about 30 ticks per second: each pass runs one tick, paints, then sleeps
     * in 1 ms steps until 33 ms have passed since the pass began; a pass that already took longer
     * still sleeps once and moves on.
     */
    public void run() {

        long t;

        // Setting loopThread to null, as destroyApp does, is the only way this loop ends.
        while (loopThread != null) {
            t = System.currentTimeMillis();
            // UPDATE GAME.
            updateState();
            // DRAW IT.
            gameCanvas.repaint();
            // serviceRepaints blocks until the paint finishes, so the next update never changes
            // state the canvas is still drawing.
            gameCanvas.serviceRepaints();
            do {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            } while (System.currentTimeMillis() < (t + 33));
        }

    }

    /**
     * Every transition goes through here, so each state starts with stateTicks, menuIndex and
     * scrollOffset at 0.
     */
    public void setState(int which) {
        state = which;
        stateTicks = 0;
        menuIndex = 0;
        scrollOffset = 0;
    }

    private void updateState() {
        stateTicks++;
        switch (state) {
            case STATE_TITLE: {
                // The loading screen is set on tick 1 and painted after ticks 1 and 2, before the
                // heavy loads on tick 3 block the loop.
                if (stateTicks == 1) {
                    gameCanvas.loadLoading();
                }
                if (stateTicks > 2) {
                    gameCanvas.unloadLoading();
                    gameCanvas.loadIntro();
                    gameCanvas.loadLogo();
                    this.setState(STATE_INTRO);
                }
            }
            break;
            case STATE_COUNTDOWN: {
                if (stateTicks == 1) {
                    gameCanvas.playSound(1, 1);
                }
                // 150 ticks is about five seconds of countdown.
                if (stateTicks >= 150) {                    
                    // Start the lap timers of all racers.
                    for (int i = 0; i < 4; i++) {
                        race.ghosts[i].lapStart = (int)System.currentTimeMillis();
                    }
                    setState(STATE_RACE);
                }
            }
            break;
            case STATE_START_RACE: {
                if (stateTicks == 1) {
                    gameCanvas.loadLoading();
                }
                // Same two-tick loading screen as the title; the Track is built for the chosen
                // level and ship, and the demo skips the countdown.
                if (stateTicks > 2) {
                    gameCanvas.unloadLoading();
                    race = new Track(level, ship);
                    gameCanvas.loadLevel(race);
                    if (mode == 1) {
                        setState(STATE_RACE);
                    } else {
                        setState(STATE_COUNTDOWN);
                    }
                }
            }
            break;
            case STATE_RACE: {
                // The second argument to update is 1 in modes 0 and 2, and 0 in the demo and in
                // STATE_RESULT.
                switch (mode) {
                    case 0: {
                        race.update(gameCanvas.input, 1);
                        if (gameCanvas.input.select) {
                            setState(STATE_PAUSE_MENU);
                            gameCanvas.input.clear();
                        }
                        // Racer 0 decides the outcome: finishing LAP_COUNT laps or running out of
                        // energy ends the race.
                        if (race.ghosts[0].lapCount >= LAP_COUNT || race.ghosts[0].energy == 0) {
                            setState(STATE_RESULT);
                            gameCanvas.input.clear();
                        }
                    }
                    break;
                    case 1: {
                        race.update(gameCanvas.input, 0);
                        // The demo ends on fire, on racer 0 losing its energy, or after 600 ticks,
                        // about twenty seconds; it never passes through STATE_RESULT, so it frees
                        // the Track and level assets itself.
                        if (gameCanvas.input.fire || race.ghosts[0].energy == 0 || stateTicks >= 600) {
                            setState(STATE_RECORDS);
                            gameCanvas.input.clear();
                            race.dispose();
                            race = null;
                            gameCanvas.unloadLevel();
                            System.gc();
                        }
                    }
                    break;
                    case 2: {
                        race.update(gameCanvas.input, 1);
                        if (gameCanvas.input.select) {
                            setState(STATE_PAUSE_MENU);
                            gameCanvas.input.clear();
                        }
                        // Mode 2 has no lap limit; only running out of energy, or quitting from
                        // the pause menu, ends it.
                        if (race.ghosts[0].energy == 0) {
                            setState(STATE_RESULT);
                        }
                    }
                    break;
                }

            }
            break;
            case STATE_MENU: {
                if (stateTicks == 1 && !gameCanvas.hasLogo()) {
                    gameCanvas.loadLogo();
                }
                // While the slide animation runs, cursor and fire keys are not read.
                if (scrollOffset > 0) {
                    scrollOffset -= 2;
                } else if (scrollOffset < 0) {
                    scrollOffset += 2;
                } else {
                    if (gameCanvas.input.up) {
                        menuIndex--;
                        if (menuIndex < 0) {
                            // Up from the first of the five items wraps to the last.
                            menuIndex = 4;
                        }
                        scrollOffset = 16;
                        gameCanvas.input.clear();
                    }
                    if (gameCanvas.input.down) {
                        menuIndex++;
                        // Down from item 4 gives 5, which wraps to 0.
                        menuIndex %= 5;
                        scrollOffset = -16;
                        gameCanvas.input.clear();
                    }

                    // After 300 idle ticks, about ten seconds, a demo race starts on a random
                    // unlocked level and random ship 0 to 8.
                    if (stateTicks == 300) {
                        mode = 1;
                        // nextInt may be negative, so the remainder lies in -maxLevel to maxLevel
                        // and Math.abs folds it into 0 to maxLevel; with maxLevel 3 a remainder of
                        // -2 picks level 2.
                        level = Math.abs(random.nextInt() % (maxLevel + 1));
                        ship = Math.abs(random.nextInt() % 9);
                        gameCanvas.input.clear();
                        setState(STATE_START_RACE);
                    }

                    if (gameCanvas.input.fire) {
                        switch (menuIndex) {
                            // New run from level 0 with ship 0 and the full set of continues.
                            case 0: {
                                setState(STATE_SHIP_SELECT);
                                gameCanvas.unloadLogo();
                                mode = 0;
                                remaining = CONTINUES;
                                level = 0;
                                ship = 0;
                                gameCanvas.input.clear();
                            }
                            break;
                            // Course run: the level is chosen next and no continues are given.
                            case 1: {
                                setState(STATE_COURSE_SELECT);
                                gameCanvas.unloadLogo();
                                mode = 2;
                                remaining = 0;
                                level = 0;
                                ship = 0;
                                gameCanvas.input.clear();
                            }
                            break;
                            case 2: {
                                setState(STATE_HELP);
                                pressCount = 0;
                                gameCanvas.input.clear();
                            }
                            break;
                            case 3: {
                                setState(STATE_CREDITS);
                                gameCanvas.input.clear();
                            }
                            break;
                            case 4: {
                                // Exiting here also saves the records through destroyApp.
                                destroyApp(false);
                            }
                            break;
                        }
                    }
                }
            }
            break;
            case STATE_SHIP_SELECT: {
                if (stateTicks == 1) {
                    // Select screen assets load once on entry and are released when fire starts
                    // the race.
                    gameCanvas.loadSelect();
                }
                // Ship picks from a 3 by 3 grid: up and down move by a row of three, left and
                // right by one.
                if (gameCanvas.input.up) {
                    ship -= 3;
                }
                if (gameCanvas.input.down) {
                    ship += 3;
                }
                if (gameCanvas.input.left) {
                    ship--;
                }
                if (gameCanvas.input.right) {
                    ship++;
                }
                if (gameCanvas.input.fire) {
                    gameCanvas.unloadSelect();
                    setState(STATE_START_RACE);
                }
                // Any press is cleared after this tick reads it, so it acts only once.
                if (gameCanvas.input.anyKey) {
                    gameCanvas.input.clear();
                }

                // Wraps the selection back into 0..8 after any single move, e.g. ship 1 plus down
                // gives 4, ship 7 plus down gives 10 then 1.
                if (ship >= 9) {
                    ship -= 9;
                }
                if (ship < 0) {
                    ship += 9;
                }

            }
            break;
            case STATE_PAUSE_MENU: {
                // Same slide animation and input rules as the main menu, over three items.
                if (scrollOffset > 0) {
                    scrollOffset -= 2;
                } else if (scrollOffset < 0) {
                    scrollOffset += 2;
                } else {
                    if (gameCanvas.input.up) {
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = 2;
                        }
                        scrollOffset = 16;
                        gameCanvas.input.clear();
                    }
                    if (gameCanvas.input.down) {
                        menuIndex++;
                        menuIndex %= 3;
                        scrollOffset = -16;
                        gameCanvas.input.clear();
                    }

                    if (gameCanvas.input.fire) {
                        switch (menuIndex) {
                            case 0: {
                                // Resuming restarts stateTicks at 0 in STATE_RACE.
                                setState(STATE_RACE);
                            }
                            break;
                            case 1: {
                                pressCount = 0;
                                setState(STATE_PAUSE_HELP);
                                gameCanvas.input.clear();
                            }
                            break;
                            case 2: {
                                // Quitting keeps racer 0's best lap before freeing the Track; a
                                // mode 2 run still gets the record check, other modes return to
                                // the main menu.
                                lastTime = race.ghosts[0].bestLapTime;
                                race.dispose();
                                race = null;
                                System.gc();
                                gameCanvas.unloadLevel();
                                gameCanvas.input.clear();
                                if (mode == 2) {
                                    // Lower is better, so only a strictly faster lap opens the
                                    // name form.
                                    if (lastTime < bestTimes[level]) {
                                        setState(STATE_RECORD_FORM);
                                    } else {
                                        setState(STATE_ADVANCE);
                                    }
                                } else {
                                    setState(STATE_MENU);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            break;
            case STATE_INTRO: {
                if (stateTicks == 1) {
                    gameCanvas.playSound(0, 0);
                }
                // The intro runs up to 480 ticks, about sixteen seconds, unless any key skips it.
                if (stateTicks > 480 || gameCanvas.input.anyKey) {
                    gameCanvas.input.clear();
                    setState(STATE_MENU);
                    gameCanvas.unloadIntro();
                    gameCanvas.stopSound();
                }
            }
            break;
            case STATE_RESULT: {
                // The Track keeps running for 99 ticks, about three seconds, before the outcome is
                // read.
                race.update(gameCanvas.input, 0);
                if (stateTicks >= 99) {
                    gameCanvas.input.clear();
                    // position is 1-based; STATE_ADVANCE advances the level only when it is 1.
                    position = race.ghosts[0].rank + 1;
                    lastTime = race.ghosts[0].bestLapTime;
                    // Practice, which runs until its energy is gone, goes to the lap record check
                    // and keeps the Track alive here; every other mode frees it before leaving.
                    if (mode == 2) {
                        if (lastTime < bestTimes[level]) {
                            setState(STATE_RECORD_FORM);
                        } else {
                            setState(STATE_ADVANCE);
                        }
                    } else {
                        // Out of energy means destroyed, otherwise the results screen;
                        // STATE_DESTROYED is set only here, which is reached only in mode 0.
                        if (race.ghosts[0].energy == 0) {
                            setState(STATE_DESTROYED);
                        } else {
                            setState(STATE_RACE_RESULTS);
                        }
                        // Track and level assets are freed here so the screens that follow run
                        // without them.
                        race.dispose();
                        race = null;
                        gameCanvas.unloadLevel();
                        System.gc();
                    }
                }
            }
            break;
            case STATE_CONTINUE: {
                if (stateTicks == 1) {
                    gameCanvas.loadSelectResults();
                }
                // Fire spends a continue and starts the next level, capped at 11, rather than
                // repeating the one just raced.
                if (gameCanvas.input.fire) {
                    setState(STATE_START_RACE);
                    remaining--;
                    if (level < 11) {
                        level++;
                    }
                    gameCanvas.unloadSelectResults();
                    gameCanvas.input.clear();
                }
                // Without fire for 297 ticks, about ten seconds, the run ends.
                if (stateTicks >= 297) {
                    setState(STATE_GAME_OVER);
                    gameCanvas.unloadSelectResults();
                    gameCanvas.input.clear();
                }
            }
            break;
            case STATE_RACE_RESULTS: {
                // The results assets load and the sound starts once, on the first tick.
                if (stateTicks == 1) {
                    gameCanvas.loadSelectResults();
                }
                if (stateTicks == 1) {
                    gameCanvas.playSound(5, 1);
                }
                if (gameCanvas.input.fire) {
                    gameCanvas.unloadSelectResults();
                    gameCanvas.input.clear();
                    // A faster lap than the level's record goes through the name form first;
                    // either way the flow reaches STATE_ADVANCE.
                    if (lastTime < bestTimes[level]) {
                        setState(STATE_RECORD_FORM);
                    } else {
                        setState(STATE_ADVANCE);
                    }
                    gameCanvas.stopSound();
                }
            }
            break;
            case STATE_DESTROYED: {
                if (stateTicks == 1) {
                    gameCanvas.runGc();
                }
                if (stateTicks == 1) {
                    gameCanvas.playSound(6, 1);
                }
                if (gameCanvas.input.fire) {
                    // remaining only drops in STATE_CONTINUE, so a run that starts with 3 can
                    // continue three times.
                    if (remaining > 0) {
                        setState(STATE_CONTINUE);
                    } else {
                        setState(STATE_GAME_OVER);
                    }
                    gameCanvas.collectGarbage();
                    gameCanvas.input.clear();
                    gameCanvas.stopSound();
                }
            }
            break;
            case STATE_GAME_OVER: {
                if (stateTicks == 1) {
                    // Saving here writes any records set during the run before the records screen
                    // shows them.
                    saveRecords();
                    gameCanvas.loadGameOver();
                }
                // Leaves on fire or after 150 ticks, about five seconds.
                if (gameCanvas.input.fire || stateTicks >= 150) {
                    setState(STATE_RECORDS);
                    gameCanvas.unloadGameOver();
                    gameCanvas.input.clear();
                }
            }
            break;
            case STATE_RECORDS: {
                // The records screen closes on fire or after 400 ticks, about thirteen seconds.
                if (gameCanvas.input.fire || stateTicks >= 400) {
                    gameCanvas.input.clear();
                    setState(STATE_MENU);
                }
            }
            break;
            case STATE_COURSE_SELECT: {
                if (stateTicks == 1) {
                    gameCanvas.loadCourses();
                }
                // Left and right keep the level within 0 to maxLevel, so only unlocked courses can
                // be picked; the clear below limits each press to one step.
                if (gameCanvas.input.left && level > 0) {
                    level--;
                }
                if (gameCanvas.input.right && level < maxLevel) {
                    level++;
                }
                if (gameCanvas.input.fire) {
                    setState(STATE_SHIP_SELECT);
                    gameCanvas.unloadCourses();
                }

                if (gameCanvas.input.anyKey) {
                    gameCanvas.input.clear();
                }
            }
            break;
            case STATE_RECORD_FORM: {
                // Shows the name form and parks the loop in STATE_RECORD_WAIT, which has no case;
                // the form's Ok command resumes play through STATE_ADVANCE.
                Display.getDisplay(this).setCurrent(recordForm);
                setState(STATE_RECORD_WAIT);
            }
            break;
            case STATE_ADVANCE: {
                // Only a first place outside mode 2 advances. In mode 2 remaining is 0, so the
                // else branch always ends the run at game over; in mode 0 a lower place offers a
                // continue while any remain.
                if (position == 1 && mode != 2) {

                    // Winning level 11 shows the ending; the level increment below is then skipped
                    // by its cap.
                    if (level == 11) {
                        setState(STATE_ENDING);
                    } else {
                        setState(STATE_START_RACE);
                    }

                    if (level < 11) {
                        level++;
                    }

                    // Winning unlocks the next level: clearing level 4 with maxLevel 4 makes both
                    // 5.
                    if (maxLevel < level && maxLevel < 11) {
                        maxLevel = level;
                    }

                    gameCanvas.unloadSelectResults();
                    gameCanvas.input.clear();
                } else {
                    if (remaining > 0) {
                        setState(STATE_CONTINUE);
                    } else {
                        setState(STATE_GAME_OVER);
                    }
                }
            }
            break;
            case STATE_ENDING: {
                if (stateTicks == 1) {
                    gameCanvas.loadEnding();
                }
                // The ending lasts until fire or 300 ticks, about ten seconds, then the credits
                // follow.
                if (gameCanvas.input.fire || stateTicks >= 300) {
                    setState(STATE_CREDITS);
                    gameCanvas.input.clear();
                    gameCanvas.unloadEnding();
                }
            }
            break;
            case STATE_CREDITS: {
                if (gameCanvas.input.fire || stateTicks >= 300) {
                    setState(STATE_MENU);
                    gameCanvas.input.clear();
                }
            }
            break;
            case STATE_HELP:
            // The help pages from the main menu and from the pause menu share a screen that closes
            // after the third fire press, returning to whichever menu opened it.
            case STATE_PAUSE_HELP: {
                if (stateTicks == 1) {
                    gameCanvas.loadMisc();
                }
                if (gameCanvas.input.fire) {
                    pressCount++;
                    gameCanvas.input.clear();
                    if (pressCount == 3) {
                        // Only the main-menu route unloads the help assets; returning to the pause
                        // menu leaves them loaded.
                        if (state == STATE_HELP) {
                            gameCanvas.unloadMisc();
                            setState(STATE_MENU);
                        } else {
                            setState(STATE_PAUSE_MENU);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Formats milliseconds as minutes, then seconds and hundredths each padded to two digits:
     * 83456 gives 1' 23"45 and 5070 gives 0' 05"07; minutes are not padded.
     */
    public static String formatTime(long millis) {
        String minutes = "" + millis / 60000;
        String seconds = "" + ((millis % 60000) / 1000);
        String centis = "" + ((millis % 1000) / 10);
        if (((millis % 60000) / 1000) < 10) {
            seconds = "0" + seconds;
        }
        if (((millis % 1000) / 10) < 10) {
            centis = "0" + centis;
        }
        return minutes + "' " + seconds + "\"" + centis;
    }
    
    /**
     * The store holds one record: music flag, sound flag, maxLevel, then name, time and ship for
     * each of the twelve levels; the write order here must match saveRecords.
     */
    public void loadRecords() {
        byte[] data = null;
        DataInputStream dis;
        // The arrays are created before the store is touched, so if it fails they keep Java
        // defaults: null names and zero times.
        names = new String[SLOT_COUNT];
        bestTimes = new int[SLOT_COUNT];
        recordShips = new byte[SLOT_COUNT];
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE_NAME, true);
            // An empty store means a first run: defaults are filled in and written as the store's
            // first record, which saveRecords later overwrites by id 1.
            if (store.getNumRecords() == 0) {
                System.out.println("Warning! Default setting...");
                for (int i = 0; i < SLOT_COUNT; i++) {
                    names[i] = "M J";
                    // Default time is 120000 ms, shown by formatTime as 2' 00"00.
                    bestTimes[i] = 2 * 60000;
                    // Default ships cycle through 0 to 8, so level 10 gets ship 1.
                    recordShips[i] = (byte) (i % 9);
                }
                ByteArrayOutputStream byteout = new ByteArrayOutputStream();
	            DataOutputStream dout = new DataOutputStream(byteout);
                dout.writeBoolean(musicOn);
                dout.writeBoolean(soundOn);
                dout.writeInt(maxLevel);
                for (int i = 0; i < SLOT_COUNT; i++) {
                    dout.writeUTF(names[i]);
                    dout.writeInt(bestTimes[i]);
                    dout.writeByte(recordShips[i]);
                }
                dout.flush();
                dout.close();
                data = byteout.toByteArray();
                store.addRecord(data, 0, data.length);
            } else {
                System.out.println("Retrieve settings...");
                // Only record 1 is read, field by field in the order saveRecords writes them.
                data = store.getRecord(1);
                dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
                musicOn = dis.readBoolean();
                soundOn = dis.readBoolean();
                maxLevel = dis.readInt();
                for (int i = 0; i < SLOT_COUNT; i++) {
                    names[i] = dis.readUTF();
                    bestTimes[i] = dis.readInt();
                    recordShips[i] = dis.readByte();
                }
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("EXCP");
        }
    }
    
    /**
     * Writes the same layout loadRecords reads and replaces record 1 in place; the finally block
     * closes the store whether or not the write succeeded.
     */
    public void saveRecords() {
        RecordStore store = null;
        byte[] data;
        DataOutputStream dout;
        try {
            store = RecordStore.openRecordStore(SAVE_STORE_NAME, true);
            ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            dout = new DataOutputStream(byteout);
            dout.writeBoolean(musicOn);
            dout.writeBoolean(soundOn);
            dout.writeInt(maxLevel);
            for (int i = 0; i < SLOT_COUNT; i++) {
                dout.writeUTF(names[i]);
                dout.writeInt(bestTimes[i]);
                dout.writeByte(recordShips[i]);
            }            
            dout.flush();
            dout.close();
            data = byteout.toByteArray();
            // setRecord needs record 1 to exist already; loadRecords adds it on a first run.
            store.setRecord(1, data, 0, data.length);
        } catch (Exception ex) {
            System.out.println("Exception in saving");
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

}
