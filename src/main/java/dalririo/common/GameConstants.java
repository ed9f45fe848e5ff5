package dalririo.common;

/** The game's fixed numbers; every robot player sees them through AbstractRobotPlayer. */
public interface GameConstants {
    /** Energon every robot regains each round, up to its type's full energon. */
    public static final double ENERGON_REGEN_PER_ROUND = 0.5;
    /** Bytecodes taken from a robot's round for each GameActionException it causes. */
    public static final int EXCEPTION_BYTECODE_PENALTY = 100;
    /** Rounds of sudden death: the map shrinks by one square per edge this often. */
    public static final int ROUNDS_PER_SHRINK = 100;
    /** How far, squared, a mine's explosion reaches. */
    public static final int MINE_BLAST_RADIUS_SQUARED = 2;
}
