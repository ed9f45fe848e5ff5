package dalririo.gui;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import dalririo.audio.RCAudioSystem;
import dalririo.common.Direction;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.common.TerrainType;
import dalririo.engine.comm.GameEvent;
import dalririo.engine.comm.LocalGameServer;
import dalririo.engine.comm.RoundEvent;
import dalririo.engine.objects.Flag;
import dalririo.engine.objects.Mine;
import dalririo.engine.objects.Robot;
import dalririo.gui.graphics.Sprite;
import dalririo.gui.model.ArtLoader;
import dalririo.gui.model.GameModel;
import dalririo.gui.model.Match;

/**
 * Checks the viewer's models with audio disabled and the art loaded once for all tests. The first
 * test fetches a real match from a local server and steps through it with MatchRunner's renderer
 * at 2.5 rounds a frame. The second builds a GameModel by hand from four RoundEvents and checks
 * where sprites appear at whole and fractional round times. The helper methods scan a rendered
 * list for Sprites at exact pixel positions.
 */
public class ViewerTest {
    private static ArtLoader art;

    @BeforeClass
    public static void setUp() {
        // The property is set before RCAudioSystem.startup, which runs next.
        System.setProperty("dalririo.disableAudio", "true");
        RCAudioSystem.startup();
        art = new ArtLoader().load();
    }

    @Test
    public void aMatchFromALocalServerRendersToItsLastRound() throws Exception {
        // Asks the system for a free port and releases it, then passes it to the server through
        // the property.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        System.setProperty("dalririo.serverPort", String.valueOf(port));
        LocalGameServer server = new LocalGameServer();
        server.start();
        // Unlike GameServerTest, this wait has no limit.
        while (!"Listening on port".equals(server.getStatus()))
            Thread.sleep(20);
        Match match = new Match("localhost", port, "duel.map", "dalririo.engine.IdlePlayer", "dalririo.engine.IdlePlayer");
        // run() is called on this thread, and the next assertion expects the last round to be
        // available once it returns.
        match.run();
        GameModel model = match.getGameModel();
        MatchRunner.RoundRenderer renderer = new MatchRunner.RoundRenderer(model, art);
        model.setRenderer(renderer);
        assertTrue(renderer.isLastRoundAvailable());
        // The expected frame count matches frames at 0, 2.5, 5 and so on, clamped to the last
        // round: if last is 7, the frames are 0, 2.5, 5 and 7, which is four, or ceil(7 / 2.5) +
        // 1.
        MatchRunner.SmoothRoundModel playing = new MatchRunner.SmoothRoundModel(renderer, 0, 2.5f);
        float round = 0, last = renderer.maxRoundAvailable();
        int frames = 0;
        while (round < last) {
            round = playing.nextRoundToDraw();
            // Every frame, including fractional rounds, must draw something.
            assertFalse(renderer.renderRound(round).isEmpty());
            frames++;
        }
        assertEquals(last, round, 0f);
        assertEquals((int) Math.ceil(last / 2.5f) + 1, frames);
        // playing waits at the last round there is
        assertEquals(last, playing.nextRoundToDraw(), 0f);
    }

    /**
     * Returns the first Sprite whose position equals x and y exactly and whose face is not null;
     * sprites with a null face are skipped.
     */
    private static Sprite spriteAt(List graphics, float x, float y) {
        for (int i = 0; i < graphics.size(); i++) {
            Object g = graphics.get(i);
            if (g instanceof Sprite && ((Sprite) g).getX() == x && ((Sprite) g).getY() == y
                && ((Sprite) g).getFace() != null)
                return (Sprite) g;
        }
        return null;
    }

