package dalririo.gui.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Checks three time maps that answer what was present at a given time. Intervals include their
 * start and exclude their end. Removing an object for a span leaves it present before and after
 * that span.
 */
public class TimeMapTest {
    @Test
    public void setIntervalsAreHalfOpenAndIndependent() {
        SetTimeMap map = new SetTimeMap();
        map.add("A", 2, 3);          // [2,5)
        map.add("B", 4);             // [4,inf)
        map.remove("B", 7, 1);       // gone at 7 only
        // Time 1 is before anything was added, so the result is an empty set, not null.
        assertEquals(new HashSet(), map.getObjectsAtTime(1));
        assertEquals(new HashSet(Arrays.asList(new String[] {"A"})), map.getObjectsAtTime(2));
        assertEquals(new HashSet(Arrays.asList(new String[] {"A", "B"})), map.getObjectsAtTime(4));
        assertEquals(new HashSet(Arrays.asList(new String[] {"B"})), map.getObjectsAtTime(5));
        assertEquals(new HashSet(), map.getObjectsAtTime(7));
        assertEquals(new HashSet(Arrays.asList(new String[] {"B"})), map.getObjectsAtTime(8));
        // A negative time gives null rather than an empty set.
        assertNull(map.getObjectsAtTime(-1));
    }

    @Test
    public void sortedSetKeepsOrderAndObjectMapReplaces() {
        SortedSetTimeMap sorted = new SortedSetTimeMap();
        sorted.add("FOO", 0);
        sorted.add("CCC", 3);
        sorted.add("AAA", 2);
        // At time 9 all three objects are present, and they come back in natural order rather than
        // in the order they were added.
        assertEquals(Arrays.asList(new String[] {"AAA", "CCC", "FOO"}),
                     Arrays.asList(sorted.getObjectsAtTime(9).toArray()));
        // At time 2 CCC, added at 3, is not present yet.
        assertEquals(Arrays.asList(new String[] {"AAA", "FOO"}),
                     Arrays.asList(sorted.getObjectsAtTime(2).toArray()));

        // "start" holds for all time; put(5, 2, "mid") covers only [5,7) and put(10, "end") covers
        // everything from 10 on, so at 7 the starting value shows through again.
        ObjectTimeMap objects = new ObjectTimeMap("start");
        objects.put(5, 2, "mid");
        objects.put(10, "end");
        assertEquals("start", objects.get(4));
        assertEquals("mid", objects.get(6));
        assertEquals("start", objects.get(7));
        assertEquals("end", objects.get(100));
    }
}
