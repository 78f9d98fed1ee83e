/*
 * Fixed interface strings, held as public static final constants and grouped by screen: pickup
 * messages, mode labels, settings toggles, menu labels, race messages, name entry and records,
 * credits, tournament win text, control help and car characteristics.
 */
package Renvetix;

/**
 * Text constants for the game's UI.
 */
public class UiText {

    public static final String turboImpulseMessage      = "Turbo Impulse!";
    /**
     * Car.update shows energyLabel, shieldMessage and missileMessage when the player collects a
     * pickup; energyLabel is followed by a colon and half the current energy.
     */
    public static final String energyLabel              = "Energy";
    public static final String shieldMessage              = "Shield!";
    public static final String missileMessage           = "Missile!";

    /**
     * Labels for the two modes of play.
     */
    public static final String arcadeLabel              = "Arcade";
    public static final String practiceLabel            = "Practice";

    /**
     * On and off pairs for the two settings toggles.
     */
    public static final String vibrationOnLabel          = "Vibration on";
    public static final String vibrationOffLabel         = "Vibration off";
    public static final String soundOnLabel              = "Sound on";
    public static final String soundOffLabel             = "Sound off";

    /**
     * Labels for menu entries and the pause choices.
     */
    public static final String returnLabel               = "Return";
    public static final String playLabel                 = "Play";
    public static final String creditsLabel              = "Credits";
    public static final String exitLabel                 = "Exit";
    public static final String continueLabel             = "Continue";
    public static final String abortLabel                = "Abort";

    /**
     * Messages shown at the end of a race or when the player's car is destroyed, and the name
     * entry prompts.
     */
    public static final String goalMessage                = "Goal!";
    public static final String destroyedMessage           = "Destroyed!!!";
    public static final String continueUpper            = "CONTINUE";
    public static final String pressAnyButtonLabel       = "Press any Button";
    public static final String inputNamePrompt          = "Input your Name";

    public static final String recordBackLabel          = "Record back";
    public static final String okLabel                  = "Ok";
    public static final String recordsLabel             = "R\u00e9cords";

    /**
     * Lines of the credits screen.
     */
    public static final String gameTitle                = "Renvetix";
    public static final String programmingLabel         = "Programming";
    public static final String programmerName           = "Alex Serra";
    public static final String graphsLabel              = "Graphs";
    public static final String artistName               = "Marc Costa";
    public static final String copyrightText            = "Example Games 2003";
    public static final String websiteUrl               = "www.examplegames.example";
    public static final String thanksMessage            = "Thanks for playing!";

    /**
     * The winning message is split into four constants.
     */
    public static final String congratulationsMessage   = "Congratulations";
    public static final String winnerMessage            = "You are the Winner";
    public static final String tournamentText           = "of the tournament";
    public static final String todayText                = "today!";

    /**
     * Help lines describing the controls.
     */
    public static final String controlsLabel            = "Controls";
    public static final String accelBrakeControls       = "Arr/Aba : Acel/Freno";
    public static final String frillControls            = "Del/Iqz: Frill";
    public static final String shootControls            = "Red button: To shoot missile";
    public static final String emptyText            = "";

    /**
     * Labels for the car selection screen; the letters V, H and P stand for the three per-type
     * stats, as in Car's speed, turn rate and collision damage tables.
     */
    public static final String characteristicsLabel     = "Characteristics";
    public static final String speedStatLabel           = "V: Speed";
    public static final String handlingStatLabel        = "H: Handling";
    public static final String fightingStatLabel        = "P: Fighting";
    public static final String moreSpeedHint            = "More speed";
    public static final String energyDescription        = "Energy";
    public static final String invulnerableLabel         = "Invulnerable";
    public static final String missileLabel             = "Missile";
}
