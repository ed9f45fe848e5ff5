/*
 * Provides the native side of a VM-internal java/lang/robovm/StackTrace class. FILLIN asks
 * BytecodeRunner for the VM trace of a throwable and wraps that List in a new StackTrace instance.
 * GETTRACE reads the List back from nativeData and builds a StackTraceElement[]; the list's first
 * entry is an int[] of pcs and the rest are Method frames. load supplies the element and array
 * class definitions, and resolve then looks up the element field slots that GETTRACE fills.
 */
package robovm.builtin;

import java.util.List;

import robovm.BytecodeRunner;
import robovm.Heap;
import robovm.Instance;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;

public class StackTraceClass extends ClassDef {
    public static final int FILLIN = 1;
    public static final int GETTRACE = 2;
    private ClassDef steClass;
    private ArrayClass steArray;
    /**
     * Field slots in StackTraceElement instances, set by resolve and written per frame by
     * GETTRACE.
     */
    private int steFileName;
    private int steLineNumber;
    private int steClassName;
    private int steMethodName;
    private int steIsNative;

    public StackTraceClass(ClassDefLoader loader) {
        super(loader);
        qName = "java/lang/robovm/StackTrace";
        myMembers.add(new Method(this,
                "(Ljava/lang/Throwable;)Ljava/lang/robovm/StackTrace;fillInStackTrace",
                true, FILLIN));
        myMembers.add(new Method(this,
                "()[Ljava/lang/StackTraceElement;getStackTrace", GETTRACE));
    }

    public void load() {
        superClass = loadClassDef("java/lang/Object");
        steClass = loadClassDef("java/lang/StackTraceElement");
        steArray = (ArrayClass) loadClassDef("[Ljava/lang/StackTraceElement;");
    }

    public void resolve() {
        steFileName = steClass.getFieldNum("Ljava/lang/String;fileName");
        steLineNumber = steClass.getFieldNum("IlineNumber");
        steClassName = steClass.getFieldNum("Ljava/lang/String;className");
        steMethodName = steClass.getFieldNum("Ljava/lang/String;methodName");
        steIsNative = steClass.getFieldNum("ZisNative");
    }

    public Method performNativeMethod(final int methodID,
                                      Heap heap,
                                      Method[] curMethod,
                                      int[] localVars, byte[] localVarType, int localVarsBottom,
                                      int[] operands, byte[] operandType, int operandsBottom,
                                      boolean isExceptionCatch) {
        switch (methodID) {
            case FILLIN: {
                // The value at localVarsBottom is taken as the throwable whose VM trace is
                // captured.
                int ref = localVars[localVarsBottom];
                Instance inst = heap.heapArray[ref];
                List trace = BytecodeRunner.getVMStackTrace(inst);
                /*
                   Return a StackTrace object holding the VM trace
                   */
                operands[operandsBottom] =
                        heap.addInstance(new Instance(this, 0, new byte[0], trace, 4 * trace.size()));
                operandType[operandsBottom] = REF;
            }
            break;
            case GETTRACE: {
                List trace = (List) heap.heapArray[localVars[localVarsBottom]].nativeData;
                // the first entry holds the pc of each frame
                int[] pcList = (int[]) trace.get(0);
                // This removal changes the stored list itself, so its first entry is an int[] only
                // before the first GETTRACE on that instance.
                trace.remove(0);
                Instance array = steArray.createInstance(trace.size());
                operands[operandsBottom] = heap.addInstance(array);
                operandType[operandsBottom] = REF;
                // The array is held while the loop allocates elements and strings, and released
                // once every element is filled.
                heap.holdInstance(array);

                for (int i = 0; i < trace.size(); i++) {
                    Method m = (Method) trace.get(i);
                    String className = m.myClass.getNameForHuman();
                    Instance ste = steClass.createInstance();
                    array.instanceData[i] = heap.addInstance(ste);
                    ste.instanceData[steClassName] = heap.getString(className);
                    // Maps the frame's pc to a source line through the method's own line table.
                    ste.instanceData[steLineNumber] = m.getLineNumber(pcList[i]);

                    String sourceFile = m.getSourceFile();
                    // A missing source file is stored as reference 0, which the print code treats
                    // as null.
                    if (sourceFile == null)
                        ste.instanceData[steFileName] = 0;
                    else
                        ste.instanceData[steFileName] = heap.getString(sourceFile);

                    ste.instanceData[steMethodName] = heap.getString(m.name);
                    // The boolean field is stored as int 1/0.
                    ste.instanceData[steIsNative] = m.isNative ? 1 : 0;
                }
                heap.releaseInstance(array);
            }
            break;
        }
        return null;
    }

}
