/*
 * Backs a set of static helper methods with host Java. The constructor registers each one under an
 * integer ID, load and resolve fetch the String, String[] and PatternSyntaxException definitions
 * they need, and performNativeMethod dispatches on the ID. Arguments come from consecutive local
 * variable slots and results go to consecutive operand slots, with longs and doubles split into
 * two ints, high word first. Bit conversions copy words unchanged, while math and string
 * conversions rebuild a host double or float, apply java.lang.Math or parsing, and split the
 * result back; host NumberFormatException and PatternSyntaxException become program exceptions in
 * the catch blocks.
 */
package robovm.builtin;

import java.util.regex.PatternSyntaxException;

import robovm.Heap;
import robovm.Instance;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;

/**
 * ClassDef for java.lang.robovm.Native, which holds the native methods.
 */
public class NativeClass extends ClassDef {
    /**
     * IDs passed to each registered Method and matched as methodID in performNativeMethod, where
     * duplicate values would not compile as case labels.
     */
    public static final int RESIZEARRAY = 1;
    public static final int LONG_TO_DOUBLE = 2;
    public static final int DOUBLE_TO_LONG = 3;
    public static final int FLOAT_TO_INT = 4;
    public static final int INT_TO_FLOAT = 5;
    public static final int SQRT = 6;
    public static final int FLOOR = 7;
    public static final int STRING_TO_DOUBLE = 8;
    public static final int DOUBLE_TO_STRING = 9;
    public static final int STRING_TO_FLOAT = 10;
    public static final int FLOAT_TO_STRING = 11;
    public static final int FLOAT_TO_INT_RAW = 12;
    public static final int DOUBLE_TO_LONG_RAW = 13;

    /**
     * These single-argument math IDs share one branch in performNativeMethod, which rebuilds a
     * double from two slots and then picks the Math call.
     */
    public static final int SIN = 14;
    public static final int COS = 15;
    public static final int TAN = 16;
    public static final int ASIN = 17;
    public static final int ACOS = 18;
    public static final int ATAN = 19;
    public static final int EXP = 20;
    public static final int LOG = 21;
    public static final int IEEEREM = 22;
    public static final int CEIL = 23;
    public static final int RINT = 24;

    // For functions that take two (long) doubles.
    public static final int ATAN2 = 25;
    public static final int POW = 26;

    // For the string routines.
    public static final int REPLACEALL = 27;
    public static final int REPLACEFIRST = 28;
    public static final int MATCHES = 29;
    public static final int SPLIT = 30;

    public static final int INTERN = 31;

    /**
     * No method is registered with this ID here; if it reaches performNativeMethod, the switch
     * raises a host RuntimeException naming curMethod[0].
     */
    public static final int NOT_HERE = -1;

    private ClassDef stringClass;
    /**
     * Filled in by load; stringArray is cast to ArrayClass so that SPLIT can call createInstance
     * with a length.
     */
    private ArrayClass stringArray;
    private ClassDef pseClass;
    /**
     * The PatternSyntaxException constructor taking description, pattern and index. It is found in
     * resolve and returned from the PatternSyntaxException catch block.
     */
    private Method pseInit;

