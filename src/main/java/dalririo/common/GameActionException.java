/*
 * Carries a numeric rule code from the game engine to robot code, and builds its message text from
 * that code so callers can read either the number or the words.
 */
package dalririo.common;

/** A rule of the game refused an action or a sensing call; the code tells which rule. */
public class GameActionException extends Exception {
    /** Raised inside RoboVM when the engine failed in a way that has no rule of its own. */
    public static final int INTERNAL_ERROR = 0;
    /**
     * Rule codes start at 20; INTERNAL_ERROR and any code not listed here fall through to the
     * generic message in describe.
     */
    public static final int ROBOT_IS_ACTIVE = 20;
    public static final int OUT_OF_RANGE = 21;
    public static final int CANT_ATTACK_THAT = 22;
    public static final int NO_FLAG_THERE = 23;
    public static final int NOT_HOLDING_FLAG = 24;
    public static final int CANT_LAY_MINE = 25;
    public static final int CANT_SENSE_THAT = 26;
    public static final int NO_SUCH_OBJECT = 27;
    public static final int SQUARE_OCCUPIED = 28;
    public static final int NOT_ENOUGH_ENERGON = 29;
    public static final int INVALID_ARGUMENT = 30;
    public static final int OFF_THE_MAP = 31;

    private final int errorCode;

    public GameActionException(int errorCode) {
        // The message is derived from the code before the field is set, so describe has to stay
        // static and depend only on its argument.
        super(describe(errorCode));
        this.errorCode = errorCode;
    }

    /**
     * Lets callers branch on which rule failed rather than on the message text.
     */
    public int getErrorCode() {
        return errorCode;
    }

    private static String describe(int code) {
        switch (code) {
            case ROBOT_IS_ACTIVE: return "the robot is still busy with its last action";
            case OUT_OF_RANGE: return "the target is out of range";
            case CANT_ATTACK_THAT: return "this robot can't attack that layer";
            case NO_FLAG_THERE: return "there is no flag to pick up there";
            case NOT_HOLDING_FLAG: return "the robot holds no flag";
            case CANT_LAY_MINE: return "this robot can't lay a mine here";
            case CANT_SENSE_THAT: return "the robot can't sense that";
            case NO_SUCH_OBJECT: return "no such object";
            case SQUARE_OCCUPIED: return "the square isn't free";
            case NOT_ENOUGH_ENERGON: return "not enough energon";
            case INVALID_ARGUMENT: return "invalid argument";
            case OFF_THE_MAP: return "that square is off the map";
            // Unknown codes, INTERNAL_ERROR among them, keep the number in the text; code 0 reads
            // "game engine error 0".
            default: return "game engine error " + code;
        }
    }
}
