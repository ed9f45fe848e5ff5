package robovm;

import robovm.classdef.ClassDef;

public class Instance implements VarTypes {
    public Heap myHeap;
    /**
     * Invariant: it must be heapArray[heapLocation], or 0 (for null)!
     */
    public int heapLocation;
    /**
     * Either a ClassDef or an ArrayClass, this is what it is an instance of.
     */
    public ClassDef myClass; // for both types
    /**
     * Holds standard variables (VALUE) and variables that are
     * references into this same heap (REF).  Note that
     * references for other players should NOT go in here!
     */
    public int[] instanceData;

    /**
     * There are two types of variables, Java bytecodes either talk
     * about local variables (part of StackFrame.myLocalVars) or
     * instance variables (part of below .instanceData).  Types in
     * this array describe each entry in instanceData, which can be
     * either integers  or references to other Instances.
     *
     * If the array has only one element, that is the type for all
     * indices.
     */
    public byte[] instanceDataTypes;

    /**
     * Holds native java data that I need for certain classes
     * (for which I must know about those classes outside of the
     * generic way this stuff is generally handled).
     */
    public Object nativeData;

    /**
     * The number of bytes used by my stuff.
     */
    public int numBytes;

    /**
     * Extra bytes beyond what the bare minimum VM representation needs.
     */
    public int nativeDataBytes;

    public Instance(ClassDef cd, int dataLength, byte[] dataTypes,
            Object nativeData, int nativeDataBytes) {
        myClass = cd;
        instanceData = new int[dataLength];
        instanceDataTypes = dataTypes;
        this.nativeData = nativeData;
        this.nativeDataBytes = nativeDataBytes;
        // This is an estimate: 16 bytes of overhead plus 4 per slot plus the native bytes. For
        // example, 10 slots with no native data gives 56.
        numBytes = 16 + instanceData.length*4 + nativeDataBytes;
    }

    /**
     * Copy constructor.
     */
    public Instance(Instance inst) {
        // heapLocation and myHeap are not copied, so the copy is outside any heap until it is
        // added with addInstance. nativeData refers to the same object as the original.
        myClass = inst.myClass;
        instanceData = new int[inst.instanceData.length];
        System.arraycopy(inst.instanceData,0,
                instanceData,0,instanceData.length);
        instanceDataTypes = new byte[inst.instanceDataTypes.length];
        System.arraycopy(inst.instanceDataTypes,0,
                instanceDataTypes,0,instanceDataTypes.length);
        nativeData = inst.nativeData;
        nativeDataBytes = inst.nativeDataBytes;
        numBytes = inst.numBytes;
    }

    /**
     * This only works on instances with a single type for all slots, such as arrays. Shrinking
     * truncates and growing zero-fills. The byte count changes by 4 per slot, for example 10 slots
     * down to 4 subtracts 24.
     */
    public void resizeInstanceData(int newSize) {
        if (instanceDataTypes.length>1) throw new RuntimeException(
        "should only use this on arrays");
        increaseNumBytes((newSize-instanceData.length)*4);
        int[] newArray = new int[newSize];
        int numToCopy = instanceData.length;
        if (newSize<numToCopy) numToCopy=newSize;
        System.arraycopy(instanceData,0,newArray,0,numToCopy);
        instanceData = newArray;
    }

    /**
     * This is used for garbage collection.  Use it, and only it,
     * in order to add something in the heap to the list of things
     * that are still in use.
     */
    public void markInstances(Heap h) {
        // An empty instance returns before instanceDataTypes[0] is read.
        if (instanceData.length<1) return;
        if (instanceDataTypes.length <= 1) {
            if (instanceDataTypes[0] == REF) {
                for (int i=0; i<instanceData.length; i++) {
                    h.mark(instanceData[i]);
                }
            } // else, they're just Java-ish values and that's all we're storing
        } else {
            for (int i=0; i<instanceData.length; i++) {
                if (instanceDataTypes[i] == REF) {
                    h.mark(instanceData[i]);
                }
            }
        }
    }

    /**
     * Is this instance part of the heap it is claiming it is in?
     */
    public boolean isInHeap() {
        if (myHeap==null) return false;
        if (heapLocation<=0) return false;
        if (myHeap.heapArray[heapLocation] != this) return false;
        return true;
    }
    /**
     * Increase numBytes, and also increase the heap bytes total, if
     * we're actually a part of a heap.
     */
    private void increaseNumBytes(int amount) {
        // The heap total changes only for an instance already in a heap. addInstance adds numBytes
        // when the instance is placed, so it must not be counted twice.
        if (isInHeap()) myHeap.addBytes(amount);
        numBytes += amount;
    }

    /**
     * Set the native data, if we must, and update the bytes being used
     * totals.
     */
    public void setNativeData(Object nativeDataNew, int nativeDataBytesNew) {
        increaseNumBytes(nativeDataBytesNew-nativeDataBytes);
        this.nativeData = nativeDataNew;
        this.nativeDataBytes = nativeDataBytesNew;
    }

    public static int getHashCode(int heapLoc) {
        if (heapLoc<1) throw new RuntimeException();
        // The hash code is the slot number plus 1000, for example slot 5 gives 1005. It throws for
        // null or reclaimed instances.
        return heapLoc+1000;
    }

    public int getHashCode() {
        return getHashCode(heapLocation);
    }
}