    /**
     * Each descriptor string is the signature followed directly by the method name, so "(D)Dsin"
     * takes and returns a double; every registration here passes true along with its ID.
     */
    public NativeClass(ClassDefLoader cdl) {
        super(cdl);
        qName = "java/lang/robovm/Native";

        // Some useful methods.  Take a long or double as two integer
        // parameters (with the high bits first, low bits last).
        myMembers.add(new Method(this,
            "([Ljava/lang/Object;I)VresizeArray",
            true, RESIZEARRAY));
        myMembers.add(new Method(this,
            "(D)JdoubleToLongBits",
            true, DOUBLE_TO_LONG));
        myMembers.add(new Method(this,
            "(J)DlongBitsToDouble",
            true, LONG_TO_DOUBLE));
        myMembers.add(new Method(this,
            "(D)JdoubleToRawLongBits",
            true, DOUBLE_TO_LONG_RAW));
        myMembers.add(new Method(this,
            "(F)IfloatToIntBits",
            true, FLOAT_TO_INT));
        myMembers.add(new Method(this,
            "(I)FintBitsToFloat",
            true, INT_TO_FLOAT));
        myMembers.add(new Method(this,
            "(F)IfloatToRawIntBits",
            true, FLOAT_TO_INT_RAW));

        // All the native math functions.
        myMembers.add(new Method(this,
            "(D)Dsin",
            true, SIN));
        myMembers.add(new Method(this,
            "(D)Dcos",
            true, COS));
        myMembers.add(new Method(this,
            "(D)Dtan",
            true, TAN));
        myMembers.add(new Method(this,
            "(D)Dasin",
            true, ASIN));
        myMembers.add(new Method(this,
            "(D)Dacos",
            true, ACOS));
        myMembers.add(new Method(this,
            "(D)Datan",
            true, ATAN));
        myMembers.add(new Method(this,
            "(D)Dexp",
            true, EXP));
        myMembers.add(new Method(this,
            "(D)Dlog",
            true, LOG));
        // IEEEremainder takes two doubles, so it spans four local slots and is handled together
        // with atan2 and pow.
        myMembers.add(new Method(this,
            "(DD)DIEEEremainder",
            true, IEEEREM));
        myMembers.add(new Method(this,
            "(D)Dsqrt",
            true, SQRT));
        myMembers.add(new Method(this,
            "(D)Dceil",
            true, CEIL));
        myMembers.add(new Method(this,
            "(D)Dfloor",
            true, FLOOR));
        myMembers.add(new Method(this,
            "(D)Drint",
            true, RINT));
        myMembers.add(new Method(this,
            "(DD)Datan2",
            true, ATAN2));
        myMembers.add(new Method(this,
            "(DD)Dpow",
            true, POW));

        // Some methods to deal with converting doubles/floats.
        myMembers.add(new Method(this,
            "(D)Ljava/lang/String;doubleToString",
            true, DOUBLE_TO_STRING));
        myMembers.add(new Method(this,
            "(F)Ljava/lang/String;floatToString",
            true, FLOAT_TO_STRING));
        myMembers.add(new Method(this,
            "(Ljava/lang/String;)DstringToDouble",
            true, STRING_TO_DOUBLE));
        myMembers.add(new Method(this,
            "(Ljava/lang/String;)FstringToFloat",
            true, STRING_TO_FLOAT));

        // The string routines take the receiver string as an explicit first argument, so
        // replaceAll has three String parameters: receiver, regex and replacement.
        myMembers.add(new Method(this,
            "("+"Ljava/lang/String;"+"Ljava/lang/String;"+
                "Ljava/lang/String;"+")Ljava/lang/String;replaceAll",
            true, REPLACEALL));
        myMembers.add(new Method(this,
            "("+"Ljava/lang/String;"+"Ljava/lang/String;"+
                "Ljava/lang/String;"+")Ljava/lang/String;replaceFirst",
            true, REPLACEFIRST));
        myMembers.add(new Method(this,
            "("+"Ljava/lang/String;"+"Ljava/lang/String;"+")Zmatches",
            true, MATCHES));
        myMembers.add(new Method(this,
            "("+"Ljava/lang/String;"+"Ljava/lang/String;"+
                "I)[Ljava/lang/String;split",
            true, SPLIT));

        myMembers.add(new Method(this,
            "("+"Ljava/lang/String;"+")Ljava/lang/String;intern",
            true, INTERN));
    }

    /**
     * Loads the classes whose instances the native methods create or throw, so they exist before
     * performNativeMethod needs them.
     */
    public void load() {
        superClass = loadClassDef("java/lang/Object");
        pseClass = loadClassDef("java/util/regex/PatternSyntaxException");
        loadClassDef("java/lang/NumberFormatException");
        stringClass = loadClassDef("java/lang/String");
        stringArray = (ArrayClass)loadClassDef("[Ljava/lang/String;");
    }

