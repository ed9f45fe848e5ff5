/*
 * Checks each request from the current robot against the game's rules and, once the checks pass,
 * applies it to the shared GameWorld. A single process-wide instance holds the world and the
 * acting robot, so setWorld and setSelf must run before any request, since the methods read one or
 * both. Lookups by id go through object, robot and mine, which turn an unknown or wrong-kind id
 * into NO_SUCH_OBJECT, and each action starts with checkIdle. Each action runs all of its checks
 * before it changes any state, so a refused action leaves the robot and world as they were.
 */
package dalririo.engine;

import java.util.ArrayList;
import java.util.List;

import dalririo.common.ActionType;
import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.GameConstants;
import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.common.TerrainType;
import dalririo.engine.comm.GameEvent;
import dalririo.engine.objects.Flag;
import dalririo.engine.objects.GameObject;
import dalririo.engine.objects.Mine;
import dalririo.engine.objects.Robot;

/**
 * The one way robots act on and sense the world, always as the robot whose turn it is (self).
 * Inside RoboVM this class is replaced by dalririo.vmclass.GameActionControllerClass, which
 * calls the methods here; the methods that hand out player objects are answered only there.
 * Locations here are engine coordinates: the VM side shifts them by the map origin.
 */
public class GameActionController implements GameConstants {
    /**
     * Created eagerly; world and self are plain fields of this one instance, so switching robots
     * means calling setSelf again.
     */
    private static final GameActionController instance = new GameActionController();

    private GameWorld world;
    private Robot self;

    private GameActionController() {
    }

    public static GameActionController getInstance() {
        return instance;
    }

    /**
     * Package-private, so only classes in dalririo.engine can rebind the world.
     */
    void setWorld(GameWorld world) {
        this.world = world;
    }

    /** The robot whose turn it is; GameWorld sets it before running the robot. */
    public void setSelf(Robot robot) {
        self = robot;
    }

    /**
     * Requires setSelf to have run, as do all the sensing and action methods that read self.
     */
    public int getSelfID() {
        return self.getID();
    }

    public MapLocation getMapOrigin() {
        return world.getMapOrigin();
    }

    // ---------------------------------------------------------------- looking things up

    private GameObject object(int id) throws GameActionException {
        // An id the world returns null for becomes NO_SUCH_OBJECT, so callers of these helpers
        // never receive null.
        GameObject obj = world.getObject(id);
        if (obj == null)
            throw new GameActionException(GameActionException.NO_SUCH_OBJECT);
        return obj;
    }

    private Robot robot(int id) throws GameActionException {
        // A mine or flag id passed where a robot is wanted is reported with the same code as an
        // unknown id.
        GameObject obj = object(id);
        if (!(obj instanceof Robot))
            throw new GameActionException(GameActionException.NO_SUCH_OBJECT);
        return (Robot) obj;
    }

    private Mine mine(int id) throws GameActionException {
        GameObject obj = object(id);
        if (!(obj instanceof Mine))
            throw new GameActionException(GameActionException.NO_SUCH_OBJECT);
        return (Mine) obj;
    }

    /**
     * Throws the given code when the condition is false; each rule below is written as the
     * condition that must hold.
     */
    private static void check(boolean allowed, int errorCode) throws GameActionException {
        if (!allowed)
            throw new GameActionException(errorCode);
    }

    /** Every action needs an idle robot. */
    private void checkIdle() throws GameActionException {
        check(!self.isActive(), GameActionException.ROBOT_IS_ACTIVE);
    }

    /**
     * The square one step along the facing direction; forward moves, mine sensing, flag pickup and
     * deposit, energon transfer, mine laying and spawning all act on it.
     */
    private MapLocation ahead() {
        return self.getLocation().add(self.getDirection());
    }

    // ---------------------------------------------------------------- objects

    public MapLocation getObjectLocation(int id) throws GameActionException {
        return object(id).getLocation();
    }

    public Team getObjectTeam(int id) throws GameActionException {
        return object(id).getTeam();
    }

    public ObjectType getObjectType(int id) throws GameActionException {
        return object(id).getType();
    }

    public double getRobotEnergonLevel(int id) throws GameActionException {
        return robot(id).getEnergonLevel();
    }

