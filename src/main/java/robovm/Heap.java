package robovm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import robovm.builtin.ArrayClass;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.util.Utilities;

/**
 * Slot 0 of heapArray is never handed out, so a reference of 0 means null. Live references are
 * always at least 1.
 */
public class Heap {
    public static final int INITIAL_BYTE_CEILING = 1 << 21;
    public static final float BYTE_CEILING_GROW_FACTOR = 2.0f;
    public static final int INITIAL_NUM_INSTANCES = 1 << 12;
    public static final float NUM_INSTANCES_GROW_FACTOR = 2.0f;

    /**
     * The place where we keep all the instances.
     */
    public Instance[] heapArray;
    /**
     * This is used differently, depending on the context.
     *  When garbage collecting, values are 1 (marked) or 0 (not marked).
     *  In the middle of garbage collecting or finding where to put new
     *  instances, it holds links to the next free heap spot.
     */
    public int[] heapArrayInts;

    /**
     * Head of the list of free heap spots, or -1 if there are none.
     */
    public int nextFreeSpot;
    /**
     * Estimated number of bytes used by the instances in this heap;
     * recomputed on each garbage collection.
     */
    public int totalBytes = 0;
    /**
     * If totalBytes is about to be > this, clean-up happens.
     */
    public int maxTotalBytes = INITIAL_BYTE_CEILING;

    public ClassDefLoader defLoader;

    /**
     * Interned strings, in a hashmap from (String) names to (Instance)
     * values.  The heap locations of those instances are also kept in
     * an array of ints, so they can be marked during garbage collection.
     */
    private HashMap internedStrings = new HashMap();
    private int numInterned = 0;
    private int[] internedStringNums = new int[100];

    private ClassDef stringClass;
    private ArrayClass charArrayClass;

    private Set instancesInUse = new HashSet();

    public Heap(ClassDefLoader cdl) {
        defLoader = cdl;
        stringClass = defLoader.getClassDef("java/lang/String");
        charArrayClass = (ArrayClass) defLoader.getClassDef("[C");
        heapArray = new Instance[INITIAL_NUM_INSTANCES];
        heapArrayInts = new int[INITIAL_NUM_INSTANCES];
        // The free list starts at slot 1 and links each slot to the next, for example 1 to 2 to 3.
        // The last slot holds -1 to end the list.
        for (int i=1; i<heapArrayInts.length-1; i++) {
            heapArrayInts[i] = i+1;
        }
        heapArrayInts[heapArrayInts.length-1] = -1;
        nextFreeSpot = 1;
        cdl.heapIsReady(this);
    }

    /**
     * A collection runs when there is no free slot left or the byte estimate has reached its
     * ceiling. If every slot is still live after collecting, the array grows, so nextFreeSpot is
     * valid again before it is read.
     */
    public int addInstance(Instance inst) {
        if (nextFreeSpot == -1 ||
                totalBytes >= maxTotalBytes) {
            if (RoboVM.DEBUG_PRINT) {
                if (nextFreeSpot == -1) {
                    System.err.println("Hit end of heap");
                } else {
                    System.err.println("estimated total bytes "+totalBytes+
                            " >= "+maxTotalBytes);
                }
            }
            garbageCollect();
        }
        int spot = nextFreeSpot;
        nextFreeSpot = heapArrayInts[spot];
        heapArray[spot] = inst;
        // Setting this to 0 marks the slot as occupied and unmarked, which is what the sweep
        // expects.
        heapArrayInts[spot] = 0;
        inst.heapLocation = spot;
        inst.myHeap = this;
        totalBytes += inst.numBytes;
        if (spot<=0) throw new RuntimeException("SPOT: "+spot);
        return spot;
    }

    public void holdInstance(Instance inst) {
        instancesInUse.add(inst);
    }

    public void releaseInstance(Instance inst) {
        instancesInUse.remove(inst);
    }

    private int stringValue = -1;
    private int stringCount = -1;
    private int stringOffset = -1;

    public int getString(String str) {
        if (stringValue<0) stringValue = stringClass.getFieldNum("[Cvalue");
        if (stringCount<0) stringCount = stringClass.getFieldNum("Icount");
        char[] cc = str.toCharArray();
        Instance array = charArrayClass.createInstance(cc.length);
        Instance inst = stringClass.createInstance();
        for (int i=0; i<cc.length; i++) array.instanceData[i] = cc[i];
        int ref = addInstance(inst);
        // The string is already in the heap, but nothing references it yet. Holding it keeps it
        // alive if the next addInstance triggers a collection.
        holdInstance(inst);
        inst.instanceData[stringValue] = addInstance(array);
        releaseInstance(inst);
        inst.instanceData[stringCount] = cc.length;
        return ref;
    }

    public int getInternedString(Instance inst) {
        if (inst.myClass != stringClass) {
            throw new RuntimeException(inst.myClass.getNameForHuman());
        }
        return getInternedString(getNativeString(inst));
    }

    public int getInternedString(String str) {
        Instance found = (Instance) internedStrings.get(str);
        if (found!=null) {
            if (found.heapLocation<=0) throw new RuntimeException();
            return found.heapLocation;
        }
        int ref = getString(str);
        internedStrings.put(str, heapArray[ref]);
        internedStringNums = Utilities.ensureCapacity(internedStringNums, numInterned);
        internedStringNums[numInterned++] = ref;
        if (ref<=0) throw new RuntimeException();
        return ref;
    }