    @Test
    public void flagsFollowCarriersAndWrecksAndExplosionsStay() {
        // A 6 by 6 grid of LAND, filled row by row: i / 6 is the row and i % 6 the column.
        TerrainType[][] terrain = new TerrainType[6][6];
        for (int i = 0; i < 36; i++)
            terrain[i / 6][i % 6] = TerrainType.LAND;
        GameModel model = new GameModel(new GameEvent.MatchDataEvent(terrain, 6, 6, 100, null));
        Robot robot = new Robot(RobotType.SENTRY, new MapLocation(1, 1), Team.A);
        Flag flag = new Flag(Team.A);
        flag.setLocation(new MapLocation(1, 1));
        Mine mine = new Mine(null, new MapLocation(4, 4), 5);

        RoundEvent r1 = new RoundEvent(1);
        r1.addEvent(new GameEvent.NewGameObjectEvent(robot));
        r1.addEvent(new GameEvent.NewGameObjectEvent(flag));
        // In round 1 the robot picks up the flag while standing on the flag's cell (1,1).
        r1.addEvent(new GameEvent.PickupFlagEvent(robot, flag));
        r1.addEvent(new GameEvent.NewGameObjectEvent(mine));
        model.processRound(r1);
        // The robot faces east before its one-cell move east from (1,1) to (2,1).
        robot.setDirection(Direction.EAST);
        RoundEvent r2 = new RoundEvent(2);
        r2.addEvent(new GameEvent.MoveEvent(robot.getID(), new MapLocation(1, 1), new MapLocation(2, 1), 2));
        model.processRound(r2);
        RoundEvent r3 = new RoundEvent(3);
        // The flag's location is changed to (3,3) before the drop event, and the flag is added
        // again in the same round.
        flag.setLocation(new MapLocation(3, 3));
        r3.addEvent(new GameEvent.DropFlagEvent(robot, flag));
        r3.addEvent(new GameEvent.NewGameObjectEvent(flag));
        r3.addEvent(new GameEvent.GameObjectActionEvent(mine, "explosion"));
        r3.addEvent(new GameEvent.RemoveGameObjectEvent(mine.getID()));
        model.processRound(r3);
        RoundEvent r4 = new RoundEvent(4);
        r4.addEvent(new GameEvent.RemoveGameObjectEvent(robot.getID()));
        model.processRound(r4);

        // the flag rides along while its carrier slides from (1,1) to (2,1)
        assertNotNull(spriteAt(model.renderRound(2.5f, art), 32 * 1.25f + 16, 48));
        // Sprite centres lie at 32 pixels per cell plus 16, so (3,3) is drawn at (112,112), (4,4)
        // at (144,144) and (2,1) at (80,48); the check just above expects the carried flag at x
        // 56, a quarter of the way from cell 1 to cell 2, at round 2.5.
        List afterDrop = model.renderRound(3, art);
        assertNotNull(spriteAt(afterDrop, 112, 112));
        // the mine is gone and its explosion shows where it was
        assertEquals(0, countScaled(model.renderRound(2, art), 144, 144));
        // At round 3.5, after the mine has been removed in round 3, exactly one reduced-scale
        // sprite (the explosion) lies on the mine's cell; at round 2 there is none.
        assertEquals(1, countScaled(model.renderRound(3.5f, art), 144, 144));
        assertEquals(2, countAt(model.renderRound(2, art), 144, 144));  // terrain and mine
        // the robot's wreckage stays after its removal
        assertNotNull(spriteAt(model.renderRound(4, art), 80, 48));
    }

    /**
     * Counts every Sprite at exactly x and y, whatever its face or scale.
     */
    private static int countAt(List graphics, float x, float y) {
        int n = 0;
        for (int i = 0; i < graphics.size(); i++) {
            Object g = graphics.get(i);
            if (g instanceof Sprite && ((Sprite) g).getX() == x && ((Sprite) g).getY() == y)
                n++;
        }
        return n;
    }

    /** Sprites drawn smaller than full size there: the explosion grows from 40 percent. */
    private static int countScaled(List graphics, float x, float y) {
        int n = 0;
        for (int i = 0; i < graphics.size(); i++) {
            Object g = graphics.get(i);
            // Position is compared with exact float equality, as in the other helpers.
            if (g instanceof Sprite && ((Sprite) g).getX() == x && ((Sprite) g).getY() == y
                && ((Sprite) g).getScale() < 1f)
                n++;
        }
        return n;
    }
}
