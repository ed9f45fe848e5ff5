package dalririo.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dalririo.common.ActionType;
import dalririo.common.GameConstants;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.common.TerrainType;
import dalririo.engine.comm.GameEvent;
import dalririo.engine.comm.RoundEvent;
import dalririo.engine.objects.Flag;
import dalririo.engine.objects.GameObject;
import dalririo.engine.objects.Mine;
import dalririo.engine.objects.Robot;
import dalririo.vmclass.ClockClass;
import dalririo.vmclass.GameActionControllerClass;
import dalririo.vmclass.RobotStarterClass;

import robovm.Heap;
import robovm.Instance;
import robovm.classdef.ClassDefLoader;

/**
 * The state of one match and its rules. The set-up events form round 1; each oneRound() plays
 * the next round: every robot's turn inside RoboVM, then delays, mines, the sudden-death
 * shrink, deaths, energon for the living, held broadcasts let go, and the end of the game.
 */
public class GameWorld implements GameConstants {
    /**
     * Indexed [x][y]. Width is the first dimension, so the array needs at least one column or
     * terrain[0] below fails.
     */
    private final TerrainType[][] terrain; // [x][y]
    private final int width, height, maxRounds;
    private final String mapPath;
    private final MapLocation origin;
    private final String[] teamClasses = new String[2];

    private final ClassDefLoader loader;
    private final Heap heap;

    private final List robots = new ArrayList();      // live robots, in the order they play
    private final List mines = new ArrayList();
    private final Map runners = new HashMap();        // Robot -> RobotRunner
    private final Map objects = new HashMap();        // Integer id -> live GameObject
    private final Map reported = new HashMap();       // Integer id -> last reported state
    private final Map heldMessages = new HashMap();   // broadcast Instance -> int[] {receivers yet to take it}

    /**
     * Round 1 holds the set-up events made by addRobot and placeFlag. The first oneRound plays
     * round 2.
     */
    private int currentRound = 1;
    private RoundEvent roundEvent = new RoundEvent(1);
    /**
     * Stays -1 until the map first shrinks, which is what isMapShrinking reads.
     */
    private int shrinkStartRound = -1;
    private int shrinkMargin = 0;
    private boolean gameOver = false;

    /**
     * Builds the world and RoboVM for the two team classes (dotted names); robots are placed
     * afterwards with addRobot.
     */
    public GameWorld(TerrainType[][] terrain, int maxRounds, String mapPath, MapLocation origin,
                     String teamAClass, String teamBClass) {
        this.terrain = terrain;
        this.width = terrain.length;
        this.height = terrain[0].length;
        this.maxRounds = maxRounds;
        this.mapPath = mapPath;
        this.origin = origin;
        // RoboVM looks classes up by slash-separated names, so a.b.Player becomes a/b/Player.
        teamClasses[0] = teamAClass.replace('.', '/');
        teamClasses[1] = teamBClass.replace('.', '/');
        loader = new ClassDefLoader();
        List natives = new ArrayList();
        natives.add(new GameActionControllerClass(loader));
        natives.add(new ClockClass(loader));
        natives.add(new RobotStarterClass(loader));
        List names = new ArrayList();
        names.add(teamClasses[0]);
        names.add(teamClasses[1]);
        loader.init(natives, names);
        heap = new Heap(loader);
        // The controller is one shared instance. This points it at the newest world, and oneRound
        // points it back at this one every round.
        GameActionController.getInstance().setWorld(this);
    }

    public GameEvent.MatchDataEvent getMatchDataEvent() {
        return new GameEvent.MatchDataEvent(terrain, width, height, maxRounds, mapPath);
    }

    public RoundEvent getRoundEvent() {
        return roundEvent;
    }

    public MapLocation getMapOrigin() {
        return origin;
    }

    public boolean isMapShrinking() {
        return shrinkStartRound >= 0;
    }

    void addEvent(GameEvent event) {
        roundEvent.addEvent(event);
    }

    // ---------------------------------------------------------------- the map

    public boolean isOnMap(MapLocation loc) {
        // The playable area narrows by shrinkMargin on every side: with width 20 and margin 2, x
        // runs from 2 to 17.
        return loc.x() >= shrinkMargin && loc.y() >= shrinkMargin
            && loc.x() < width - shrinkMargin && loc.y() < height - shrinkMargin;
    }