    public String getNativeString(Instance inst) {
        if (stringValue<0) stringValue = stringClass.getFieldNum("[Cvalue");
        if (stringCount<0) stringCount = stringClass.getFieldNum("Icount");
        if (stringOffset<0) stringOffset = stringClass.getFieldNum("Ioffset");
        int ref = inst.instanceData[stringValue];
        // A String whose value array is null reads as "".
        if (ref<=0) return "";
        Instance value = heapArray[ref];
        int[] valueArray = value.instanceData;
        int count = inst.instanceData[stringCount];
        int offset = inst.instanceData[stringOffset];
        char[] cc = new char[count];
        for (int i=0; i<count; i++) cc[i] = (char) valueArray[offset+i];
        return new String(cc);
    }

    /**
     * Order matters. First mark everything held, interned or reachable from the runners. Then
     * sweep from the top down so the rebuilt free list runs in ascending order, with nextFreeSpot
     * at the lowest free slot. Interned strings are always marked, so they are never reclaimed.
     */
    public void garbageCollect() {
        Iterator inUse = instancesInUse.iterator();
        //mark instances
        while (inUse.hasNext()) {
            Instance inst = (Instance) inUse.next();
            if (inst.heapLocation<=0) throw new RuntimeException();
            mark(inst.heapLocation);
        }
        if (RoboVM.DEBUG_PRINT) {
            System.err.println("Garbage collecting");
        }
        markInternedStrings();
        BytecodeRunner.gcNotify();
        BytecodeRunner.allRunnersMarkInstances(this);

        //totally recompute the number of bytes we're using
        totalBytes = 0;
        nextFreeSpot = -1;
        int numInstances = 0;
        //sweep through the heap array
        for (int i=heapArray.length-1; i >= 1; i--) {
            if (heapArray[i] == null || heapArrayInts[i] == 0) {
                // cell was not marked, or was empty cell
                if (heapArray[i] != null) {
                    // An instance that has been reclaimed gets heapLocation -1, so isInHeap
                    // returns false and getHashCode and the interned-string lookup throw.
                    heapArray[i].heapLocation = -1;
                }
                heapArray[i] = null;
                heapArrayInts[i] = nextFreeSpot;
                nextFreeSpot = i;
            } else {
                heapArrayInts[i] = 0;
                totalBytes += heapArray[i].numBytes;
                numInstances++;
            }
        }
        // The slot array doubles when more than 95% of slots are live. For example, 4096 slots
        // with more than 3891 live become 8192.
        if ((float) numInstances / heapArray.length > 0.95) {
            int oldLength = heapArray.length;
            int newLength = (int)(oldLength*NUM_INSTANCES_GROW_FACTOR);
            if (RoboVM.DEBUG_PRINT) {
                System.err.println(numInstances+" heap slots out of "+heapArray.length+" used");
                System.err.println("heap array growing: "+oldLength+" to "+newLength);
            }
            Instance[] newHeapArray = new Instance[newLength];
            System.arraycopy(heapArray, 0, newHeapArray, 0, oldLength);
            heapArray = newHeapArray;        
            int[] newHeapArrayInts = new int[newLength];
            System.arraycopy(heapArrayInts, 0, newHeapArrayInts, 0, oldLength);
            heapArrayInts = newHeapArrayInts;
            // do another heap-linking pass -- it's more elegant that
            // including linking in the garbage collection pass.
            // Elegance is more important that speed here, since this
            // should be a very rare event.
            int tempNextFreeSpot = -1;
            // The new slots are chained in ascending order, ending in -1.
            for (int i=heapArray.length-1; i >= oldLength; i--) {
                heapArrayInts[i] = tempNextFreeSpot;
                tempNextFreeSpot = i;
            }
            // This finds the highest free old slot, which is the tail of the ascending free list,
            // and links it to the new slots. If no old slot is free, the new slots become the
            // whole list.
            for (int i = oldLength-1; i >= 0; i--) {
                if (i==0) {
                    nextFreeSpot = tempNextFreeSpot;
                    break;
                } else {
                    if (heapArray[i] == null) {
                        if (heapArrayInts[i] != -1) System.err.println("AAGH!");
                        heapArrayInts[i] = tempNextFreeSpot;
                        break;
                    }
                }
            }
        }
        // The byte ceiling doubles when live bytes pass 95% of it. For example, the initial
        // 2097152 becomes 4194304 once more than 1992294 bytes are live.
        if ((float) totalBytes / maxTotalBytes > 0.95) {
            maxTotalBytes = (int)(maxTotalBytes*BYTE_CEILING_GROW_FACTOR);
            if (RoboVM.DEBUG_PRINT) {
                System.err.println("new max total bytes is "+maxTotalBytes);
            }
        }
    }

    /**
     * Marking is recursive, so the stack depth grows with the length of a reference chain. Values
     * other than 0 and 1 mean the free-list links were not cleared.
     */
    public void mark(int ref) {
        if (ref<=0) return;
        if (heapArrayInts[ref] != 0 && heapArrayInts[ref] != 1)
            System.out.println("ERROR!");
        if (heapArrayInts[ref] == 1) return; // already marked
        heapArrayInts[ref] = 1; // marked
        heapArray[ref].markInstances(this);
    }


    void markInternedStrings() {
        for (int i=0; i<numInterned; i++) mark(internedStringNums[i]);
    }

    public void addBytes(int numBytes) { totalBytes+=numBytes; }
}
