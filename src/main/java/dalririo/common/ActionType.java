/*
 * Lists the actions a robot can be busy with; of these, GameActionController engages ATTACKING,
 * SPAWNING and MINE_LAYING.
 */
package dalririo.common;

public class ActionType extends CommonEnum {
    public static final ActionType IDLE = new ActionType(0, "IDLE");
    public static final ActionType MOVING = new ActionType(1, "MOVING");
    public static final ActionType ATTACKING = new ActionType(2, "ATTACKING");
    public static final ActionType SPAWNING = new ActionType(3, "SPAWNING");
    public static final ActionType WAKING = new ActionType(4, "WAKING");
    public static final ActionType MINE_LAYING = new ActionType(5, "MINE_LAYING");
    /**
     * Order must match each constant's ordinal, since readResolve returns VALUES[ordinal] as the
     * shared instance.
     */
    private static final ActionType[] VALUES = { IDLE, MOVING, ATTACKING, SPAWNING, WAKING, MINE_LAYING };

    private ActionType(int ordinal, String name) {
        super(ordinal, name);
    }

    protected CommonEnum[] values() {
        return VALUES;
    }
}
