/*
 * Checks the shared value types: Direction's rotation, opposite and diagonal rules around the
 * compass, MapLocation arithmetic and neighbour finding, and that the constants come back as the
 * same instances after Java serialization.
 */
package dalririo.common;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class CommonTypesTest {
    @Test
    public void directionsRotateAndOppose() {
        Direction d = Direction.NORTH;
        // Eight right turns go all the way round; odd steps from NORTH are the diagonals.
        for (int i = 0; i < 8; i++) {
            assertEquals(i % 2 == 1, d.isDiagonal());
            assertSame(d, d.rotateRight().rotateLeft());
            assertSame(d, d.opposite().opposite());
            // Four right turns equal the opposite, so each turn is an eighth of the compass.
            assertSame(d.opposite(), d.rotateRight().rotateRight().rotateRight().rotateRight());
            d = d.rotateRight();
        }
        assertSame(Direction.NORTH, d);
        assertSame(Direction.NORTH_WEST, Direction.NORTH.rotateLeft());
        // NONE and OMNI stay put under rotation and opposite.
        assertSame(Direction.NONE, Direction.NONE.rotateRight());
        assertSame(Direction.OMNI, Direction.OMNI.opposite());
        assertFalse(Direction.NONE.isDiagonal());
    }

    @Test
    public void locationsAddMeasureAndFindNeighbours() {
        MapLocation loc = new MapLocation(5, 5);
        // y grows southward: NORTH lowers y by 1, SOUTH_WEST from (5,5) gives (4,6).
        assertEquals(new MapLocation(5, 4), loc.add(Direction.NORTH));
        assertEquals(new MapLocation(4, 6), loc.add(Direction.SOUTH_WEST));
        assertEquals(loc, loc.add(Direction.NONE));
        // (7,8) lies 2 across and 3 down from (5,5): 4 + 9 = 13.
        assertEquals(13, loc.distanceSquaredTo(new MapLocation(7, 8)));
        assertSame(Direction.SOUTH_EAST, loc.directionToAdjacent(new MapLocation(6, 6)));
        // Two squares away is not adjacent, so the answer is NONE, as for the same square.
        assertSame(Direction.NONE, loc.directionToAdjacent(new MapLocation(7, 5)));
        assertSame(Direction.NONE, loc.directionToAdjacent(loc));
        // randomNeighbor is random, so several draws are each checked to be adjacent.
        for (int i = 0; i < 20; i++) {
            MapLocation n = loc.randomNeighbor();
            assertNotSame(Direction.NONE, loc.directionToAdjacent(n));
        }
    }

    @Test
    public void constantsKeepTheirIdentityAcrossSerialisation() throws Exception {
        Object[] sent = { Direction.SOUTH_WEST, Team.B, RobotType.TANK, ObjectType.FLAG,
                          ActionType.WAKING, TerrainType.WATER };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(sent);
        out.close();
        Object[] got = (Object[]) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        for (int i = 0; i < sent.length; i++)
            assertSame(sent[i], got[i]);
    }
}
