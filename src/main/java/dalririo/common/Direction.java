package dalririo.common;

/** The eight compass directions clockwise from NORTH, then NONE and OMNI. y grows southward. */
public class Direction extends CommonEnum {
    public static final Direction NORTH = new Direction(0, "NORTH", 0, -1);
    public static final Direction NORTH_EAST = new Direction(1, "NORTH_EAST", 1, -1);
    public static final Direction EAST = new Direction(2, "EAST", 1, 0);
    public static final Direction SOUTH_EAST = new Direction(3, "SOUTH_EAST", 1, 1);
    public static final Direction SOUTH = new Direction(4, "SOUTH", 0, 1);
    public static final Direction SOUTH_WEST = new Direction(5, "SOUTH_WEST", -1, 1);
    public static final Direction WEST = new Direction(6, "WEST", -1, 0);
    public static final Direction NORTH_WEST = new Direction(7, "NORTH_WEST", -1, -1);
    public static final Direction NONE = new Direction(8, "NONE", 0, 0);
    public static final Direction OMNI = new Direction(9, "OMNI", 0, 0);
    /**
     * Order must match the ordinals: turn indexes this array, and readResolve resolves through it.
     */
    private static final Direction[] VALUES = {
        NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST, NONE, OMNI };

    final int dx, dy;

    private Direction(int ordinal, String name, int dx, int dy) {
        super(ordinal, name);
        this.dx = dx;
        this.dy = dy;
    }

    protected CommonEnum[] values() {
        return VALUES;
    }

    /** The compass direction of a step (dx, dy), each -1, 0 or 1; NONE for (0, 0). */
    static Direction forStep(int dx, int dy) {
        // NONE comes before OMNI, so (0, 0) yields NONE; a step outside -1..1 yields null.
        for (int i = 0; i < VALUES.length; i++)
            if (VALUES[i].dx == dx && VALUES[i].dy == dy)
                return VALUES[i];
        return null;
    }

    private Direction turn(int eighths) {
        // Ordinals 8 and 9 have no neighbours on the compass.
        if (ordinal >= 8)
            return this;
        // & 7 wraps into 0..7: NORTH_WEST (7) plus 1 is 8 & 7 = 0, NORTH; adding 7 is one step
        // back.
        return VALUES[(ordinal + eighths) & 7];
    }

    /** One eighth counter-clockwise; NONE and OMNI stay as they are. */
    public Direction rotateLeft() {
        return turn(7);
    }

    /** One eighth clockwise; NONE and OMNI stay as they are. */
    public Direction rotateRight() {
        return turn(1);
    }

    public Direction opposite() {
        return turn(4);
    }

    public boolean isDiagonal() {
        return dx != 0 && dy != 0;
    }
}