    public double getMineEnergonLevel(int id) throws GameActionException {
        return mine(id).getPower();
    }

    public Direction getRobotDirection(int id) throws GameActionException {
        return robot(id).getDirection();
    }

    public ActionType getRobotAction(int id) throws GameActionException {
        return robot(id).getCurrentAction();
    }

    public int getRobotRoundsUntilIdle(int id) throws GameActionException {
        return robot(id).getRoundsUntilIdle();
    }

    /**
     * Attack power and bytecode budget come from the robot's type, not from per-robot state.
     */
    public double getRobotAttackPower(int id) throws GameActionException {
        return robot(id).getRType().attackPower();
    }

    public int getRobotBytecodesPerRound(int id) throws GameActionException {
        return robot(id).getRType().bytecodesPerRound();
    }

    public boolean canRobotAttackAir(int id) throws GameActionException {
        return robot(id).getRType().canAttackAir();
    }

    public boolean canRobotAttackGround(int id) throws GameActionException {
        return robot(id).getRType().canAttackGround();
    }

    public boolean canRobotMove(int id, Direction dir) throws GameActionException {
        return robot(id).canMove(dir, world);
    }

    public boolean canRobotSenseSquare(int id, MapLocation loc) throws GameActionException {
        return robot(id).inSensoryRange(loc);
    }

    /** False for an object that is gone; the asking robot must still exist. */
    public boolean canRobotSenseObject(int id, int objectID) throws GameActionException {
        // robot(id) runs first so an unknown asker still throws; an unknown target only yields
        // false, because world.getObject is called directly instead of through object.
        Robot robot = robot(id);
        GameObject obj = world.getObject(objectID);
        return obj != null && robot.inSensoryRange(obj.getLocation());
    }

    public boolean canRobotAttackSquare(int id, MapLocation loc) throws GameActionException {
        return robot(id).inAttackRange(loc);
    }

    // ---------------------------------------------------------------- sensing

    public boolean isMapShrinking() {
        return world.isMapShrinking();
    }

    public TerrainType getTerrainType(MapLocation loc) throws GameActionException {
        // The world returns null off the map, which becomes OFF_THE_MAP; terrain is not limited by
        // sensing range.
        TerrainType type = world.getTerrainType(loc);
        check(type != null, GameActionException.OFF_THE_MAP);
        return type;
    }

    private int robotIDAt(MapLocation loc, boolean airborne) throws GameActionException {
        // Range is checked before the lookup, so a square out of range throws CANT_SENSE_THAT even
        // when empty, while an empty square in range gives -1.
        check(self.inSensoryRange(loc), GameActionException.CANT_SENSE_THAT);
        Robot r = world.getRobotAt(loc, airborne);
        return r == null ? -1 : r.getID();
    }

    public int getGroundRobotIDAtLocation(MapLocation loc) throws GameActionException {
        return robotIDAt(loc, false);
    }

    public int getAirRobotIDAtLocation(MapLocation loc) throws GameActionException {
        return robotIDAt(loc, true);
    }

    /**
     * Collects, in the world's list order, the robots on one layer within self's sensory range,
     * then copies out their ids once the count is known.
     */
    private int[] nearbyRobotIDs(boolean airborne) {
        List found = new ArrayList();
        List robots = world.getRobots();
        for (int i = 0; i < robots.size(); i++) {
            Robot r = (Robot) robots.get(i);
            // Self is skipped, and the layer must match exactly, so the ground and air lists never
            // share a robot.
            if (r != self && r.isAirborne() == airborne && self.inSensoryRange(r.getLocation()))
                found.add(r);
        }
        int[] ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = ((Robot) found.get(i)).getID();
        return ids;
    }

    public int[] senseNearbyGroundRobotIDs() {
        return nearbyRobotIDs(false);
    }

    public int[] senseNearbyAirRobotIDs() {
        return nearbyRobotIDs(true);
    }

    /** Only a flag carrier senses mines: the mine on the square ahead, or -1. */
    public int senseMineAheadID() throws GameActionException {
        // The check comes before the lookup, so a robot that can't sense mines gets
        // CANT_SENSE_THAT even when no mine is ahead.
        check(self.canSenseMine(), GameActionException.CANT_SENSE_THAT);
        Mine mine = world.getMineAt(ahead());
        return mine == null ? -1 : mine.getID();
    }

