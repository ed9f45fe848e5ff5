/*
 * Implements java/io/PrintStream print and println natively, writing to a host PrintStream kept as
 * the receiver's nativeData. A boolean instance field, atLineStart, records whether the next
 * output begins a line, so the configured prefix is printed first; line breaks inside strings
 * become a newline followed by the prefix. Objects take two steps: PRINT_OBJECT/PRINTLN_OBJECT
 * return the argument's toString method and set curMethod[0] to a hidden
 * print_result/println_result method, whose case then prints toString's result as a string.
 * resolve must run after load, because it uses objectClass, and before any printing or
 * createInstance, which use atLineStartField.
 */
package robovm.builtin;

import java.io.PrintStream;

import robovm.BytecodeRunner;
import robovm.Heap;
import robovm.Instance;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Field;
import robovm.classdef.Method;

public class PrintStreamClass extends ClassDef {
    /**
     * PRINT_RESULT and PRINTLN_RESULT belong to the two hidden methods built in the constructor,
     * not to members registered in myMembers.
     */
    public static final int PRINTLN_STRING = 1;
    public static final int PRINTLN_INT = 2;
    public static final int PRINTLN_LONG = 3;
    public static final int PRINTLN_DOUBLE = 4;
    public static final int PRINTLN_FLOAT = 5;
    public static final int PRINT_STRING = 6;
    public static final int PRINT_OBJECT = 7;
    public static final int PRINTLN_OBJECT = 8;
    public static final int PRINT_RESULT = 9;
    public static final int PRINTLN_RESULT = 10;
    public static final int PRINTLN_BOOLEAN = 11;
    public static final int PRINTLN_CHAR = 12;
    public static final int PRINTLN = 13;
    public static final int PRINTLN_CHARS = 14;
    public static final int PRINT_INT = 15;
    public static final int PRINT_LONG = 16;
    public static final int PRINT_DOUBLE = 17;
    public static final int PRINT_FLOAT = 18;
    public static final int PRINT_CHAR = 19;
    public static final int PRINT_BOOLEAN = 20;
    public static final int PRINT_CHARS = 21;

    public static final int OBJECT_NOOP = -1;

    /**
     * Slot in instanceData of the ZatLineStart field, filled in by resolve; a stored 1 means the
     * prefix must be written before the next output.
     */
    private int atLineStartField;

    /**
     * These methods are never added to myMembers, so no descriptor lookup finds them; they are
     * reached only by being placed in curMethod[0].
     */
    private Method print_result;
    private Method println_result;

    private ClassDef objectClass;
    /**
     * Slot of toString in Object's method table; it indexes the argument's own class methods
     * array, so that class's entry at the slot is run.
     */
    private int objectToString;

    public PrintStreamClass(ClassDefLoader loader) {
        super(loader);
        qName = "java/io/PrintStream";
        myMembers.add(new Method(this, "(Ljava/lang/String;)Vprintln", PRINTLN_STRING));
        myMembers.add(new Method(this, "(I)Vprintln", PRINTLN_INT));
        myMembers.add(new Method(this, "(J)Vprintln", PRINTLN_LONG));
        myMembers.add(new Method(this, "(F)Vprintln", PRINTLN_FLOAT));
        myMembers.add(new Method(this, "(D)Vprintln", PRINTLN_DOUBLE));
        myMembers.add(new Method(this, "(Ljava/lang/String;)Vprint", PRINT_STRING));
        print_result = new Method(this, "()V<print_result>", PRINT_RESULT);
        println_result = new Method(this, "()V<println_result>", PRINTLN_RESULT);
        myMembers.add(new Method(this, "(Ljava/lang/Object;)Vprintln", PRINTLN_OBJECT));
        myMembers.add(new Method(this, "(Ljava/lang/Object;)Vprint", PRINT_OBJECT));
        myMembers.add(new Method(this, "(Z)Vprintln", PRINTLN_BOOLEAN));
        myMembers.add(new Method(this, "(C)Vprintln", PRINTLN_CHAR));
        myMembers.add(new Method(this, "([C)Vprintln", PRINTLN_CHARS));
        myMembers.add(new Method(this, "()Vprintln", PRINTLN));
        myMembers.add(new Method(this, "(I)Vprint", PRINT_INT));
        myMembers.add(new Method(this, "(J)Vprint", PRINT_LONG));
        myMembers.add(new Method(this, "(F)Vprint", PRINT_FLOAT));
        myMembers.add(new Method(this, "(D)Vprint", PRINT_DOUBLE));
        myMembers.add(new Method(this, "(C)Vprint", PRINT_CHAR));
        myMembers.add(new Method(this, "([C)Vprint", PRINT_CHARS));
        myMembers.add(new Method(this, "(Z)Vprint", PRINT_BOOLEAN));
        myMembers.add(new Field(this, "ZatLineStart"));
    }

