package dalririo.common;

import java.io.Serializable;

/** A square of the map; y grows southward. */
public class MapLocation implements Serializable {
    private final int x;
    private final int y;

    public MapLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    /** The square one step away in dir (this square for NONE and OMNI). */
    public MapLocation add(Direction dir) {
        return new MapLocation(x + dir.dx, y + dir.dy);
    }

    public int distanceSquaredTo(MapLocation loc) {
        int dx = loc.x - x;
        int dy = loc.y - y;
        return dx * dx + dy * dy;
    }

    /** The direction of an adjacent square, or NONE when loc is this square or not adjacent. */
    public Direction directionToAdjacent(MapLocation loc) {
        int dx = loc.x - x;
        int dy = loc.y - y;
        // Far squares return here because forStep gives null for any step outside -1..1.
        if (dx < -1 || dx > 1 || dy < -1 || dy > 1)
            return Direction.NONE;
        return Direction.forStep(dx, dy);
    }

    /** One of the eight squares around this one, chosen at random. */
    public MapLocation randomNeighbor() {
        Direction dir = Direction.NORTH;
        // Zero to seven right turns from NORTH pick each of the eight directions with chance 1/8,
        // never NONE, so the result is never this square.
        for (int turns = (int) (Math.random() * 8); turns > 0; turns--)
            dir = dir.rotateRight();
        return add(dir);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MapLocation))
            return false;
        MapLocation loc = (MapLocation) obj;
        return loc.x == x && loc.y == y;
    }

    public int hashCode() {
        // Equal x and y give equal hashes, as equals requires; overflow only wraps.
        return x * 7919 + y;
    }

    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