    public TerrainType getTerrainType(MapLocation loc) {
        // Gives null off the shrunken map, so callers need not check isOnMap first.
        return isOnMap(loc) ? terrain[loc.x()][loc.y()] : null;
    }

    /**
     * On the map, no robot of that layer there, and for ground robots, ground they can cross with
     * no flag lying on it.
     */
    public boolean isFreeLocation(MapLocation loc, boolean airborne) {
        if (!isOnMap(loc))
            return false;
        // Airborne robots ignore terrain and loose flags; only another airborne robot blocks them.
        if (!airborne && (!terrain[loc.x()][loc.y()].isTraversableByGround() || getLooseFlagAt(loc) != null))
            return false;
        return getRobotAt(loc, airborne) == null;
    }

    // ---------------------------------------------------------------- objects

    public GameObject getObject(int id) {
        return (GameObject) objects.get(new Integer(id));
    }

    /**
     * Returns the first match in play order, found by a linear scan of the robots.
     */
    public Robot getRobotAt(MapLocation loc, boolean airborne) {
        for (int i = 0; i < robots.size(); i++) {
            Robot r = (Robot) robots.get(i);
            if (r.isAirborne() == airborne && r.getLocation().equals(loc))
                return r;
        }
        return null;
    }

    public Mine getMineAt(MapLocation loc) {
        for (int i = 0; i < mines.size(); i++) {
            Mine m = (Mine) mines.get(i);
            if (m.getLocation().equals(loc))
                return m;
        }
        return null;
    }

    public List getRobots() {
        return robots;
    }

    RobotRunner getRunner(Robot robot) {
        return (RobotRunner) runners.get(robot);
    }

    /** The flag lying on loc, not carried and not gone forever, or null. */
    public Flag getLooseFlagAt(MapLocation loc) {
        Flag flag = Flag.getFlagAtLocation(loc);
        // A carried flag or one gone forever counts as no loose flag, even when getFlagAtLocation
        // reports it.
        if (flag == null || flag.isGoneForever() || getCarrier(flag) != null)
            return null;
        return flag;
    }

    public Robot getCarrier(Flag flag) {
        for (int i = 0; i < robots.size(); i++) {
            Robot r = (Robot) robots.get(i);
            if (r.getFlag() == flag)
                return r;
        }
        return null;
    }

    public int getUnitCount(Team team, RobotType type) {
        int count = 0;
        for (int i = 0; i < robots.size(); i++) {
            Robot r = (Robot) robots.get(i);
            if (r.getTeam() == team && r.getRType() == type)
                count++;
        }
        return count;
    }

    /** A new robot, waking, with its own RoboVM runner starting its team's class. */
    public Robot addRobot(RobotType type, MapLocation loc, Team team) {
        Robot robot = new Robot(type, loc, team);
        // Every new robot starts in the WAKING action.
        robot.engageAction(ActionType.WAKING);
        robots.add(robot);
        objects.put(new Integer(robot.getID()), robot);
        addEvent(new GameEvent.NewGameObjectEvent(robot));
        // Any team other than Team.A runs the second team class.
        runners.put(robot, new RobotRunner(robot, teamClasses[team == Team.A ? 0 : 1], heap));
        return robot;
    }

    /** Places a team's flag, or gives it to the robot that starts with it. */
    public void placeFlag(Flag flag, MapLocation loc, Robot holder) {
        // Dropped first so the flag has a location and is announced before any pickup event that
        // names it.
        flag.drop(loc);
        objects.put(new Integer(flag.getID()), flag);
        addEvent(new GameEvent.NewGameObjectEvent(flag));
        if (holder != null) {
            holder.pickupFlag(flag);
            addEvent(new GameEvent.PickupFlagEvent(holder, flag));
        }
    }

    public Mine layMine(MapLocation loc, double power) {
        // Laying on an existing mine adds the power to that mine and makes no new object or event.
        Mine mine = getMineAt(loc);
        if (mine != null) {
            mine.increasePower(power);
            return mine;
        }
        mine = new Mine(this, loc, power);
        mines.add(mine);
        objects.put(new Integer(mine.getID()), mine);
        addEvent(new GameEvent.NewGameObjectEvent(mine));
        return mine;
    }

