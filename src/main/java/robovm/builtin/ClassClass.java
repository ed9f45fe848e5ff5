/*
 * Models java.lang.Class for the interpreter. The constructor registers six native methods, each
 * tagged with an integer ID, and performNativeMethod dispatches on that ID when the program calls
 * one. A Class object on the heap is an Instance whose native data is either a host Class, built
 * by getPrimitiveClass, or a ClassDef, built by forName, and getName and toString branch on which
 * of the two they find. Arguments are read from the caller's local variable slots, and each result
 * is written to the bottom operand slot with its type tag.
 */
package robovm.builtin;

import robovm.BytecodeRunner;
import robovm.Heap;
import robovm.Instance;
import robovm.RoboVM;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;

/**
 * ClassDef for java.lang.Class.
 */
public class ClassClass extends ClassDef {
    /**
     * IDs handed to each registered Method and matched against methodID in performNativeMethod,
     * where duplicate values would not compile as case labels.
     */
    public static final int GETNAME = 1;
    public static final int GETPRIMCLASS = 2;
    public static final int FORNAME = 3;
    public static final int GETCOMPTYPE = 4;
    public static final int TOSTRING = 5;
    public static final int DESIRED_ASSERTION_STATUS = 6;

    public ClassClass(ClassDefLoader cdl) {
        super(cdl);
        qName = "java/lang/Class";
        // Each descriptor string is the JVM signature followed directly by the method name, so
        // "()Ljava/lang/String;getName" takes no arguments and returns a String; the extra true
        // argument appears only on getPrimitiveClass and forName.
        myMembers.add(new Method(this,
            "()Ljava/lang/String;getName",
            GETNAME));
        myMembers.add(new Method(this,
            "(C)Ljava/lang/Class;getPrimitiveClass",
            true, GETPRIMCLASS));
        myMembers.add(new Method(this,
            "(Ljava/lang/String;)Ljava/lang/Class;forName",
            true, FORNAME));
        myMembers.add(new Method(this,
            "()Ljava/lang/Class;getComponentType",
            GETCOMPTYPE));
        myMembers.add(new Method(this,
            "()Ljava/lang/String;toString",
            TOSTRING));
        myMembers.add(new Method(this,
            "()ZdesiredAssertionStatus",
            DESIRED_ASSERTION_STATUS));
    }

    /**
     * Loads ClassNotFoundException, which FORNAME later raises by name through throwException.
     */
    public void load() {
        // Superclass
        superClass = loadClassDef("java/lang/Object");

        // Checked exceptions
        loadClassDef("java/lang/ClassNotFoundException");
    }

    public void resolve() {
        // All done!
    }