    /** The team of the flag this robot holds, or null. */
    public Team getFlagTeam() {
        return self.hasFlag() ? self.getFlag().getTeam() : null;
    }

    public MapLocation senseTeamFlag() {
        // The own team's flag location is given regardless of range.
        return Flag.getTeamFlag(self.getTeam()).getLocation();
    }

    /** The enemy flag's location while this robot senses it (a flag carrier always does), else null. */
    public MapLocation senseEnemyFlag() {
        // A robot of team A looks up B's flag; any other team looks up A's.
        Flag flag = Flag.getTeamFlag(self.getTeam() == Team.A ? Team.B : Team.A);
        // Null when the flag is gone for good, or when self neither holds a flag nor has the
        // flag's square in range; holding any flag is enough.
        if (flag.isGoneForever() || !(self.hasFlag() || self.inSensoryRange(flag.getLocation())))
            return null;
        return flag.getLocation();
    }

    public Object getNextMessage() {
        // Each call takes one message from what broadcast queued for self.
        return world.takeMessage(self);
    }

    public int getUnitCount(RobotType type) {
        // Counts only self's team.
        return world.getUnitCount(self.getTeam(), type);
    }

    public void incurExceptionCost() {
        // Charges EXCEPTION_BYTECODE_PENALTY, 100 bytecodes, to the runner of the current robot.
        world.getRunner(self).incurPenalty(EXCEPTION_BYTECODE_PENALTY);
    }

    // ---------------------------------------------------------------- actions

    public void yield() {
    }

    public void setDirection(Direction dir) throws GameActionException {
        checkIdle();
        // NONE and OMNI have no facing, so only the eight compass directions are accepted.
        check(dir != Direction.NONE && dir != Direction.OMNI, GameActionException.INVALID_ARGUMENT);
        // The event records the old and new directions, so it is built before self.setDirection
        // overwrites the old one.
        world.addEvent(new GameEvent.ChangeDirectionEvent(self.getID(), self.getDirection(), dir));
        self.setDirection(dir);
    }

    private void moveTo(MapLocation dest) throws GameActionException {
        checkIdle();
        check(world.isFreeLocation(dest, self.isAirborne()), GameActionException.SQUARE_OCCUPIED);
        // from is saved before the move so the event can carry both ends, and the delay is read
        // after self.moveTo, as it stands once the move has started.
        MapLocation from = self.getLocation();
        self.moveTo(dest);
        world.addEvent(new GameEvent.MoveEvent(self.getID(), from, dest, self.getRoundsUntilIdle()));
        // The world is told only after the robot's location has changed.
        world.robotMoved(self);
    }

    public void moveForward() throws GameActionException {
        moveTo(ahead());
    }

    public void moveBackward() throws GameActionException {
        // Steps to the square behind without turning, using opposite() of the facing.
        moveTo(self.getLocation().add(self.getDirection().opposite()));
    }

    private void attack(MapLocation target, boolean air) throws GameActionException {
        checkIdle();
        RobotType type = self.getRType();
        // Layer permission is checked before range, so a type that can't hit that layer gets
        // CANT_ATTACK_THAT even for a target in range.
        check(air ? type.canAttackAir() : type.canAttackGround(), GameActionException.CANT_ATTACK_THAT);
        check(self.inAttackRange(target), GameActionException.OUT_OF_RANGE);
        self.engageAction(ActionType.ATTACKING);
        // Read after engageAction, so the event carries the delay as it stands once the attack is
        // under way.
        int delay = self.getRoundsUntilIdle();
        world.addEvent(air ? (GameEvent) new GameEvent.AirAttackEvent(self.getID(), target, delay)
                           : new GameEvent.GroundAttackEvent(self.getID(), target, delay));
        // Damage lands at once on whichever robot of the chosen layer is on the target; an empty
        // square still engages ATTACKING, so a TANK firing there spends its turn and deals none of
        // its 8.0.
        Robot victim = world.getRobotAt(target, air);
        if (victim != null)
            victim.decreaseEnergonLevel(type.attackPower());
    }

    public void attackGround(MapLocation target) throws GameActionException {
        attack(target, false);
    }

