package dalririo.common;

/** What a game object is: a mine, a flag, or one of the RobotTypes. */
public class ObjectType extends CommonEnum {
    public static final ObjectType MINE = new ObjectType(0, "MINE");
    public static final ObjectType FLAG = new ObjectType(1, "FLAG");
    private static final ObjectType[] VALUES = { MINE, FLAG };

    /**
     * Protected so RobotType can extend it; a subclass's ordinals index its own values(), not MINE
     * and FLAG.
     */
    protected ObjectType(int ordinal, String name) {
        super(ordinal, name);
    }

    protected CommonEnum[] values() {
        return VALUES;
    }

    public boolean isRobot() {
        return false;
    }
}