    /**
     * Arguments start at localVars[localVarsBottom] and the result goes to
     * operands[operandsBottom], with operandType REF for a heap reference and VALUE for a primitive.
     * Null is returned once the result is written; the exception paths return whatever
     * throwException gives.
     */
    public Method performNativeMethod(int methodID, Heap h,
                                      Method[] curMethod,
                                      int[] localVars, byte[] localVarType,
                                      int localVarsBottom,
                                      int[] operands, byte[] operandType,
                                      int operandsBottom,
                                      boolean isExceptionCatch)
    {
        Instance inst;
        switch (methodID) {
            case GETNAME:
                // The receiver is the first local slot, and its heap index picks the Class
                // instance. For a host Class the host name is used, so int.class yields "int"; for
                // a ClassDef the slashes become dots, so java/lang/String yields
                // "java.lang.String".
                inst = h.heapArray[localVars[localVarsBottom]];
                if (inst.nativeData instanceof Class) {
                    operands[operandsBottom] = h.getString(
                        ((Class)inst.nativeData).getName());
                    operandType[operandsBottom] = REF;
                }
                else if (inst.nativeData instanceof ClassDef) {
                    operands[operandsBottom] = h.getString(
                        ((ClassDef)inst.nativeData).getQName().replace('/','.'));
                    operandType[operandsBottom] = REF;
                }
                else
                    throw new RuntimeException(inst.nativeData.getClass().getName());

                break;

            case GETPRIMCLASS:
                Class theClass = null;
                // The argument is a char passed as its int code, so 'I' (73) selects int.class;
                // any other code, including lowercase letters, throws a host RuntimeException.
                switch (localVars[localVarsBottom]) {
                    case 'B' : theClass = byte.class; break;
                    case 'C' : theClass = char.class; break;
                    case 'D' : theClass = double.class; break;
                    case 'F' : theClass = float.class; break;
                    case 'I' : theClass = int.class; break;
                    case 'J' : theClass = long.class; break;
                    case 'S' : theClass = short.class; break;
                    case 'V' : theClass = void.class; break;
                    case 'Z' : theClass = boolean.class; break;
                    default:
                        throw new RuntimeException();
                }
                // The host Class goes into the new instance so that GETNAME and TOSTRING can find
                // it as native data and take their instanceof Class branch.
                operands[operandsBottom] = h.addInstance(
                    new Instance(this,0,new byte[0],theClass,4));
                operandType[operandsBottom] = REF;
                break;

            case FORNAME:
                int ref = localVars[localVarsBottom];
                // A heap reference of zero or below counts as null and raises NullPointerException
                // in the program.
                if (ref <= 0)
                    return throwException(
                        "java/lang/NullPointerException",
                        h, curMethod, operands, operandType, operandsBottom);
                inst = h.heapArray[ref];
                // The dotted name the program passes is turned into internal form, so
                // "java.util.List" is looked up as java/util/List, while the original dotted text
                // goes into the ClassNotFoundException message.
                ClassDef cd = loader.getClassDef(
                    h.getNativeString(inst).replace('.','/'));
                if (cd == null) {
                    return throwException(
                        "java/lang/ClassNotFoundException", h.getNativeString(inst),
                        h, curMethod, operands, operandType, operandsBottom);
                }
                // The class is initialized before its Class object is handed out, and a result is
                // pushed only when makeSureIsInitialized returns true.
                if (BytecodeRunner.makeSureIsInitialized(cd)) {
                    operands[operandsBottom] = h.addInstance(
                        new Instance(this,0,new byte[0],cd,4));
                    operandType[operandsBottom] = REF;
                }
                break;

            case GETCOMPTYPE:
                throw new Error("The unimplemented method Class.getComponentType() was called, probably by your compiler -- notify the devs");

            case TOSTRING:
                inst = h.heapArray[localVars[localVarsBottom]];
                // A host Class is printed through getName alone, with no class or interface
                // prefix.
                if (inst.nativeData instanceof Class) {
                    operands[operandsBottom] = h.getString(
                        ((Class)inst.nativeData).getName());
                    operandType[operandsBottom] = REF;
                }
                else if (inst.nativeData instanceof ClassDef) {
                    ClassDef classDef = (ClassDef)inst.nativeData;
                    // The prefix follows isInterface, so a ClassDef named java/util/Map whose
                    // isInterface() is true prints as "interface java.util.Map".
                    String kind = classDef.isInterface() ? "interface":"class";
                    operands[operandsBottom] = h.getString(
                        kind+" "+classDef.getQName().replace('/','.'));
                    operandType[operandsBottom] = REF;
                }
                else
                    throw new RuntimeException(inst.nativeData.getClass().getName());

                break;

            case DESIRED_ASSERTION_STATUS:
                // The boolean result is a 1 or 0 in a VALUE slot, taken from the VM-wide
                // RoboVM.ENABLE_ASSERTIONS flag, so it is the same for every class.
                operands[operandsBottom] = RoboVM.ENABLE_ASSERTIONS?1:0;
                operandType[operandsBottom] = VALUE;
                break;
        }
        return null;
    }
}
