/*
 * Maps a bytecode offset to a source line. Entries are sorted by descending start pc, so getLine
 * returns the line of the largest start not beyond pc: with entries (0, 10) and (5, 12), pc 7
 * gives 12 and pc 3 gives 10, and -1 comes back when no start is at or below pc.
 */
package robovm.classfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineNumberTable {
    private List lineList;

    LineNumberTable(DataInputStream input) throws IOException {
        int length = input.readUnsignedShort();

        lineList = new ArrayList(length);
        for (int i = 0; i < length; i++)
            lineList.add(new Pair(input.readUnsignedShort(), input.readUnsignedShort()));

        Collections.sort(lineList);
    }

    /**
     * @param pc in the current method (pc=0 at start)
     * @return -1 if not found, default line number
     */
    public int getLine(int pc) {
        for (int i = 0; i < lineList.size(); i++) {
            Pair p = (Pair) lineList.get(i);
            if (p.startPC <= pc)
                return p.lineNumber;
        }
        return -1;
    }

    /** sorts by descending start pc */
    private static class Pair implements Comparable {
        int startPC, lineNumber;
        Pair(int pc, int line) { startPC = pc; lineNumber = line; }
        public int compareTo(Object o) {
            Pair pair = (Pair) o;
            // On equal start pcs the higher line number sorts first.
            if (startPC == pair.startPC) {
                if (lineNumber == pair.lineNumber)
                    return 0;
                else
                    return lineNumber < pair.lineNumber ? 1 : -1;
            } else {
                return startPC < pair.startPC ? 1 : -1;
            }
        }
    }
}