    /** Queues a broadcast, which RoboVM holds, for every other robot within the sender's range. */
    void broadcast(Robot sender, Object msg) {
        // A one-element array so takeMessage can lower the count in place through the map. A
        // message nobody receives stays at 0 and is released at the end of the round.
        int[] queued = new int[1];
        heldMessages.put(msg, queued);
        for (int i = 0; i < robots.size(); i++) {
            Robot r = (Robot) robots.get(i);
            if (r != sender && sender.inBroadcastRange(r)) {
                r.queueMessage(msg);
                queued[0]++;
            }
        }
    }

    Object takeMessage(Robot robot) {
        Object msg = robot.getNextMessage();
        if (msg != null)
            ((int[]) heldMessages.get(msg))[0]--;
        return msg;
    }

    /** A ground robot stepping onto a mine sets it off. */
    void robotMoved(Robot robot) {
        // Airborne robots never set off mines.
        if (!robot.isAirborne()) {
            Mine mine = getMineAt(robot.getLocation());
            if (mine != null)
                mine.trigger();
        }
    }

    /** Damages every ground robot within the blast and takes the mine off the map. */
    public void explodeMine(Mine mine) {
        addEvent(new GameEvent.GameObjectActionEvent(mine, "explosion"));
        for (int i = 0; i < robots.size(); i++) {
            Robot r = (Robot) robots.get(i);
            // Ground robots of both teams within the blast take the mine's full power as damage,
            // wherever they stand inside it. Comparing squared distances needs no square roots.
            if (!r.isAirborne() && r.getLocation().distanceSquaredTo(mine.getLocation()) <= MINE_BLAST_RADIUS_SQUARED)
                r.decreaseEnergonLevel(mine.getPower());
        }
        // endOfRound walks a copy of mines, so removing the mine here does not disturb that loop.
        mines.remove(mine);
        objects.remove(new Integer(mine.getID()));
        addEvent(new GameEvent.RemoveGameObjectEvent(mine.getID()));
    }

    /** Drops the robot's flag on loc: a flag off the shrunken map is gone forever. */
    void dropFlag(Robot robot, MapLocation loc) {
        Flag flag = robot.getFlag();
        // Deposited before the drop so the robot no longer counts as the flag's carrier.
        robot.depositFlag();
        flag.drop(loc);
        addEvent(new GameEvent.DropFlagEvent(robot, flag));
        // A flag dropped outside the shrunken margin is never shown again, and isGoneForever keeps
        // it out of getLooseFlagAt.
        if (isOnMap(loc)) {
            addEvent(new GameEvent.NewGameObjectEvent(flag));
        } else {
            flag.removeForever();
            addEvent(new GameEvent.RemoveGameObjectEvent(flag.getID()));
        }
    }

    /** Picks up a loose flag; a robot that already holds the other flag wins the game for its team. */
    void pickupFlag(Robot robot, Flag flag) {
        // Read before the pickup: a robot already holding a flag now holds two.
        boolean holdsBoth = robot.hasFlag();
        robot.pickupFlag(flag);
        addEvent(new GameEvent.PickupFlagEvent(robot, flag));
        if (holdsBoth)
            endGame(robot.getTeam());
    }

    private void removeRobot(Robot robot) {
        // The flag is dropped at the robot's last square while the robot is still listed. If that
        // square is off the map, the flag is gone forever.
        if (robot.hasFlag())
            dropFlag(robot, robot.getLocation());
        robots.remove(robot);
        objects.remove(new Integer(robot.getID()));
        // reportChanges walks only live robots, so this entry would otherwise never be cleared.
        reported.remove(new Integer(robot.getID()));
        ((RobotRunner) runners.remove(robot)).dispose();
        // Draining the queue lowers each held broadcast's count, so broadcasts this robot never
        // read can still be released.
        while (takeMessage(robot) != null)
            ;
        addEvent(new GameEvent.RemoveGameObjectEvent(robot.getID()));
    }

    private void endGame(Team winner) {
        // Only the first ending counts, so a later capture or robot count cannot change the
        // winner.
        if (!gameOver) {
            gameOver = true;
            addEvent(new GameEvent.GameOverEvent(winner));
        }
    }

    // ---------------------------------------------------------------- the round

