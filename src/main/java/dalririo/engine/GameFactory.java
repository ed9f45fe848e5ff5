/*
 * Reads a text map resource line by line into rows, turns each character into terrain while
 * recording the two start squares, then builds a GameWorld around them. The global id counter and
 * the flags are reset before any object is made, and each team then gets one sentry on its start
 * square with its flag placed there with it. A malformed map throws IllegalArgumentException
 * instead of returning a world.
 */
package dalririo.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.common.TerrainType;
import dalririo.engine.objects.Flag;
import dalririo.engine.objects.GameObject;
import dalririo.engine.objects.Robot;

/**
 * Builds a match from a map resource. A map is text: "maxRounds N", then one line of squares per
 * row, '.' for land, '~' for water, 'A' and 'B' for the land where each team's first sentry
 * starts, holding its own flag. Lines starting with '#' are comments.
 */
public class GameFactory {
    private static final Random random = new Random();

    public GameWorld createGame(String mapResourcePath, String teamAClass, String teamBClass) {
        // Resolved relative to this class, so a path without a leading slash is looked up under
        // dalririo/engine.
        InputStream in = GameFactory.class.getResourceAsStream(mapResourcePath);
        if (in == null)
            throw new IllegalArgumentException("No such map: " + mapResourcePath);
        int maxRounds = 0;
        List rows = new ArrayList();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                // The maxRounds test comes before the comment test; with no such line maxRounds
                // stays 0, and a later one overrides an earlier one.
                if (line.startsWith("maxRounds"))
                    maxRounds = Integer.parseInt(line.substring("maxRounds".length()).trim());
                else if (line.length() > 0 && !line.startsWith("#"))
                    rows.add(line);
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read map " + mapResourcePath + ": " + e);
        }
        // Width comes from the first kept row, and every other row must match it.
        int width = ((String) rows.get(0)).length();
        // Indexed [x][y], column first, so terrain[3][0] is the fourth square of the top row.
        TerrainType[][] terrain = new TerrainType[width][rows.size()];
        MapLocation[] starts = new MapLocation[2];
        for (int y = 0; y < rows.size(); y++) {
            String row = (String) rows.get(y);
            if (row.length() != width)
                throw new IllegalArgumentException("Map " + mapResourcePath + ": row " + y + " isn't " + width + " squares wide");
            for (int x = 0; x < width; x++) {
                char c = row.charAt(x);
                if (c == 'A' || c == 'B') {
                    // c - 'A' maps 'A' to 0 and 'B' to 1, the same index the team loop uses; a
                    // start square becomes land, and a second 'A' replaces the first.
                    starts[c - 'A'] = new MapLocation(x, y);
                    c = '.';
                }
                terrain[x][y] = TerrainType.forMapSymbol(c);
                if (terrain[x][y] == null)
                    throw new IllegalArgumentException("Map " + mapResourcePath + ": unknown square '" + c + "'");
            }
        }
        if (starts[0] == null || starts[1] == null)
            throw new IllegalArgumentException("Map " + mapResourcePath + " needs a start for A and for B");

        // a new game: object ids, sensor maps and the flags start afresh
        GameObject.reset();
        Flag.reset();
        // Random in 0 to 999 on each axis; the VM side shifts locations by this origin.
        MapLocation origin = new MapLocation(random.nextInt(1000), random.nextInt(1000));
        GameWorld world = new GameWorld(terrain, maxRounds, mapResourcePath, origin, teamAClass, teamBClass);
        for (int i = 0; i < 2; i++) {
            Team team = i == 0 ? Team.A : Team.B;
            // Team A's sentry and flag are created before B's.
            Robot first = world.addRobot(RobotType.SENTRY, starts[i], team);
            world.placeFlag(Flag.getTeamFlag(team), starts[i], first);
        }
        return world;
    }
}
