/*
 * Plays the duel map with two robots driven by dalririo.engine.IdlePlayer and checks the rules
 * through the shared GameActionController: winning by kill or by flags, movement, attacks,
 * spawning, mines, flag carrying, broadcasts and map shrinking. Each test gets a fresh world from
 * the @Before method, with a the first robot listed, at (1,1), and b the second, at (2,1). A test
 * acts for a robot by calling idle, which runs rounds until that robot is inactive and then makes
 * it the controller's current robot. Expected failures go through fails, which unwraps the
 * GameActionException that wrap packs in a RuntimeException.
 */
package dalririo.engine;

import static org.junit.Assert.*;

import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.GameConstants;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.engine.comm.GameEvent;
import dalririo.engine.objects.Robot;

public class GameWorldTest {
    /**
     * The controller is a singleton, so setSelf chooses which robot every later control call acts
     * for.
     */
    private final GameActionController control = GameActionController.getInstance();
    private GameWorld world;
    private Robot a, b;

    @Before
    public void duel() {
        world = new GameFactory().createGame("/resources/maps/duel.map",
            "dalririo.engine.IdlePlayer", "dalririo.engine.IdlePlayer");
        a = (Robot) world.getRobots().get(0);
        b = (Robot) world.getRobots().get(1);
    }

    /**
     * Fails the test if the game ends before the robot goes idle; acting while active gives
     * ROBOT_IS_ACTIVE.
     */
    private void idle(Robot robot) {
        while (robot.isActive())
            assertTrue(world.oneRound());
        control.setSelf(robot);
    }

    /**
     * Passes only if action throws a RuntimeException whose cause is a GameActionException with
     * this code; returning normally fails.
     */
    private void fails(int code, Runnable action) {
        try {
            action.run();
            fail("expected error " + code);
        } catch (RuntimeException e) {
            assertEquals(code, ((GameActionException) e.getCause()).getErrorCode());
        }
    }

    private interface Action { void run() throws GameActionException; }

