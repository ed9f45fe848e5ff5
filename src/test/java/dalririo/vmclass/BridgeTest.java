package dalririo.vmclass;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import dalririo.common.MapLocation;
import dalririo.common.Team;
import dalririo.engine.GameFactory;
import dalririo.engine.GameWorld;
import dalririo.engine.objects.Flag;

/**
 * Runs whole games in a GameWorld built by GameFactory from player class names, calling oneRound()
 * until it returns false or a round cap is reached. The first test plays each sample team against
 * the next one in the list. The second removes team B's flag first and checks that games still go
 * on. The third runs BridgeProbe on both sides and checks its captured standard output.
 */
public class BridgeTest {
    @Test
    public void everySampleTeamPlaysAMatchToItsEnd() {
        String[] teams = { "altevan", "testplayers.defense", "testplayers.flagplayer",
                           "testplayers.megatron", "testplayers.miner", "testplayers.stupidplayer",
                           "testplayers.taketwo", "testplayers.team65535", "testplayers.timeupplayer" };
        // (i + 1) % length pairs the last team with the first, so each team plays once as A and
        // once as B.
        for (int i = 0; i < teams.length; i++) {
            GameWorld world = new GameFactory().createGame("/resources/maps/example1.map",
                teams[i] + ".RobotPlayer", teams[(i + 1) % teams.length] + ".RobotPlayer");
            // rounds counts the calls to oneRound, including the final call that returns false; if
            // the calls return true, true, false, rounds is 3 and the last round event must be
            // numbered 4.
            int rounds = 1;
            while (world.oneRound())
                rounds++;
            assertEquals(rounds + 1, world.getRoundEvent().getRoundNum());
            assertTrue(teams[i], world.getRoundEvent().isGameOver());
        }
    }

    /**
     * Removes team B's flag by looking it up through Flag.getTeamFlag after the game is created.
     */
    private static GameWorld gameWithoutEnemyFlag(String team) {
        GameWorld world = new GameFactory().createGame("/resources/maps/example1.map",
            team + ".RobotPlayer", "dalririo.engine.IdlePlayer");
        Flag.getTeamFlag(Team.B).removeForever();
        return world;
    }

    @Test
    public void teamsPlayOnWhileTheEnemyFlagCantBeSensed() {
        // altevan's carrier of its own flag waits instead of failing in its own code
        PrintStream oldErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Standard error is captured so the test can check that no NullPointerException was
        // printed during the 100 rounds.
        System.setErr(new PrintStream(err, true));
        try {
            GameWorld world = gameWithoutEnemyFlag("altevan");
            // All 100 rounds run whatever oneRound returns.
            for (int i = 0; i < 100; i++)
                world.oneRound();
        } finally {
            System.setErr(oldErr);
        }
        assertFalse(err.toString(), err.toString().contains("NullPointerException"));
        // sentries that don't know where the enemy flag is go looking, and find the enemy
        String[] seekers = { "testplayers.taketwo", "testplayers.team65535" };
        for (int i = 0; i < seekers.length; i++) {
            GameWorld world = gameWithoutEnemyFlag(seekers[i]);
            // Plays at most 400 rounds and stops early when oneRound returns false; the game must
            // be over by then.
            for (int round = 0; round < 400 && world.oneRound(); round++)
                ;
            assertTrue(seekers[i], world.getRoundEvent().isGameOver());
        }
    }

    @Test
    public void playersSeeShiftedLocationsCatchErrorsAndReadMessages() {
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        // world is declared outside the try block so the robots and map origin can be read after
        // output is restored.
        GameWorld world;
        try {
            world = new GameFactory().createGame("/resources/maps/duel.map",
                "dalririo.vmclass.BridgeProbe", "dalririo.vmclass.BridgeProbe");
            for (int i = 0; i < 15; i++)
                world.oneRound();
        } finally {
            System.setOut(oldOut);
        }
        String printed = out.toString();
        // The assertions expect each printed line to start with its robot in brackets, the first
        // robot in getRobots() being team A's and the second team B's.
        String robotA = "[" + world.getRobots().get(0) + "] ", robotB = "[" + world.getRobots().get(1) + "] ";
        MapLocation origin = world.getMapOrigin();
        // Players see locations shifted by the map origin: team A at cell (1,1) and team B at
        // (2,1), each with its flag on its own cell.
        String a = new MapLocation(origin.x() + 1, origin.y() + 1).toString();
        String b = new MapLocation(origin.x() + 2, origin.y() + 1).toString();
        assertTrue(printed, printed.contains(robotA + "at " + a + " flag " + a + " team A\n"));
        assertTrue(printed, printed.contains(robotB + "at " + b + " flag " + b + " team B\n"));
        // a GameActionException is thrown into the player's code and caught there
        assertTrue(printed, printed.contains(robotA + "caught 30\n"));
        // a null argument becomes a NullPointerException inside the VM
        assertTrue(printed, printed.contains(robotB + "null spawn\n"));
        // sensed robots come back with shifted locations
        assertTrue(printed, printed.contains(robotA + "senses 1 at " + b + "\n"));
        // an action ends the robot's round
        assertTrue(printed, printed.contains(robotA + "rounds used 1\n"));
        // the message is copied to the other robot, location and all
        assertTrue(printed, printed.contains(robotB + "got 42 " + a + "\n"));
    }
}