    public void attackAir(MapLocation target) throws GameActionException {
        attack(target, true);
    }

    /** Only ground robots carry flags. */
    public void pickupFlag() throws GameActionException {
        checkIdle();
        // An airborne robot gets NO_FLAG_THERE, the same code as an empty square ahead.
        check(!self.isAirborne(), GameActionException.NO_FLAG_THERE);
        Flag flag = world.getLooseFlagAt(ahead());
        check(flag != null, GameActionException.NO_FLAG_THERE);
        world.pickupFlag(self, flag);
    }

    public void depositFlag() throws GameActionException {
        checkIdle();
        check(self.hasFlag(), GameActionException.NOT_HOLDING_FLAG);
        MapLocation dest = ahead();
        // The square ahead must be free on the ground layer, the layer flag carriers move on.
        check(world.isFreeLocation(dest, false), GameActionException.SQUARE_OCCUPIED);
        world.dropFlag(self, dest);
    }

    public void transferEnergon(double amount) throws GameActionException {
        checkIdle();
        // amount must be positive and at most self's energon: with 50 energon, 50 passes and 50.5
        // gives NOT_ENOUGH_ENERGON.
        check(amount > 0, GameActionException.INVALID_ARGUMENT);
        check(amount <= self.getEnergonLevel(), GameActionException.NOT_ENOUGH_ENERGON);
        // The receiver must be ahead on self's own layer, so a flyer can only pass energon to
        // another airborne robot.
        Robot target = world.getRobotAt(ahead(), self.isAirborne());
        check(target != null, GameActionException.NO_SUCH_OBJECT);
        self.decreaseEnergonLevel(amount);
        target.increaseEnergonLevel(amount, true);
    }

    /** Queues the message, as RoboVM copied it, for every other robot within broadcast range. */
    public void broadcastMessage(Object msg, int numBytes) {
        world.broadcast(self, msg);
    }

    /** Lays a mine of the given energon on the square ahead. */
    public void layMine(double amount) throws GameActionException {
        checkIdle();
        check(self.canLayMine(), GameActionException.CANT_LAY_MINE);
        MapLocation dest = ahead();
        // The map edge is checked before the amount, so an off-map square gives OFF_THE_MAP
        // whatever amount is asked.
        check(world.isOnMap(dest), GameActionException.OFF_THE_MAP);
        check(amount > 0, GameActionException.INVALID_ARGUMENT);
        check(amount <= self.getEnergonLevel(), GameActionException.NOT_ENOUGH_ENERGON);
        // Energon is taken, the action engaged and the mine placed only after every check has
        // passed.
        self.decreaseEnergonLevel(amount);
        self.engageAction(ActionType.MINE_LAYING);
        world.layMine(dest, amount);
    }

    /** Spawns a robot of the caller's team on the free square ahead, for its type's spawn cost. */
    public void spawn(RobotType type) throws GameActionException {
        checkIdle();
        MapLocation dest = ahead();
        // Freedom is checked on the new type's layer, not the spawner's.
        check(world.isFreeLocation(dest, type.isAirborne()), GameActionException.SQUARE_OCCUPIED);
        // Exactly the spawn cost is enough: a SENTRY holding 30 may spawn another SENTRY, since 30
        // >= 30.
        check(self.getEnergonLevel() >= type.spawnCost(), GameActionException.NOT_ENOUGH_ENERGON);
        self.decreaseEnergonLevel(type.spawnCost());
        self.engageAction(ActionType.SPAWNING);
        // The newborn joins the spawner's team and faces the spawner's direction.
        world.addRobot(type, dest, self.getTeam()).setDirection(self.getDirection());
    }

    // ---------------------------------------------------------------- answered inside RoboVM

    public native dalririo.player.Robot[] senseNearbyGroundRobots();

    /**
     * Native, with no Java body; these return player-side objects.
     */
    public native dalririo.player.Robot[] senseNearbyAirRobots();

    public native dalririo.player.Mine senseMineAhead() throws GameActionException;

    public native dalririo.player.Robot getGroundRobotAtLocation(MapLocation loc) throws GameActionException;

    public native dalririo.player.Robot getAirRobotAtLocation(MapLocation loc) throws GameActionException;
}
