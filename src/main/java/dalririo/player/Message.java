package dalririo.player;

import dalririo.common.MapLocation;

/** What robots broadcast to each other; any of the arrays may be null. */
public class Message {
    public int[] ints;
    public String[] strings;
    public MapLocation[] locations;

    /** The size charged for a broadcast: 4 bytes an int, 2 a character, 8 a location. */
    public int getNumBytes() {
        // Null entries in strings add nothing. For example, two ints, "hi" and one location cost 8
        // + 4 + 8 = 20 bytes.
        int bytes = 0;
        if (ints != null)
            bytes += 4 * ints.length;
        if (strings != null)
            for (int i = 0; i < strings.length; i++)
                if (strings[i] != null)
                    bytes += 2 * strings[i].length();
        if (locations != null)
            bytes += 8 * locations.length;
        return bytes;
    }
}
