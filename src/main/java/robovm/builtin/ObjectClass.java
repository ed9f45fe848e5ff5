/*
 * Implements the native bodies of the java/lang/Object methods for the VM. The constructor
 * registers each method by descriptor with an ID constant, and performNativeMethod switches on
 * that ID. It reads the receiver from the local-variable frame and writes any result into the
 * operand slot. load must run before a CLONE or GETCLASS call, because those cases use the
 * Cloneable and Class definitions that load stores.
 */
package robovm.builtin;

import robovm.Heap;
import robovm.Instance;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;

public class ObjectClass extends ClassDef {
    /**
     * These IDs link each registered Method to its case in performNativeMethod; INIT has no case,
     * so a constructor call falls through and simply returns null.
     */
    public static final int INIT = 0;
    public static final int TOSTRING = 1;
    public static final int EQUALS = 2;
    public static final int CLONE = 3;
    public static final int HASHCODE = 4;
    public static final int GETCLASS = 5;
    private ClassDef cloneable;
    private ClassDef classClass;

    public ObjectClass(ClassDefLoader loader) {
        super(loader);
        // Descriptor strings put the parameter/return descriptor directly before the method name,
        // e.g. "()IhashCode".
        myMembers.add(new Method(this, "(Ljava/lang/Object;)Zequals", EQUALS));
        myMembers.add(new Method(this, "()Ljava/lang/Object;clone", CLONE));
        myMembers.add(new Method(this, "()V<init>", INIT));
        myMembers.add(new Method(this, "()Ljava/lang/String;toString", TOSTRING));
        myMembers.add(new Method(this, "()IhashCode", HASHCODE));
        myMembers.add(new Method(this, "()Ljava/lang/Class;getClass", GETCLASS));

        qName = "java/lang/Object";
    }

    public void load() {
        // Object is the root of the hierarchy, so it has no superclass.
        superClass = null;
        cloneable = loadClassDef("java/lang/Cloneable");
        classClass = loadClassDef("java/lang/Class");
        // The result is not kept; CLONE refers to this exception only by its name when throwing.
        loadClassDef("java/lang/CloneNotSupportedException");
    }

    public void resolve() {

    }

    /**
     * The receiver is localVars[localVarsBottom] and any argument follows it. Every result is
     * written to operands[operandsBottom]. operandType REF marks a heap reference and VALUE
     * marks an int. Returning null means the call finished natively.
     */
    public Method performNativeMethod(final int methodID,
                                      Heap heap,
                                      Method[] curMethod,
                                      int[] localVars, byte[] localVarType, int localVarsBottom,
                                      int[] operands, byte[] operandType, int operandsBottom,
                                      boolean isExceptionCatch) {
        switch (methodID) {
            case TOSTRING: {
                // Builds "name@hash" from the receiver's class and hash code, and heap.getString
                // turns it into a heap reference, hence REF.
                operands[operandsBottom] = heap.getString
                (heap.heapArray[localVars[localVarsBottom]].myClass.getNameForHuman()+"@"+
                        Instance.getHashCode(localVars[localVarsBottom]));
                operandType[operandsBottom] = REF;
            }
            break;
            case EQUALS: {
                // Identity comparison of the two heap references; for example, receiver ref 7 and
                // argument ref 7 give 1, while refs 7 and 9 give 0.
                if (localVars[localVarsBottom] == localVars[localVarsBottom + 1])
                    operands[operandsBottom] = 1;
                else
                    operands[operandsBottom] = 0;
                operandType[operandsBottom] = VALUE;
            }
            break;

            case CLONE: {
                Instance inst = heap.heapArray[localVars[localVarsBottom]];
                // A receiver whose class is not an instance of Cloneable makes this return the
                // Method from throwException instead of null.
                if (!inst.myClass.instanceIsInstanceOf(cloneable))
                    return throwException("java/lang/CloneNotSupportedException", heap,
                            curMethod, operands, operandType, operandsBottom);
                operands[operandsBottom] = heap.addInstance(new Instance(inst));
                operandType[operandsBottom] = REF;
            }
            break;
            case HASHCODE: {
                operands[operandsBottom] = Instance.getHashCode(localVars[localVarsBottom]);
                operandType[operandsBottom] = VALUE;
            }
            break;
            case GETCLASS: {
                // A new Class instance is created on every call, with its nativeData pointing at
                // the receiver's ClassDef.
                Instance theClass = classClass.createInstance();
                Instance inst = heap.heapArray[localVars[localVarsBottom]];
                theClass.nativeData = inst.myClass;

                operands[operandsBottom] = heap.addInstance(theClass);
                operandType[operandsBottom] = REF;
            }
            break;
        }
        // null tells the caller the call completed natively; only the failing CLONE path returns
        // something else.
        return null;
    }

}