    /**
     * Must run after load, since it reads pseClass; the name being looked up again places the
     * signature before <init>.
     */
    public void resolve() {
        pseInit = pseClass.getMethodByName(
            "(Ljava/lang/String;Ljava/lang/String;I)V"+"<init>",
            true);
    }

    public Method performNativeMethod(int methodID, Heap h,
                                      Method[] curMethod,
                                      int[] localVars, byte[] localVarType,
                                      int localVarsBottom,
                                      int[] operands, byte[] operandType,
                                      int operandsBottom,
                                      boolean isExceptionCatch)
    {
        // PatternSyntaxException comes from the regex cases and NumberFormatException from the
        // string conversions; both are raised in the program.
        try {
            switch (methodID) {

                case NOT_HERE:
                    throw new RuntimeException("Method "+curMethod[0].name+" not implemented!");

                // The VM already holds a double as its raw long bits, so converting between the
                // two just copies both words unchanged from locals to operands, high word first.
                case LONG_TO_DOUBLE:
                case DOUBLE_TO_LONG:
                case DOUBLE_TO_LONG_RAW:
                    operands[operandsBottom] = localVars[localVarsBottom];
                    operands[operandsBottom+1] = localVars[localVarsBottom+1];
                    operandType[operandsBottom] = VALUE;
                    operandType[operandsBottom+1] = VALUE;
                    break;

                // The same holds for float and int: the single word is copied as it is.
                case FLOAT_TO_INT:
                case INT_TO_FLOAT:
                case FLOAT_TO_INT_RAW:
                    operands[operandsBottom] = localVars[localVarsBottom];
                    operandType[operandsBottom] = VALUE;
                    break;

                case SQRT:
                case FLOOR:
                case SIN:
                case COS:
                case TAN:
                case ASIN:
                case ACOS:
                case ATAN:
                case EXP:
                case LOG:
                case CEIL:
                case RINT: {
                    // The low word is masked with 0xffffffffL so its sign bit does not spread over
                    // the high word. With high 0x3FF00000 and low 0 this rebuilds the bits of 1.0,
                    // and SQRT gives 1.0 back.
                    long L = (long)localVars[localVarsBottom] << 32 |
                             (localVars[localVarsBottom+1] & 0xffffffffL);
                    double D = Double.longBitsToDouble(L);

                    // The outer case list and this inner switch must name the same IDs; an ID
                    // listed outside but not inside would return its argument unchanged.
                    switch (methodID) {
                        case SQRT: D = Math.sqrt(D); break;
                        case SIN: D = Math.sin(D); break;
                        case COS: D = Math.cos(D); break;
                        case TAN: D = Math.tan(D); break;
                        case ASIN: D = Math.asin(D); break;
                        case ACOS: D = Math.acos(D); break;
                        case ATAN: D = Math.atan(D); break;
                        case EXP: D = Math.exp(D); break;
                        case LOG: D = Math.log(D); break;
                        case FLOOR: D = Math.floor(D); break;
                        case RINT: D = Math.rint(D); break;
                        case CEIL: D = Math.ceil(D); break;
                    }

                    // The result is split back with the high word at operandsBottom and the low
                    // word, by plain int truncation, at operandsBottom+1.
                    L = Double.doubleToLongBits(D);
                    operands[operandsBottom] = (int)(L >> 32);
                    operands[operandsBottom+1] = (int)L;
                    operandType[operandsBottom] = VALUE;
                    operandType[operandsBottom+1] = VALUE;
                    break;
                }

                case IEEEREM:
                case ATAN2:
                case POW: {
                    long L = (long)localVars[localVarsBottom] << 32 |
                             (localVars[localVarsBottom+1] & 0xffffffffL);
                    // The second double follows the first, in local slots +2 and +3.
                    long L2 = (long)localVars[localVarsBottom+2] << 32 |
                              (localVars[localVarsBottom+3] & 0xffffffffL);
                    double D = Double.longBitsToDouble(L);
                    double D2 = Double.longBitsToDouble(L2);

                    switch (methodID) {
                        case IEEEREM: D = Math.IEEEremainder(D,D2); break;
                        case ATAN2: D = Math.atan2(D,D2); break;
                        case POW: D = Math.pow(D,D2); break;
                    }

                    L = Double.doubleToLongBits(D);
                    operands[operandsBottom] = (int)(L >> 32);
                    operands[operandsBottom+1] = (int)L;
                    operandType[operandsBottom] = VALUE;
                    operandType[operandsBottom+1] = VALUE;
                    break;
                }

                case FLOAT_TO_STRING: {
                    // A float travels as its int bits in a single slot, so intBitsToFloat restores
                    // it before String.valueOf.
                    float F = Float.intBitsToFloat(localVars[localVarsBottom]);
                    operands[operandsBottom] = h.getString(String.valueOf(F));
                    operandType[operandsBottom] = REF;
                    break;
                }

                case DOUBLE_TO_STRING: {
                    long L = (long)localVars[localVarsBottom] << 32 |
                             (localVars[localVarsBottom+1] & 0xffffffffL);
                    double D = Double.longBitsToDouble(L);
                    operands[operandsBottom] = h.getString(String.valueOf(D));
                    operandType[operandsBottom] = REF;
                    break;
                }

                case STRING_TO_FLOAT: {
                    int ref = localVars[localVarsBottom];
                    // A reference of zero or below counts as null. parseFloat may throw
                    // NumberFormatException, which the catch below turns into a program exception.
                    if (ref <= 0)
                        return throwException(
                            "java/lang/NullPointerException", h,
                            curMethod, operands, operandType, operandsBottom);
                    Instance inst = h.heapArray[ref];
                    float F = Float.parseFloat(h.getNativeString(inst));
                    operands[operandsBottom] = Float.floatToIntBits(F);
                    operandType[operandsBottom] = VALUE;
                    break;
                }

                case STRING_TO_DOUBLE: {
                    int ref = localVars[localVarsBottom];
                    if (ref <= 0)
                        return throwException(
                            "java/lang/NullPointerException", h,
                            curMethod, operands, operandType, operandsBottom);
                    Instance inst = h.heapArray[ref];
                    // The parsed double is returned in two operand slots, the same way as the math
                    // results.
                    double D = Double.parseDouble(h.getNativeString(inst));
                    long L = Double.doubleToLongBits(D);
                    operands[operandsBottom] = (int)(L >> 32);
                    operands[operandsBottom+1] = (int)L;
                    operandType[operandsBottom] = VALUE;
                    operandType[operandsBottom+1] = VALUE;
                    break;
                }

                // Nothing is pushed, because resizeArray is declared void; the second local is the
                // size handed to resizeInstanceData.
                case RESIZEARRAY: {
                    int ref = localVars[localVarsBottom];
                    if (ref <= 0)
                        return throwException(
                            "java/lang/NullPointerException", h,
                            curMethod, operands, operandType, operandsBottom);
                    Instance array = h.heapArray[ref];
                    int newSize = localVars[localVarsBottom+1];
                    array.resizeInstanceData(newSize);
                    break;
                }

                case REPLACEALL:
                case REPLACEFIRST: {
                    int ref = localVars[localVarsBottom];
                    String thisString = h.getNativeString(h.heapArray[ref]);
                    ref = localVars[localVarsBottom+1];
                    if (ref <= 0)
                        return throwException(
                            "java/lang/NullPointerException", h,
                            curMethod, operands, operandType, operandsBottom);
                    String regex = h.getNativeString(h.heapArray[ref]);
                    ref = localVars[localVarsBottom+2];
                    if (ref <= 0)
                        return throwException(
                            "java/lang/NullPointerException", h,
                            curMethod, operands, operandType, operandsBottom);
                    String replacement = h.getNativeString(h.heapArray[ref]);

                    // Host replaceAll and replaceFirst keep standard regex semantics, so "a1b2"
                    // with regex "[0-9]" and replacement "" yields "ab". A bad pattern throws
                    // PatternSyntaxException, which is handled below.
                    switch (methodID) {
                        case REPLACEALL:
                            operands[operandsBottom] = h.getString(thisString.replaceAll(regex,replacement));
                            break;
                        case REPLACEFIRST:
                            operands[operandsBottom] = h.getString(thisString.replaceFirst(regex,replacement));
                            break;
                    }
                    operandType[operandsBottom] = REF;
                    break;
                }

                case MATCHES: {
                    int ref = localVars[localVarsBottom];
                    String thisString = h.getNativeString(h.heapArray[ref]);
                    ref = localVars[localVarsBottom+1];
                    if (ref <= 0)
                        return throwException(
                            "java/lang/NullPointerException", h,
                            curMethod, operands, operandType, operandsBottom);
                    String regex = h.getNativeString(h.heapArray[ref]);

                    // The boolean is stored as 1 or 0 in a VALUE slot. The whole string must
                    // match, so "abc" matches "a.c" but not "b".
                    boolean b = thisString.matches(regex);
                    operands[operandsBottom] = b?1:0;
                    operandType[operandsBottom] = VALUE;
                    break;
                }

                case SPLIT: {
                    int ref = localVars[localVarsBottom];
                    String thisString = h.getNativeString(h.heapArray[ref]);
                    ref = localVars[localVarsBottom+1];
                    if (ref <= 0)
                        return throwException(
                            "java/lang/NullPointerException", h,
                            curMethod, operands, operandType, operandsBottom);
                    String regex = h.getNativeString(h.heapArray[ref]);
                    int limit = localVars[localVarsBottom+2];
                    // limit keeps host split semantics. With limit 0, "a,b,," split on "," gives
                    // two pieces because trailing empty strings are dropped, while a negative
                    // limit keeps all four.
                    String[] result = thisString.split(regex,limit);

                    // The array is created first. Each element then receives the heap reference
                    // that getString gives for its piece, and the array itself is added to the
                    // heap last.
                    Instance array = stringArray.createInstance(result.length);
                    for (int i=0; i<result.length; i++)
                        array.instanceData[i] = h.getString(result[i]);

                    operands[operandsBottom] = h.addInstance(array);
                    operandType[operandsBottom] = REF;
                    break;
                }

                case INTERN: {
                    // The receiver's heap instance goes to getInternedString, and the reference it
                    // returns becomes the result.
                    operands[operandsBottom] = h.getInternedString(h.heapArray[localVars[localVarsBottom]]);
                    operandType[operandsBottom] = REF;
                    break;
                }

            }
        }
        catch (NumberFormatException e) {
            // The host exception's message is passed through as the program exception's message.
            return throwException("java/lang/NumberFormatException", e.getMessage(), h,
                curMethod, operands, operandType, operandsBottom);
        }
        catch (PatternSyntaxException e) {
            // Special case, make a PatternSyntaxException and return
            // that method.
            curMethod[0] = null;

            // The next four operand slots are laid out to match pseInit's (String,String,int)
            // signature: the new object, then the description and pattern strings, then the error
            // index as a VALUE.
            operands[operandsBottom] = h.addInstance(pseClass.createInstance());
            operandType[operandsBottom] = REF;
            operands[operandsBottom+1] = h.getString(e.getDescription());
            operandType[operandsBottom+1] = REF;
            operands[operandsBottom+2] = h.getString(e.getPattern());
            operandType[operandsBottom+2] = REF;
            operands[operandsBottom+3] = e.getIndex();
            operandType[operandsBottom+3] = VALUE;

            // Unlike the other paths, this one returns a Method: the constructor whose arguments
            // were just laid out, rather than null or a throwException result.
            return pseInit;
        }

        // Null marks a normal return, with any result already in the operand slots.
        return null;
    }
}