    /** Plays one round; false once the game is over. */
    public boolean oneRound() {
        if (gameOver)
            return false;
        currentRound++;
        roundEvent = new RoundEvent(currentRound);
        GameActionController control = GameActionController.getInstance();
        control.setWorld(this);
        // Works on a copy, so robots added during the round first play next round.
        Object[] playing = robots.toArray();
        // Stops as soon as a flag capture ends the game; robots after the capturer get no turn.
        for (int i = 0; i < playing.length && !gameOver; i++) {
            Robot robot = (Robot) playing[i];
            // Skips any robot removed after the copy was taken.
            if (robots.contains(robot)) {
                control.setSelf(robot);
                getRunner(robot).runRound();
            }
        }
        control.setSelf(null);
        // A game that ended mid-round skips the end-of-round rules, but the changes are still
        // reported below.
        if (!gameOver)
            endOfRound();
        reportChanges();
        return !gameOver;
    }

    private void endOfRound() {
        for (int i = 0; i < robots.size(); i++) {
            Robot r = (Robot) robots.get(i);
            r.process();
        }
        // Works on a copy, because an exploding mine is removed from mines.
        Object[] live = mines.toArray();
        for (int i = 0; i < live.length; i++)
            ((Mine) live[i]).process();
        // Sudden death begins the round after maxRounds.
        if (currentRound > maxRounds)
            shrink();
        Object[] all = robots.toArray();
        for (int i = 0; i < all.length; i++) {
            Robot r = (Robot) all[i];
            // Runs after the shrink so robots left outside the new margin die this round.
            if (r.getEnergonLevel() <= 0 || !isOnMap(r.getLocation()))
                removeRobot(r);
        }
        // Only robots that survived this round regain energon.
        for (int i = 0; i < robots.size(); i++)
            ((Robot) robots.get(i)).increaseEnergonLevel(ENERGON_REGEN_PER_ROUND, false);
        // RoboVM lets go of a broadcast once no live robot has it queued; receivers copied theirs.
        for (Iterator it = heldMessages.entrySet().iterator(); it.hasNext();) {
            Map.Entry held = (Map.Entry) it.next();
            if (((int[]) held.getValue())[0] == 0) {
                heap.releaseInstance((Instance) held.getKey());
                it.remove();
            }
        }
        for (int i = 0; i < 2; i++) {
            Flag flag = Flag.getTeamFlag(i == 0 ? Team.A : Team.B);
            // A loose flag left outside the shrunken map is lost for good. A carried flag stays
            // with its carrier.
            if (!flag.isGoneForever() && getCarrier(flag) == null && !isOnMap(flag.getLocation())) {
                flag.removeForever();
                addEvent(new GameEvent.RemoveGameObjectEvent(flag.getID()));
            }
        }
        int teamA = 0, teamB = 0;
        for (int i = 0; i < robots.size(); i++) {
            if (((Robot) robots.get(i)).getTeam() == Team.A)
                teamA++;
            else
                teamB++;
        }
        // The game also ends once the margin covers the whole map; on a 20 by 30 map, margin 10
        // leaves no square. The team with more robots wins, and equal counts give null.
        if (teamA == 0 || teamB == 0 || shrinkMargin * 2 >= Math.min(width, height))
            endGame(teamA > teamB ? Team.A : teamB > teamA ? Team.B : null);
    }

    /** Sudden death after maxRounds: one square off every edge each ROUNDS_PER_SHRINK rounds. */
    private void shrink() {
        if (shrinkStartRound < 0) {
            // The first sudden-death round only announces the shrink; its margin is still 0.
            shrinkStartRound = currentRound;
            addEvent(new GameEvent.ShrinkMapEvent());
        }
        // Integer division raises the margin by one after each full ROUNDS_PER_SHRINK rounds since
        // the start round.
        shrinkMargin = (currentRound - shrinkStartRound) / ROUNDS_PER_SHRINK;
    }

    /** Tells the viewer about every robot whose direction, energon, action or flag changed. */
    private void reportChanges() {
        for (Iterator it = robots.iterator(); it.hasNext();) {
            Robot r = (Robot) it.next();
            String state = r.getDirection() + " " + r.getEnergonLevel() + " " + r.getCurrentAction()
                + " " + r.getFlag();
            Integer id = new Integer(r.getID());
            // put returns the previous state, which is null for a robot not yet reported, so every
            // new robot gets one update. Location is not part of the string.
            if (!state.equals(reported.put(id, state)))
                addEvent(new GameEvent.UpdateGameObjectEvent(r));
        }
    }
}