    public void load() {
        superClass = loadClassDef("java/lang/Object");
        objectClass = superClass;
    }

    public void resolve() {
        objectToString = objectClass.getMethodNum("()Ljava/lang/String;toString");
        atLineStartField =
                getFieldNum("ZatLineStart");
    }

    /**
     * Strips exactly one trailing line terminator ("\n\r", "\r\n", "\r" or "\n"), checking
     * two-character forms first; e.g. "ab\r\n" becomes "ab", and "ab" is returned unchanged.
     */
    private String indentString(String str, final String prefix) {
        int len = str.length();
        if (len >= 2 && str.substring(len - 2, len).equals("\n\r"))
            str = str.substring(0, len - 2);
        else if (len >= 2 && str.substring(len - 2, len).equals("\r\n"))
            str = str.substring(0, len - 2);
        else if (len >= 1 && str.charAt(len - 1) == '\r')
            str = str.substring(0, len - 1);
        else if (len >= 1 && str.charAt(len - 1) == '\n')
            str = str.substring(0, len - 1);
        return str;
    }

    private boolean printIndented(PrintStream stream, String str, final String prefix) {
        String newStr = indentString(str, prefix);
        // A shorter string means a trailing break was stripped. That break is restored by println
        // without appending a prefix, which is deferred until the next output sees atLineStart.
        // With prefix "> " and "a\nb\n", the output is "a", then "> b", and the method returns
        // true.
        boolean atLineStart = newStr.length() != str.length();
        // The two-character alternatives come first so that "\r\n" counts as one break rather than
        // two.
        newStr = newStr.replaceAll("\\r\\n|\\n\\r|\\n|\\r", "\n" + prefix);
        if (atLineStart) {
            stream.println(newStr);
            return true;
        }
        stream.print(newStr);
        return false;
    }

    private boolean printlnIndented(PrintStream stream, String str, final String prefix) {
        // The trailing terminator is not stripped here, so "x\n" prints "x" and then a line
        // holding only the prefix; the result always ends a line, hence true.
        stream.println(str.replaceAll("\\r\\n|\\n\\r|\\n|\\r", "\n" + prefix));
        return true;
    }

