/*
 * Names the two playing teams and NEUTRAL; the factory places a starting sentry and flag for A and
 * for B.
 */
package dalririo.common;

public class Team extends CommonEnum {
    public static final Team A = new Team(0, "A");
    public static final Team B = new Team(1, "B");
    public static final Team NEUTRAL = new Team(2, "NEUTRAL");
    private static final Team[] VALUES = { A, B, NEUTRAL };

    private Team(int ordinal, String name) {
        super(ordinal, name);
    }

    protected CommonEnum[] values() {
        return VALUES;
    }
}