    /**
     * Runnable cannot throw checked exceptions, so the GameActionException rides inside a
     * RuntimeException for fails to unwrap.
     */
    private Runnable wrap(final Action action) {
        return new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (GameActionException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Looks only at the events of the current round.
     */
    private boolean roundHas(Class eventClass) {
        for (Iterator it = world.getRoundEvent().getEventsIterator(); it.hasNext();)
            if (eventClass.isInstance(it.next()))
                return true;
        return false;
    }

    @Test
    public void killingTheLastEnemyWins() throws Exception {
        assertEquals(1, world.getRoundEvent().getRoundNum());
        idle(a);
        control.setDirection(Direction.EAST);
        // Attacks b once per idle turn until oneRound returns false, which here means the game is
        // over.
        do {
            idle(a);
            control.attackGround(b.getLocation());
        } while (world.oneRound());
        assertFalse(world.getRobots().contains(b));
        assertTrue(roundHas(GameEvent.RemoveGameObjectEvent.class));
        assertTrue(roundHas(GameEvent.DropFlagEvent.class));
        assertEquals("game over: A wins", lastEvent().toString());
        assertFalse(world.oneRound());
    }

    @Test
    public void holdingBothFlagsWins() throws Exception {
        // a starts out carrying the team A flag.
        assertSame(Team.A, a.getFlag().getTeam());
        idle(b);
        control.setDirection(Direction.SOUTH);
        idle(b);
        // b drops its flag south, on (2,2), which then counts as occupied.
        control.depositFlag();
        assertEquals(new MapLocation(2, 2), control.senseTeamFlag());
        assertFalse(world.isFreeLocation(new MapLocation(2, 2), false));
        idle(a);
        // From (1,1) south-east is (2,2), where b's flag lies; picking it up while holding its own
        // flag wins for A.
        control.setDirection(Direction.SOUTH_EAST);
        idle(a);
        control.pickupFlag();
        assertEquals("game over: A wins", lastEvent().toString());
    }

    private Object lastEvent() {
        Object last = null;
        for (Iterator it = world.getRoundEvent().getEventsIterator(); it.hasNext();)
            last = it.next();
        return last;
    }

    @Test
    public void movingNeedsAFreeSquareAndAnIdleRobot() throws Exception {
        control.setSelf(a);
        fails(GameActionException.ROBOT_IS_ACTIVE, wrap(new Action() {
            public void run() throws GameActionException { control.moveForward(); }
        }));
        idle(b);
        control.setDirection(Direction.EAST);
        fails(GameActionException.SQUARE_OCCUPIED, wrap(new Action() {
            public void run() throws GameActionException { control.moveForward(); }  // water
        }));
        idle(a);
        control.setDirection(Direction.EAST);
        fails(GameActionException.SQUARE_OCCUPIED, wrap(new Action() {
            public void run() throws GameActionException { control.moveForward(); }  // robot b
        }));
        fails(GameActionException.INVALID_ARGUMENT, wrap(new Action() {
            public void run() throws GameActionException { control.setDirection(Direction.NONE); }
        }));
        // Facing east, moving backward lands a on (0,1), leaves it active and logs a MoveEvent.
        control.moveBackward();
        assertEquals(new MapLocation(0, 1), a.getLocation());
        assertTrue(a.isActive());
        assertTrue(roundHas(GameEvent.MoveEvent.class));
        // the flag moves with its carrier
        assertEquals(a.getLocation(), control.senseTeamFlag());
    }

    @Test
    public void attacksNeedTheRightLayerAndRange() throws Exception {
        idle(a);
        fails(GameActionException.CANT_ATTACK_THAT, wrap(new Action() {
            public void run() throws GameActionException { control.attackAir(new MapLocation(1, 0)); }
        }));
        fails(GameActionException.OUT_OF_RANGE, wrap(new Action() {
            public void run() throws GameActionException { control.attackGround(new MapLocation(1, 3)); }  // behind
        }));
        double before = b.getEnergonLevel();
        control.setDirection(Direction.EAST);
        world.oneRound();
        idle(a);
        control.attackGround(b.getLocation());
        assertEquals(before + 0.5 - RobotType.SENTRY.attackPower(), b.getEnergonLevel(), 1e-9);
    }

    @Test
    public void spawningCostsEnergonAndTheNewRobotWakes() throws Exception {
        idle(a);
        double before = a.getEnergonLevel();
        control.spawn(RobotType.SENTRY);
        // The child is appended third in the robot list and placed at (1,0).
        Robot child = (Robot) world.getRobots().get(2);
        assertEquals(new MapLocation(1, 0), child.getLocation());
        assertTrue(child.isActive());
        assertEquals(2, control.getUnitCount(RobotType.SENTRY));
        assertEquals(before - RobotType.SENTRY.spawnCost(), a.getEnergonLevel(), 1e-9);
        idle(a);
        control.setDirection(Direction.SOUTH);
        idle(a);
        // Right after paying for a sentry, a lacks the energon for a tank.
        fails(GameActionException.NOT_ENOUGH_ENERGON, wrap(new Action() {
            public void run() throws GameActionException { control.spawn(RobotType.TANK); }
        }));
    }

    @Test
    public void aMineExplodesFiveRoundsAfterARobotStepsOnIt() throws Exception {
        idle(a);
        control.setDirection(Direction.SOUTH);
        idle(a);
        control.layMine(10);                         // on (1,2), ahead
        idle(a);
        assertTrue(control.senseMineAheadID() > 0);
        double before = a.getEnergonLevel();
        control.moveForward();                       // onto the mine
        // Counts rounds until an action event appears; the mine goes off on the fifth.
        int rounds = 0;
        while (!roundHas(GameEvent.GameObjectActionEvent.class)) {
            world.oneRound();
            rounds++;
        }
        assertEquals(5, rounds);
        // a regenerates for five rounds and loses the mine's 10 energon when it explodes.
        assertEquals(before + 5 * GameConstants.ENERGON_REGEN_PER_ROUND - 10, a.getEnergonLevel(), 1e-9);
    }

    @Test
    public void minesGoAheadTheKilledStayDeadOnlyGroundRobotsCarryFlagsAndGoneObjectsAreNotSensed()
            throws Exception {
        idle(a);
        control.setDirection(Direction.SOUTH);
        idle(a);
        control.layMine(1);
        assertNotNull(world.getMineAt(new MapLocation(1, 2)));
        assertNull(world.getMineAt(a.getLocation()));
        idle(b);
        control.setDirection(Direction.SOUTH);
        idle(b);
        control.depositFlag();                       // on (2,2)
        idle(a);
        control.spawn(RobotType.FALCON);             // on (1,2), facing south
        final Robot falcon = (Robot) world.getRobots().get(2);
        idle(falcon);
        control.setDirection(Direction.EAST);
        idle(falcon);
        // The falcon faces the flag square, yet gets NO_FLAG_THERE, as only ground robots take
        // flags.
        fails(GameActionException.NO_FLAG_THERE, wrap(new Action() {
            public void run() throws GameActionException { control.pickupFlag(); }
        }));
        idle(a);
        control.setDirection(Direction.WEST);
        idle(a);
        control.moveForward();                       // to (0,1), the edge
        idle(a);
        // From (0,1) facing west the square ahead is off the map, so no mine can go there.
        fails(GameActionException.OFF_THE_MAP, wrap(new Action() {
            public void run() throws GameActionException { control.layMine(1); }
        }));
        // Draining b below zero removes it on the next round; after that b's ID can neither be
        // sensed nor sense.
        b.decreaseEnergonLevel(b.getEnergonLevel() + 0.3);
        world.oneRound();
        assertFalse(world.getRobots().contains(b));
        assertFalse(control.canRobotSenseObject(a.getID(), b.getID()));
        fails(GameActionException.NO_SUCH_OBJECT, wrap(new Action() {
            public void run() throws GameActionException { control.canRobotSenseObject(b.getID(), a.getID()); }
        }));
    }

    @Test
    public void messagesReachOnlyRobotsInBroadcastRange() throws Exception {
        idle(a);
        control.spawn(RobotType.FALCON);
        Robot falcon = (Robot) world.getRobots().get(2);
        control.setSelf(b);
        // b's broadcast reaches a and the falcon but never comes back to b itself.
        control.broadcastMessage("near", 4);
        assertEquals("near", falcon.getNextMessage());
        assertEquals("near", a.getNextMessage());
        assertNull(b.getNextMessage());
        // Puts b one square beyond SENTRY's broadcast radius from a's column, x = 1.
        b.setLocation(new MapLocation(1 + RobotType.SENTRY.broadcastRadius() + 1, 1));
        control.broadcastMessage("far", 4);
        assertNull(a.getNextMessage());
    }

    @Test
    public void afterMaxRoundsTheMapShrinksUntilTheGameEnds() {
        // Runs the game to its end with no actions, so only the shrinking map can finish it.
        boolean shrinkSeen = false;
        int rounds = 0;
        while (world.oneRound()) {
            shrinkSeen |= roundHas(GameEvent.ShrinkMapEvent.class);
            rounds++;
        }
        assertTrue(shrinkSeen);
        assertTrue(control.isMapShrinking());
        // the 5x4 map loses a square per edge every 100 rounds, the last robots with it
        assertEquals("game over: tie", lastEvent().toString());
        assertTrue(rounds > 30 + 100);
    }
}
