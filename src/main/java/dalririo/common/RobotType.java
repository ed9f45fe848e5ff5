/*
 * Defines the four robot types as constants that hold every per-type number the engine reads,
 * passed by position into one constructor whose columns are labelled above the rows. The
 * constructor stores each value as given and also derives a cosine from each of the two angles.
 * Because isRobot answers true, a robot type can stand wherever an ObjectType is expected, next to
 * MINE and FLAG.
 */
package dalririo.common;

/**
 * The robot kinds and their characteristics. SENTRY and TANK move on the ground, FALCON and
 * BOMBER fly. Radii are in squares (compared with squared distances), angles in degrees (359 or
 * more senses or attacks all round), delays in rounds.
 */
public class RobotType extends ObjectType {
    //                                          start full  max  cost  air    atkAir atkGnd power delay rMin rMax angle sRad sAngle bcast movO movD spawn wake mine  lays   bytecodes
    public static final RobotType SENTRY = new RobotType(0, "SENTRY",
                                                50,   80,  100, 30,   false, false, true,  4.0,  2,    0,   2,   90,   4,   360,   8,    2,   3,   10,   6,   4,    true,  2000);
    /**
     * Down the four rows start energon is below full energon and full is below max, and each
     * diagonal move delay is one round more than the orthogonal one; only SENTRY lays mines, with
     * a mine delay of 4, and only SENTRY gets 2000 bytecodes per round.
     */
    public static final RobotType FALCON = new RobotType(1, "FALCON",
                                                40,   60,  80,  25,   true,  true,  false, 3.0,  2,    0,   2,   90,   5,   180,   8,    1,   2,   10,   6,   0,    false, 1500);
    public static final RobotType BOMBER = new RobotType(2, "BOMBER",
                                                50,   70,  90,  35,   true,  false, true,  6.0,  4,    0,   1,   90,   3,   180,   8,    2,   3,   10,   6,   0,    false, 1500);
    /**
     * TANK is the only type that can attack both air and ground, and the only one with a nonzero
     * minimum attack radius.
     */
    public static final RobotType TANK = new RobotType(3, "TANK",
                                                80,  120, 150, 50,   false, true,  true,  8.0,  5,    2,   4,   90,   4,   180,   8,    3,   4,   10,   6,   0,    false, 1500);
    /**
     * Indexed by ordinal, SENTRY 0 to TANK 3, for readResolve.
     */
    private static final RobotType[] VALUES = { SENTRY, FALCON, BOMBER, TANK };

    private final double startEnergon, fullEnergon, maxEnergon, spawnCost, attackPower;
    private final boolean airborne, canAttackAir, canAttackGround, canLayMine;
    private final int attackDelay, attackRadiusMin, attackRadiusMax, sensorRadius, broadcastRadius;
    /**
     * Each cosine is fixed at construction from the angle declared beside it.
     */
    private final double attackAngle, attackCosHalfTheta, sensorAngle, sensorCosHalfTheta;
    private final int moveDelayOrthogonal, moveDelayDiagonal, spawnDelay, wakeDelay, mineDelay;
    private final int bytecodesPerRound;

    private RobotType(int ordinal, String name, double startEnergon, double fullEnergon,
                      double maxEnergon, double spawnCost, boolean airborne, boolean canAttackAir,
                      boolean canAttackGround, double attackPower, int attackDelay,
                      int attackRadiusMin, int attackRadiusMax, double attackAngle,
                      int sensorRadius, double sensorAngle, int broadcastRadius,
                      int moveDelayOrthogonal, int moveDelayDiagonal, int spawnDelay,
                      int wakeDelay, int mineDelay, boolean canLayMine, int bytecodesPerRound) {
        // The ordinal must equal this constant's index in VALUES, or a deserialized robot type
        // resolves to a different constant.
        super(ordinal, name);
        this.startEnergon = startEnergon;
        this.fullEnergon = fullEnergon;
        this.maxEnergon = maxEnergon;
        this.spawnCost = spawnCost;
        this.airborne = airborne;
        this.canAttackAir = canAttackAir;
        this.canAttackGround = canAttackGround;
        this.attackPower = attackPower;
        this.attackDelay = attackDelay;
        this.attackRadiusMin = attackRadiusMin;
        this.attackRadiusMax = attackRadiusMax;
        this.attackAngle = attackAngle;
        // Half the angle in radians: for a 90-degree attack angle, 90 * PI / 360 is PI/4, giving a
        // cosine of about 0.707; a 360-degree sensor angle gives cos(PI), which is -1.
        this.attackCosHalfTheta = Math.cos(attackAngle * Math.PI / 360.0);
        this.sensorRadius = sensorRadius;
        this.sensorAngle = sensorAngle;
        this.sensorCosHalfTheta = Math.cos(sensorAngle * Math.PI / 360.0);
        this.broadcastRadius = broadcastRadius;
        this.moveDelayOrthogonal = moveDelayOrthogonal;
        this.moveDelayDiagonal = moveDelayDiagonal;
        this.spawnDelay = spawnDelay;
        this.wakeDelay = wakeDelay;
        this.mineDelay = mineDelay;
        this.canLayMine = canLayMine;
        this.bytecodesPerRound = bytecodesPerRound;
    }

    protected CommonEnum[] values() {
        return VALUES;
    }

    /**
     * Overrides ObjectType's false, which is what tells robot types apart from MINE and FLAG.
     */
    public boolean isRobot() { return true; }
    public double startEnergon() { return startEnergon; }
    public double fullEnergon() { return fullEnergon; }
    public double maxEnergon() { return maxEnergon; }
    /**
     * GameActionController.spawn requires the spawner to hold at least this much and deducts it,
     * for example 30 for a SENTRY.
     */
    public double spawnCost() { return spawnCost; }
    public boolean isAirborne() { return airborne; }
    public boolean canAttackAir() { return canAttackAir; }
    public boolean canAttackGround() { return canAttackGround; }
    public double attackPower() { return attackPower; }
    public int attackDelay() { return attackDelay; }
    public int attackRadiusMin() { return attackRadiusMin; }
    public int attackRadiusMax() { return attackRadiusMax; }
    public double attackAngle() { return attackAngle; }
    public double attackCosHalfTheta() { return attackCosHalfTheta; }
    public int sensorRadius() { return sensorRadius; }
    public double sensorAngle() { return sensorAngle; }
    public double sensorCosHalfTheta() { return sensorCosHalfTheta; }
    public int broadcastRadius() { return broadcastRadius; }
    public int moveDelayOrthogonal() { return moveDelayOrthogonal; }
    public int moveDelayDiagonal() { return moveDelayDiagonal; }
    public int spawnDelay() { return spawnDelay; }
    public int wakeDelay() { return wakeDelay; }
    public int mineDelay() { return mineDelay; }
    public boolean canLayMine() { return canLayMine; }
    public int bytecodesPerRound() { return bytecodesPerRound; }
}