    public Method performNativeMethod(final int methodID,
                                      Heap heap,
                                      Method[] curMethod,
                                      int[] localVars, byte[] localVarType, int localVarsBottom,
                                      int[] operands, byte[] operandType, int operandsBottom,
                                      boolean isExceptionCatch) {

        // With player prints off, nothing is written, the line state stays as it was, and no
        // toString is invoked for objects.
        if (!BytecodeRunner.getPlayerPrints()) return null;

        // The host stream was attached by createInstance(PrintStream).
        PrintStream stream = (PrintStream) heap.heapArray[localVars[localVarsBottom]]
                .nativeData;

        int[] instData =
                heap.heapArray[localVars[localVarsBottom]]
                        .instanceData;

        // The boolean field is stored as int 1/0.
        boolean atLineStart = instData[atLineStartField] == 1;
        String prefix = BytecodeRunner.getPrintPrefix();

        switch (methodID) {
            // Falls through so the string path prints the value that toString returned.
            case PRINT_RESULT:
                // the toString() result becomes the argument to print
                localVars[localVarsBottom + 1] = operands[operandsBottom];
                localVarType[localVarsBottom + 1] = REF;
            case PRINT_STRING:
                if (atLineStart) stream.print(prefix);
                // Any reference at or below 0 is treated as null and printed as "null".
                if (localVars[localVarsBottom + 1] <= 0) {
                    stream.print("null");
                    atLineStart = false;
                    break;
                }
                atLineStart = printIndented(stream, heap.getNativeString(heap
                        .heapArray[localVars[localVarsBottom + 1]])
                        , prefix);
                break;
            case PRINTLN_RESULT:
                // the toString() result becomes the argument to println
                localVars[localVarsBottom + 1] = operands[operandsBottom];
                localVarType[localVarsBottom + 1] = REF;
            case PRINTLN_STRING:
                if (atLineStart) stream.print(prefix);
                if (localVars[localVarsBottom + 1] <= 0) {
                    stream.println("null");
                    atLineStart = true;
                } else {
                    atLineStart = printlnIndented(stream, heap.getNativeString(heap
                            .heapArray[localVars[localVarsBottom + 1]])
                            , prefix);
                }

                break;
            case PRINT_OBJECT: {
                int ref = localVars[localVarsBottom + 1];
                if (ref <= 0) {
                    if (atLineStart) stream.print(prefix);
                    stream.print("null");
                    atLineStart = false;
                    break;
                }
                // The object reference goes into the operand slot for the toString call. Returning
                // here skips the state write at the end, which is harmless because atLineStart has
                // not changed yet.
                curMethod[0] = print_result;
                operands[operandsBottom] = ref;
                operandType[operandsBottom] = REF;
                return heap.heapArray[ref].myClass.methods[objectToString];
            }
            case PRINTLN_OBJECT: {
                int ref = localVars[localVarsBottom + 1];
                if (ref <= 0) {
                    if (atLineStart) stream.print(prefix);
                    stream.println("null");
                    atLineStart = true;
                    break;
                }
                curMethod[0] = println_result;
                operands[operandsBottom] = ref;
                operandType[operandsBottom] = REF;
                return heap.heapArray[ref].myClass.methods[objectToString];
            }
            case PRINT_CHARS:
            case PRINTLN_CHARS:
                // The prefix is written before the null check, so a null array throws
                // NullPointerException after the prefix and leaves the stored line state
                // unchanged.
                if (atLineStart) stream.print(prefix);
                int ref = localVars[localVarsBottom + 1];
                if (ref <= 0)
                    return throwException("java/lang/NullPointerException", heap, curMethod,
                            operands, operandType, operandsBottom);

                Instance inst = heap.heapArray[ref];
                // Each int element is narrowed to char, keeping only its low 16 bits.
                char[] cc = new char[inst.instanceData.length];
                for (int i = 0; i < cc.length; i++)
                    cc[i] = (char) inst.instanceData[i];
                String str = new String(cc);
                if (methodID == PRINTLN_CHARS) {
                    atLineStart = printlnIndented(stream, str, prefix);
                    instData[atLineStartField] = atLineStart ? 1 : 0;
                    return null;
                } else if (methodID == PRINT_CHARS) {
                    atLineStart = printIndented(stream, str, prefix);
                    instData[atLineStartField] = atLineStart ? 1 : 0;
                    return null;
                } else {
                    instData[atLineStartField] = atLineStart ? 1 : 0;
                    return null;
                }
            case PRINTLN_BOOLEAN:
                if (atLineStart) stream.print(prefix);
                // Zero prints false and any other value prints true.
                stream.println(localVars[localVarsBottom + 1] == 0 ? "false" : "true");
                atLineStart = true;
                break;
            case PRINT_BOOLEAN:
                if (atLineStart) stream.print(prefix);
                stream.print(localVars[localVarsBottom + 1] == 0 ? "false" : "true");
                atLineStart = false;
                break;
            case PRINT_INT:
                if (atLineStart) stream.print(prefix);
                stream.print(localVars[localVarsBottom + 1]);
                atLineStart = false;
                break;
            case PRINT_LONG:
                if (atLineStart) stream.print(prefix);
                // A long spans two local slots with the high word first; masking the low word
                // stops sign extension, e.g. high 1 and low -1 give (1<<32)|0xFFFFFFFF =
                // 8589934591.
                long longTemp =
                        localVars[localVarsBottom + 1];
                longTemp = (longTemp << 32) | (0xFFFFFFFFL & localVars[localVarsBottom +
                        2]);
                stream.print(longTemp);
                atLineStart = false;
                break;
            case PRINT_DOUBLE:
                if (atLineStart) stream.print(prefix);
                longTemp =
                        localVars[localVarsBottom + 1];
                longTemp = (longTemp << 32) | (0xFFFFFFFFL & localVars[localVarsBottom +
                        2]);
                // The double's bits are rebuilt in the same two-slot way as a long, then
                // reinterpreted.
                stream.print(Double.longBitsToDouble(longTemp));
                atLineStart = false;
                break;
            case PRINT_FLOAT:
                if (atLineStart) stream.print(prefix);
                // A float occupies one slot holding its raw bits.
                stream.print(Float.intBitsToFloat(localVars[localVarsBottom + 1]));
                atLineStart = false;
                break;
            case PRINT_CHAR:
                if (atLineStart) stream.print(prefix);
                char c = (char) localVars[localVarsBottom + 1];
                stream.print(c);
                // Printing a CR or LF character itself ends the line, so the prefix goes out
                // before the next output rather than now.
                atLineStart = c == '\r' || c == '\n';
                break;
            case PRINTLN_CHAR:
                if (atLineStart) stream.print(prefix);
                c = (char) localVars[localVarsBottom + 1];
                // A line-break character goes through printlnIndented, producing an empty line and
                // then a line holding only the prefix.
                if (c == '\n' || c == '\r')
                    atLineStart = printlnIndented(stream, "\n", prefix);
                else {
                    stream.println(c);
                    atLineStart = true;
                }
                break;
            case PRINTLN_INT:
                if (atLineStart) stream.print(prefix);
                stream.println(localVars[localVarsBottom + 1]);
                atLineStart = true;
                break;
            case PRINTLN:
                if (atLineStart) stream.print(prefix);
                stream.println();
                atLineStart = true;
                break;
            case PRINTLN_LONG:
                if (atLineStart) stream.print(prefix);
                longTemp =
                        localVars[localVarsBottom + 1];
                longTemp = (longTemp << 32) | (0xFFFFFFFFL & localVars[localVarsBottom +
                        2]);
                stream.println(longTemp);
                atLineStart = true;
                break;
            case PRINTLN_DOUBLE:
                if (atLineStart) stream.print(prefix);
                longTemp =
                        localVars[localVarsBottom + 1];
                longTemp = (longTemp << 32) | (0xFFFFFFFFL & localVars[localVarsBottom +
                        2]);
                stream.println(Double.longBitsToDouble(longTemp));
                atLineStart = true;
                break;
            case PRINTLN_FLOAT:
                if (atLineStart) stream.print(prefix);
                stream.println(Float.intBitsToFloat(localVars[localVarsBottom + 1]));
                atLineStart = true;
                break;
        }
        // Persists the line state for the next call on this stream; the cases that return early
        // skip this write.
        instData[atLineStartField] = atLineStart ? 1 : 0;
        return null;
    }

    public Instance createInstance(PrintStream stream) {
        Instance inst = createInstance();
        inst.setNativeData(stream, 4);
        // A new stream starts at a line start, so its very first output is prefixed.
        inst.instanceData[atLineStartField] = 1;
        return inst;
    }

}
