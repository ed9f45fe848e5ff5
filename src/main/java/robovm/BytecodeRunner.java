/*
 * Interprets Java bytecode for runners that share a Heap and the class definitions of a
 * ClassDefLoader, while each runner keeps its own stacks and its own copy of every static field. A
 * runner is built around one method and its argument words: the constructor lays them out, pushes
 * the call, and queues the class initializers it needs. Each later run(n) call then executes up to
 * n bytecodes and returns. Every frame's operands and locals live in shared growable int arrays
 * with parallel REF/VALUE tag arrays, bounded by bottom/top indices that callMethod and popMethod
 * save and restore on a call stack. Exceptions, class initialization and native calls are all
 * handled by pushing extra frames, some with no method, which the main loop recognises on later
 * iterations. Static accessors act on curRunner, the runner that last started running or is being
 * constructed.
 */
package robovm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import robovm.builtin.ArrayClass;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;
import robovm.classdef.StaticField;
import robovm.classfile.ClassFileClass;
import robovm.classfile.ConstantPool;
import robovm.classfile.MethodInfo;
import robovm.util.Utilities;

////////////////////////////////////////////////////////////////////////
// The BytecodeRunner executes Java bytecodes.
//
// Each runner has its own operand stack, local variables, call stack
// and copy of the static fields; runners share the heap and the class
// definitions.
////////////////////////////////////////////////////////////////////////


public class BytecodeRunner 
  implements Bytecodes, VarTypes
{
  
  //////////////////////////////////////////////////////////////////////
  // Internal state, stack and local variables
  //////////////////////////////////////////////////////////////////////

  public  Heap               theHeap;

  // The runner currently executing; used by static accessors and
  // native methods.
  private static BytecodeRunner curRunner = null;
  /**
   * Index of curRunner in runners, used to pick this runner's entry in per-runner arrays such as
   * ClassDef.initialized; -1 before any runner has been made current.
   */
  public  static int            curRunnerNum = -1;

  /**
   * Starting sizes of the operand and local-variable arrays; callMethod grows them when a method's
   * maxStack or maxLocals would not fit.
   */
  static final int INITIAL_NUM_OPERANDS   = 1024;
  static final int INITIAL_NUM_LOCALVARS  = 1024;
  /**
   * Starting call-stack depth. Nothing in this class grows the call-stack arrays, so this also
   * bounds recursion: callMethod raises StackOverflowError once stackTop reaches their length
   * minus 8.
   */
  static final int INITIAL_CALL_STACK_SIZE= 256;

  /**
   * Cap on how many bytecodes run inside debug methods are exempt from the round budget in one run
   * call; at Integer.MAX_VALUE the exemption is in effect unlimited.
   */
  static final int PLAYERDEBUG_BYTECODES_PER_ROUND = Integer.MAX_VALUE;
  // Controls whether debug methods are run at all.
  static final boolean PLAYERDEBUG_ENABLED =
    Boolean.valueOf(System.getProperty("dalririo.debugMethodsEnabled",
                                       "false")).booleanValue();

  /**
   * Operand words of every active frame, one after another; each frame uses
   * operands[operandsBottom..operandsTop). A long or double takes two slots, high word first: the
   * long 0x0000000100000002 is stored as 1 then 2.
   */
  int[]    operands;
  /**
   * Local-variable words of every active frame, laid out like operands; callMethod copies a
   * callee's argument words into the start of its slice.
   */
  int[]    localVars;
  /**
   * Kept in step with operands word for word, so markInstances can tell heap references from plain
   * values without any type information.
   */
  byte[]   operandType;        // REF or VALUE.
  byte[]   localVarType;   
  int      operandsTop;        // first *free* index in operands
  /**
   * Everything below operandsBottom belongs to callers; on return, popMethod sets operandsTop back
   * to the callee's operandsBottom, which is where the caller's arguments started.
   */
  int      operandsBottom;     // bottom of stack for current method call
  int      localVarsTop;       // first *free* index in localVars
  int      localVarsBottom;    // bottom of local vars for current method call

  /**
   * Index of the next byte to read in bytecodes; each case advances it past its own operand bytes.
   * The value saved for a caller is wherever its pc stood when the callee was pushed, normally
   * just past the invoke's operand bytes.
   */
  int      pc;                 // num bytes from start of bytecode array.
  /**
   * Element 0 is the method of the current frame; null marks a frame with no method, which the run
   * loop treats as an exception on its way up.
   */
  Method[] curMethod         = new Method[1];  // Array so native methods can change it.
  /**
   * Code attribute of the current method, null for native and method-less frames; supplies the
   * bytecodes and the exception-handler table searched in run.
   */
  MethodInfo.Code codeInfo;
  byte[]   bytecodes;          // Convenience; cached from curMethod.
  ConstantPool constants;      // Convenience; cached from curMethod.
  ClassFileClass cfc;          // Convenience; cached from curMethod.

  /**
   * Index of the current frame, -1 when there is none. State for frame i, saved when frame i+1 was
   * pushed, is in operandsBottomStack[i], localVarsBottomStack[i], pcStack[i] and methodStack[i].
   */
  int      stackTop;           // index of current method call.
  int[]    operandsBottomStack;// saved operands/localVars bottom,
  int[]    localVarsBottomStack;// pc and method for each method call

  int[]    pcStack;
  Method[] methodStack;
  /**
   * Set when an exception reached the bottom of the call stack uncaught; reported by
   * didEndWithException.
   */
  private boolean abnormalTermination = false;

  int        runnerNum;     // my element number in runners
  /**
   * Slots freed by dispose are filled again by the next constructor, so a runner number can belong
   * to different runners over time.
   */
  static  BytecodeRunner[] runners;      // list of all runners


  /**
   * Taken from the heap at construction; resolves class names for exceptions and array classes and
   * lists the classes to reset and to scan for roots.
   */
  ClassDefLoader defLoader;

  // Holds properties passed in by whoever created this runner.
  Map properties;

  // Depth of debug method calls currently running.
  int PLAYERDEBUG_LEVEL = 0;

  // newarray element types
  static final int T_BOOLEAN = 4;
  static final int T_CHAR    = 5;
  static final int T_FLOAT   = 6;
  static final int T_DOUBLE  = 7;
  static final int T_BYTE    = 8;
  static final int T_SHORT   = 9;
  static final int T_INT     = 10;
  static final int T_LONG    = 11;

  /**
   * Array classes for each newarray element type, filled in by loadClasses; NEWARRAY picks one by
   * its atype byte.
   */
  static ArrayClass arrayOfBoolean;
  static ArrayClass arrayOfChar;
  static ArrayClass arrayOfFloat;
  static ArrayClass arrayOfDouble;
  static ArrayClass arrayOfByte;
  static ArrayClass arrayOfShort;
  static ArrayClass arrayOfInt;
  static ArrayClass arrayOfLong;

  /**
   * Taken from the "UnitRunner" property; when present it decides the print prefix and whether
   * this player prints.
   */
  private UnitRunner _unitRunner;

  /**
   * Static, so it reads the properties of curRunner, not of any particular instance; curRunner
   * must be set.
   */
  public static Object getProperty(String s) {
    return curRunner.properties.get(s);
  }
 

  //////////////////////////////////////////////////////////////////////
  // Constructor: set up the call of the given method.
  //////////////////////////////////////////////////////////////////////
 
  public BytecodeRunner (Heap h, Method m, int[] args, byte[] argType,
                        Map props) {
    // Copies the entries of the given map, so later changes to that map do not reach this runner.
    properties = new HashMap();
    properties.putAll(props);
    _unitRunner = (UnitRunner) properties.get("UnitRunner");

    theHeap = h;
    defLoader = h.defLoader;

    // Takes the first free slot in runners; loadClasses must have created the array first.
    runnerNum = -1;
    for(int i=0; i<runners.length; i++) {
      if(runners[i] == null) {
        runnerNum = i;
        runners[i] = this;
        break;
      }
    }
   
    // No free slot: grow runners so that index runners.length becomes valid, then take it.
    if (runnerNum < 0) {
      runnerNum = runners.length;
      runners = Utilities.ensureCapacity(runners, runnerNum);
      runners[runnerNum] = this;
    }

    // Called before the loop below writes initialized[] at this runner's number.
    defLoader.setUpRunner(runnerNum);


    // Sized for indices up to INITIAL_...-1. Operands and locals grow on demand in callMethod; the
    // call-stack arrays keep this size.
    operands    =   Utilities.ensureCapacity(operands,    INITIAL_NUM_OPERANDS-1);
    localVars   =   Utilities.ensureCapacity(localVars,   INITIAL_NUM_LOCALVARS-1);
    operandType =   Utilities.ensureCapacity(operandType, INITIAL_NUM_OPERANDS-1);
    localVarType =   Utilities.ensureCapacity(localVarType,INITIAL_NUM_LOCALVARS-1);

    operandsBottomStack = Utilities.ensureCapacity(operandsBottomStack, INITIAL_CALL_STACK_SIZE-1);
    localVarsBottomStack= Utilities.ensureCapacity(localVarsBottomStack,INITIAL_CALL_STACK_SIZE-1);
    pcStack             = Utilities.ensureCapacity(pcStack,             INITIAL_CALL_STACK_SIZE-1);
    methodStack         = Utilities.ensureCapacity(methodStack,         INITIAL_CALL_STACK_SIZE-1);

    // The argument words become the only operands of an empty base frame, so callMethod(m) can
    // move them into m's locals as for any other call.
    operandsTop      = args.length;
    operandsBottom   = 0;
    localVarsTop     = 0;
    localVarsBottom  = 0;
    pc               = 0;
    // No frame yet; callMethod skips saving caller state while stackTop is negative.
    stackTop         = -1;

    System.arraycopy(args,0,operands,0,args.length);
    System.arraycopy(argType,0,operandType,0,args.length);
    
    // makeSureIsInitialized acts through curRunner and curRunnerNum, so this runner is made
    // current for setup and the previous one is put back afterwards.
    BytecodeRunner saveRunner = curRunner;
    int saveRunnerNum = curRunnerNum;
    curRunner = this;
    curRunnerNum = runnerNum;

    // Mark all as not initialized for this runner.
    Iterator classes = defLoader.getClassIterator();
    // Every loaded class starts uninitialized for a new runner, so each <clinit> runs once per
    // runner, against that runner's own copy of the static fields.
    while (classes.hasNext()) {
      ClassDef cd = (ClassDef)classes.next();
      cd.initialized[curRunnerNum] = false;
    }
    
    // m's frame goes on first; initializers pushed after it run before any of m's bytecodes.
    callMethod(m);

    // Initializers are pushed on the call stack, so the one pushed last
    // (String's) runs first.
    makeSureIsInitialized(m.myClass);
    makeSureIsInitialized(
        defLoader.getClassDef("java/lang/String"));

    // Restores whichever runner was current before; run makes this one current again when it is
    // run.
    curRunner = saveRunner;
    curRunnerNum = saveRunnerNum;
  }


  // Loads the classes the interpreter itself needs; must be called
  // before any runner is created.
  public static void loadClasses(ClassDefLoader cdl) {
    // Exceptions thrown by the interpreter
    cdl.loadClassDef("java/lang/StackOverflowError");
    cdl.loadClassDef("java/lang/NullPointerException");
    cdl.loadClassDef("java/lang/ArrayIndexOutOfBoundsException");
    cdl.loadClassDef("java/lang/NegativeArraySizeException");
    cdl.loadClassDef("java/lang/ArrayStoreException");
    cdl.loadClassDef("java/lang/ArithmeticException");
    cdl.loadClassDef("java/lang/ClassCastException");

    // Primitive array classes, used by newarray
    arrayOfBoolean = (ArrayClass) cdl.loadClassDef("[Z");
    arrayOfChar    = (ArrayClass) cdl.loadClassDef("[C");
    arrayOfFloat   = (ArrayClass) cdl.loadClassDef("[F");
    arrayOfDouble  = (ArrayClass) cdl.loadClassDef("[D");
    arrayOfByte    = (ArrayClass) cdl.loadClassDef("[B");
    arrayOfShort   = (ArrayClass) cdl.loadClassDef("[S");
    arrayOfInt     = (ArrayClass) cdl.loadClassDef("[I");
    arrayOfLong    = (ArrayClass) cdl.loadClassDef("[J");

    // runners starts empty and constructors append to it; calling this again drops the list of
    // existing runners.
    runners = new BytecodeRunner[0];

  }

  /**
   * Frees this runner's slot so a later constructor can take its number.
   */
  public void dispose() {
    runners[runnerNum] = null;
  }


  //////////////////////////////////////////////////////////////////////
  // Setup: the first time a class is used by a runner, its <clinit>
  // method has to run.
  //////////////////////////////////////////////////////////////////////
  

  // Return false if we had to push an initialization method; true
  // if we don't need to do anything but proceed.
  // Recursive, in order to do super classes.
  public static boolean makeSureIsInitialized(ClassDef cd) {
    // Initialization is tracked per runner through curRunnerNum, so curRunner must be the runner
    // that will execute the initializer.
    if (cd.initialized[curRunnerNum]) {
      return true;
    }

    // Marked before the initializer runs, so a <clinit> that uses its own class, or a cycle
    // between classes, does not push a second initializer.
    cd.initialized[curRunnerNum] = true;
    Method m = cd.getMethodByName("()V<clinit>", false);
    // Only the class's own <clinit>: an inherited one is the superclass's, run through it below.
    boolean own = m != null && m.myClass == cd;
    // callMethod saves the caller's pc as it stands, so an instruction that rewound pc before
    // calling here executes again once the initializer returns.
    if (own) {
      curRunner.callMethod(m);
    }
    // The superclass's initializer is pushed last, so it runs first, even when this class has none.
    boolean superDone = cd.superClass == null || makeSureIsInitialized(cd.superClass);
    // True only when nothing was pushed. Example: B extends A, neither initialized, and only A has
    // a <clinit>: own is false for B, the recursive call pushes A's initializer and returns false,
    // so the caller of B waits and retries. A null superClass ends the recursion.
    return !own && superDone;  // false: not finished yet.
  }




  //////////////////////////////////////////////////////////////////////
  // Use this for printing errors and output messages (for now).
  //////////////////////////////////////////////////////////////////////

  public String getWhereAmIString() {
    // Null for a frame with no method, such as one building an exception.
    if (curMethod[0] == null) {
      return null;
    }
    // Gives the class, the method's descriptor-and-name and the pc, e.g. for error and debugging
    // output.
    return curMethod[0].myClass.getNameForHuman()+"."+curMethod[0].descAndName+":"+pc;
  }

  public String getWhereAmIString(int i) {
    // gets whereAmI for call stack frame i
    if (methodStack[i] == null) {
      return null;
    }
    // pcStack[i] is where frame i resumes, so it normally points just past the instruction that
    // made the call.
    return methodStack[i].myClass.getNameForHuman()+"."+methodStack[i].descAndName+":"+pcStack[i];
  }
 
 
  // Used for debugging, mainly.
  public static void gcNotify() {
    // curBytecodeNum is the count at the last native call, not at the bytecode running now.
    if (RoboVM.DEBUG_PRINT) {
      System.out.println("GC at: "+curRunner.getWhereAmIString()+
         " ("+curRunner.curBytecodeNum+")");
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Ends the current round; run() returns after the current bytecode.
  //////////////////////////////////////////////////////////////////////
  private boolean roundEnded = false;

  /**
   * Takes effect once the current bytecode or native call finishes: run checks roundEnded at the
   * end of each iteration and then returns true, leaving the runner resumable.
   */
  public static void endRound() {
    curRunner.roundEnded = true;
  }

  //////////////////////////////////////////////////////////////////////
  // Stops the current runner; run() returns false.
  //////////////////////////////////////////////////////////////////////
  private boolean runnerEnded = false;

  /**
   * run returns false at the end of the current iteration, the same as when the call stack
   * empties.
   */
  public static void endRunner() {
      curRunner.runnerEnded = true;
  }

  //////////////////////////////////////////////////////////////////////
  // How the last run ended.
  //////////////////////////////////////////////////////////////////////

  public boolean didEndWithException() {
      return abnormalTermination;
  }

  /**
   * True when endRound was called during the last run call.
   */
  public boolean didEndWithActive() {
      return roundEnded;
  }
    
  //////////////////////////////////////////////////////////////////////
  // Round counters.
  //////////////////////////////////////////////////////////////////////

  private static int curRoundID = 0;
  /**
   * Counts run calls across all runners, so it changes whenever any runner runs.
   */
  public  static int getRoundID() {
    return curRoundID;
  }

  /**
   * Per-runner count of run calls, starting at -1 so the first run is round 0.
   */
  private int curRoundNum = -1;
  public  static int getRoundNum() {
    return curRunner.curRoundNum;
  }
  
  //////////////////////////////////////////////////////////////////////
  // Bytecode count within the round at the last native method call.
  //////////////////////////////////////////////////////////////////////

  private int curBytecodeNum = -1;
  /**
   * Position in the round's bytecode budget when the current native method was entered; natives
   * read it through this accessor.
   */
  public  static int getCurBytecodeNum() { 
    return curRunner.curBytecodeNum;
  }
  
  //////////////////////////////////////////////////////////////////////
  // Provides access to the calling method
  //////////////////////////////////////////////////////////////////////
  
  public  static Method getCallingMethod() {
    // methodStack[stackTop-1] is the method of the frame just below the current one, so when
    // called from a native it gives the method that invoked that native; needs at least two
    // frames.
    return curRunner.methodStack[curRunner.stackTop-1];
  }
  
  /**
   * Prints the current location, then each caller frame from the innermost outwards.
   */
  private void printDebugStackTrace() {
     System.out.print("!!! ");  System.out.println(getWhereAmIString());
      int i = stackTop-1;
      while (i >= 0) {
          System.out.print("    "); System.out.println(getWhereAmIString(i));
        i--;
      }
  }

  //////////////////////////////////////////////////////////////////////
  // The Heart of the System
  //////////////////////////////////////////////////////////////////////


  // where numBytecodes is the number of bytecodes to run before this
  // yields. Returns false once the runner has finished.
  public boolean run (int numBytecodes) {
    // Both counters advance on every call, even if no bytecode ends up running.
    curRoundID++;
    curRoundNum++;
    roundEnded = false;

    // Static accessors and native methods called during this run see this runner.
    curRunner = this;
    curRunnerNum = runnerNum;

    int playerdebugBytecodeCount = 0;

    // Each iteration runs at most one bytecode or one native call, then handles any exception and
    // checks whether to stop.
    bytecodeStream:
    for (int bcCount = 0; bcCount<numBytecodes; bcCount++) {

      // Bytecodes run inside debug methods don't count against the round.
      if(PLAYERDEBUG_ENABLED && 
         PLAYERDEBUG_LEVEL > 0 &&
         ++playerdebugBytecodeCount <= PLAYERDEBUG_BYTECODES_PER_ROUND) {
        // Undoes this iteration's increment so the bytecode is not counted; only while a debug
        // method is running and the per-run exemption is not used up.
        bcCount--;
      }

      // Set when an exception sits at the current frame's operandsBottom and its handler table
      // must be searched below.
      boolean exceptionThrown = false;

      // A null method means an exception is on its way up: hand it to
      // the caller.
      if (curMethod[0] == null) {
        // The method-less frame's top word is the exception, left there by an exception
        // constructor or an uncaught throw.
        int exception = operands[operandsTop-1];
        // Unwinds one frame; if that leaves no frame the exception was uncaught, otherwise the
        // caller's operand stack is cut back to just the exception.
        popMethod();
        if (stackTop < 0) {
          // printStackTrace runs on the exception as a fresh base frame whose single operand word
          // is its receiver; when it returns stackTop goes negative and run returns false.
          abnormalTermination = true;
          operandsTop     = 1;
          operands[0]     = exception;
          operandType[0]  = REF;
          callMethod(theHeap.heapArray[exception].myClass.
               getMethodByName("()VprintStackTrace",true));
        } else {
          // A caller with no method is skipped: exceptionThrown stays false and the next iteration
          // unwinds it too.
          operands[operandsBottom] = exception;
          operandType[operandsBottom] = REF;
          operandsTop = operandsBottom+1;
          if (curMethod[0] != null) {
            exceptionThrown = true;
          }
        }
      }

      
      // Native frame: the native may return, call another method, turn its frame method-less to
      // throw, or push a class initializer.
      if ((curMethod[0] != null) && curMethod[0].isNative) {
        Method oldMethod = curMethod[0];
        // A native without nativeCouldCatch is unwound at once by making its frame method-less;
        // otherwise it is called with exceptionThrown true and the exception at operandsBottom.
        if (exceptionThrown && !oldMethod.nativeCouldCatch) {
          curMethod[0] = null;
          exceptionThrown = false;
        } else {
          // Exposed through getCurBytecodeNum while the native runs.
          curBytecodeNum = bcCount;
          // curMethod is passed as an array so the native can replace or clear the current frame's
          // method; it reads its arguments from localVars at localVarsBottom and leaves results
          // from operandsBottom up.
          Method nextMethod = oldMethod.myClass.performNativeMethod(
              oldMethod.nativeMethodID, theHeap, curMethod, localVars, localVarType, localVarsBottom,
             operands, operandType, operandsBottom, exceptionThrown);
          exceptionThrown = false;
          // The native cleared its method, so the current frame is now method-less. Its arguments
          // are shifted up one slot and passed to nextMethod; the word at operandsBottom stays
          // below them, so when nextMethod returns void it is the frame's top word and the
          // null-method step unwinds it as an exception.
          if (curMethod[0] == null) {
            // Shift the arguments up one slot and call nextMethod.
            int numArgs = nextMethod.numArgWords + (nextMethod.isStatic?0:1);
            operandsTop = operandsBottom + numArgs + 1;
            // Example: with an exception e and message s left at operandsBottom for a
            // (Ljava/lang/String;)V<init> call, the stack becomes e, e, s; the constructor takes e
            // and s and leaves e.
            System.arraycopy(operands,operandsBottom,operands,operandsBottom+1,numArgs);
            System.arraycopy(operandType,operandsBottom,operandType,operandsBottom+1,numArgs);
            callMethod(nextMethod);
          } else if (curMethod[0] == oldMethod ||
                     curMethod[0].descAndName.indexOf("<clinit>") < 0) {
            // A pushed <clinit> is left to run first.
            if (nextMethod != null) {
              // tell nextMethod to do my return...
              operandsTop = operandsBottom + nextMethod.numArgWords + (nextMethod.isStatic?0:1);
              // The current frame, with whatever method curMethod[0] now holds, is saved beneath
              // nextMethod and resumes when it returns, with its result pushed on the stack.
              callMethod(nextMethod);
            } else {
              // Plain return: popMethod sets operandsTop to this frame's operandsBottom, where the
              // native left its result, and adding returnSize pushes those words onto the caller's
              // stack.
              popMethod();
              operandsTop = operandsTop + oldMethod.returnSize;
            }
          }
        }
      // do JVM bytecode run.
      } else if ((curMethod[0] != null) && !exceptionThrown) {
        // Set by an opcode that fails in a way Java code can catch; the exception object is built
        // after the switch, so the case only has to break out.
        String    exceptionClass = null;
        String    exceptionMessage = null;

        dispatch: {
        // Any Java exception from the interpreter itself, such as an unresolved member or an index
        // outside its own arrays, becomes a RuntimeException carrying the current location and
        // ends the run call.
        try {
        // pc now points at the first operand byte, if any; each case consumes its own operand
        // bytes.
        switch (bytecodes[pc++]) {
          case IOR :
            operands[operandsTop-2] |= operands[operandsTop-1];
            operandsTop--;
            break dispatch;
          // Both longs are rebuilt from their high and low words; OR mixes no bits, so combining
          // all four pieces at once equals ORing the two longs.
          case LOR : {
            long l = (long) operands[operandsTop-4] << 32
                   | operands[operandsTop-3] & 0xffffffffL | ((long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL);
            // Two words are popped, leaving the result in the first long's two slots.
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case IXOR :
            operands[operandsTop-2] ^= operands[operandsTop-1];
            operandsTop--;
            break dispatch;
          case LXOR : {
            long l = ((long) operands[operandsTop-4] << 32
                   | operands[operandsTop-3] & 0xffffffffL) ^ ((long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL);
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          // The index is an unsigned byte and the increment a signed byte, so 0xFF adds -1.
          case IINC : {
            int index = bytecodes[pc++] & 0xff;
            localVars[localVarsBottom+index] += bytecodes[pc++];
            break dispatch;
          }
          // Widens in place: the int becomes a sign-extended long, e.g. -1 becomes words
          // 0xFFFFFFFF, 0xFFFFFFFF; the new slot's tag is set before operandsTop moves past it.
          case I2L : {
            operandType[operandsTop] = VALUE;
            operandsTop++;
            long l = operands[operandsTop-2];
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          // Float values are kept as their raw bits in an int slot; floatToIntBits stores the
          // result in that form.
          case I2F : {
            float f = operands[operandsTop-1];
            operands[operandsTop-1] = Float.floatToIntBits(f);
            break dispatch;
          }
          case I2D : {
            operandType[operandsTop] = VALUE;
            operandsTop++;
            double d = operands[operandsTop-2];
            long l = Double.doubleToLongBits(d);
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          // Keeps the low word: the long's two slots shrink to one.
          case L2I : {
            long l = (long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL;
            operandsTop--;
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case L2F : {
            long l = (long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL;
            float f = l;
            operandsTop--;
            operands[operandsTop-1] = Float.floatToIntBits(f);
            break dispatch;
          }
          case L2D : {
            long l = (long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL;
            double d = l;
            l = Double.doubleToLongBits(d);
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          // Java's float-to-int cast matches the bytecode rules: NaN gives 0 and out-of-range
          // values saturate to the int limits.
          case F2I : {
            float f = Float.intBitsToFloat(operands[operandsTop-1]);
            operands[operandsTop-1] = (int)f;
            break dispatch;
          }
          case F2L : {
            float f = Float.intBitsToFloat(operands[operandsTop-1]);
            operandType[operandsTop] = VALUE;
            operandsTop++;
            long l = (long)f;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case F2D : {
            float f = Float.intBitsToFloat(operands[operandsTop-1]);
            operandType[operandsTop] = VALUE;
            operandsTop++;
            double d = f;
            long l = Double.doubleToLongBits(d);
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case D2I : {
            long l = (long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL;
            double d = Double.longBitsToDouble(l);
            operandsTop--;
            operands[operandsTop-1] = (int)d;
            break dispatch;
          }
          case D2L : {
            long l = (long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL;
            double d = Double.longBitsToDouble(l);
            l = (long)d;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case D2F : {
            long l = (long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL;
            double d = Double.longBitsToDouble(l);
            float f = (float)d;
            operandsTop--;
            operands[operandsTop-1] = Float.floatToIntBits(f);
            break dispatch;
          }
          // Sign-extends from 8 bits, e.g. 200 becomes -56.
          case I2B : {
            byte b = (byte) operands[operandsTop-1];
            operands[operandsTop-1] = b;
            break dispatch;
          }
          // Zero-extends from 16 bits, e.g. -1 becomes 65535.
          case I2C :
            operands[operandsTop-1] &= 0xffff;
            break dispatch;
          // Sign-extends from 16 bits, e.g. 40000 becomes -25536.
          case I2S : {
            short sh = (short) operands[operandsTop-1];
            operands[operandsTop-1] = sh;
            break dispatch;
          }
          // Pops two longs, four slots, and pushes one int, hence operandsTop -= 3; e.g. 5 against
          // 7 gives -1.
          case LCMP : {
            long long1 = (long) operands[operandsTop-4] << 32
                       | operands[operandsTop-3] & 0xffffffffL;
            long long2 = (long) operands[operandsTop-2] << 32
                       | operands[operandsTop-1] & 0xffffffffL;
            operandsTop -= 3;
            if (long1 == long2) {
              operands[operandsTop-1] = 0;
            } else if (long1 < long2) {
              operands[operandsTop-1] = -1;
            } else {
              operands[operandsTop-1] = 1;
            }
            break dispatch;
          }
          // With a NaN operand all three tests fail, so FCMPL yields -1 while FCMPG below yields
          // 1; DCMPL and DCMPG split the same way.
          case FCMPL : {
            float v1 = Float.intBitsToFloat( operands[operandsTop-2] );
            float v2 = Float.intBitsToFloat( operands[operandsTop-1] );
            operandsTop--;
            if( v1 > v2 )
              operands[operandsTop-1] = 1;
            else if ( v1 == v2 )
              operands[operandsTop-1] = 0;
            else
              operands[operandsTop-1] = -1;
            break dispatch;
          }
          case FCMPG : {
            float v1 = Float.intBitsToFloat( operands[operandsTop-2] );
            float v2 = Float.intBitsToFloat( operands[operandsTop-1] );
            operandsTop--;
            if( v1 < v2 )
              operands[operandsTop-1] = -1;
            else if ( v1 == v2 )
              operands[operandsTop-1] = 0;
            else
              operands[operandsTop-1] = 1;
            break dispatch;
          }
          case DCMPL : {
            long long1 = (long) operands[operandsTop-4] << 32
                       | operands[operandsTop-3] & 0xffffffffL;
            long long2 = (long) operands[operandsTop-2] << 32
                       | operands[operandsTop-1] & 0xffffffffL;
            double v1 = Double.longBitsToDouble( long1 );
            double v2 = Double.longBitsToDouble( long2 );
            operandsTop -= 3;
            if( v1 > v2 )
              operands[operandsTop-1] = 1;
            else if( v1 == v2 ) 
              operands[operandsTop-1] = 0;
            else
              operands[operandsTop-1] = -1;
            break dispatch;
          }
          case DCMPG : {
            long long1 = (long) operands[operandsTop-4] << 32
                       | operands[operandsTop-3] & 0xffffffffL;
            long long2 = (long) operands[operandsTop-2] << 32
                       | operands[operandsTop-1] & 0xffffffffL;
            double v1 = Double.longBitsToDouble( long1 );
            double v2 = Double.longBitsToDouble( long2 );
            operandsTop -= 3;
            if( v1 < v2 )
              operands[operandsTop-1] = -1;
            else if( v1 == v2 )
              operands[operandsTop-1] = 0;
            else 
              operands[operandsTop-1] = 1;
            break dispatch;
          }

          // Conditional branches: the offset is relative to the opcode.
          case IFEQ :
          case IFNULL :
            // IFNULL shares this test because a null reference is stored as 0.
            operandsTop--;
            if (operands[operandsTop] == 0) {
              // The compound assignment reads pc before its right side runs, so the two pc++ there
              // only fetch the offset bytes: with the opcode at 10, pc is 11 and an offset of 6
              // gives 11 + 6 - 1 = 16, the opcode address plus the offset.
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              // Not taken: skip the two offset bytes to reach the next opcode.
              pc += 2;
            }
            break dispatch;
          case IFNE :
          case IFNONNULL :
            operandsTop--;
            if (operands[operandsTop] != 0) {
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              pc += 2;
            }
            break dispatch;
          case IFLT :
            operandsTop--;
            if (operands[operandsTop] < 0) {
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              pc += 2;
            }
            break dispatch;
          case IFGE :
            operandsTop--;
            if (operands[operandsTop] >= 0) {
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              pc += 2;
            }
            break dispatch;
          case IFGT :
            operandsTop--;
            if (operands[operandsTop] > 0) {
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              pc += 2;
            }
            break dispatch;
          case IFLE :
            operandsTop--;
            if (operands[operandsTop] <= 0) {
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              pc += 2;
            }
            break dispatch;
          case IF_ICMPEQ :
          case IF_ACMPEQ :
            // After the pop, operands[operandsTop] is the value pushed first and operandsTop+1 the
            // second, matching value1 op value2.
            operandsTop -= 2;
            if (operands[operandsTop] == operands[operandsTop+1]) {
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              pc += 2;
            }
            break dispatch;
          case IF_ICMPNE :
          case IF_ACMPNE :
            operandsTop -= 2;
            if (operands[operandsTop] != operands[operandsTop+1]) {
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              pc += 2;
            }
            break dispatch;
          case IF_ICMPLT :
            operandsTop -= 2;
            if (operands[operandsTop] < operands[operandsTop+1]) {
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              pc += 2;
            }
            break dispatch;
          case IF_ICMPGE :
            operandsTop -= 2;
            if (operands[operandsTop] >= operands[operandsTop+1]) {
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              pc += 2;
            }
            break dispatch;
          case IF_ICMPGT :
            operandsTop -= 2;
            if (operands[operandsTop] > operands[operandsTop+1]) {
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              pc += 2;
            }
            break dispatch;
          case IF_ICMPLE :
            operandsTop -= 2;
            if (operands[operandsTop] <= operands[operandsTop+1]) {
              pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
            } else {
              pc += 2;
            }
            break dispatch;

          // A plain break leaves the switch but stays inside dispatch, falling through to the
          // shared branch code after the switch.
          case GOTO : // branch taken after the switch
            break;
          // Pushes the current pc, one past the JSR opcode, as a VALUE word, then branches like
          // GOTO; RET later jumps to whatever word the chosen local holds.
          case JSR :
            operands[operandsTop] = pc;
            operandType[operandsTop] = VALUE;
            operandsTop++;
            break;
          // The local index is an unsigned byte; pc is set straight from the word stored there.
          case RET : {
            int index = bytecodes[pc++] & 0xff;
            pc = localVars[localVarsBottom+index];
            break dispatch;
          }

          // Offsets are relative to the opcode's address; after the padding come default, low and
          // high as big-endian ints, then high-low+1 jump offsets.
          case TABLESWITCH : {
            // detect what the relative base address is to pc
            int baseAddr = pc-1;
            // skip padding up to the next multiple of four
            pc = ((pc-1)/4 + 1) * 4;
            int deflt = 0;
            // Big-endian 32-bit assembly; masking each byte keeps sign extension from setting the
            // higher bits.
            deflt |= ((bytecodes[pc++] & 0xff) << 24);
            deflt |= ((bytecodes[pc++] & 0xff) << 16);
            deflt |= ((bytecodes[pc++] & 0xff) << 8);
            deflt |= (bytecodes[pc++] & 0xff);

            int lo = 0;
            lo |= ((bytecodes[pc++] & 0xff) << 24);
            lo |= ((bytecodes[pc++] & 0xff) << 16);
            lo |= ((bytecodes[pc++] & 0xff) << 8);
            lo |= (bytecodes[pc++] & 0xff);

            int hi = 0;
            hi |= ((bytecodes[pc++] & 0xff) << 24);
            hi |= ((bytecodes[pc++] & 0xff) << 16);
            hi |= ((bytecodes[pc++] & 0xff) << 8);
            hi |= (bytecodes[pc++] & 0xff);

            operandsTop--;
            int key = operands[operandsTop];
            // In range: skip (key-lo) four-byte entries, so lo 3 and key 5 read the third offset.
            if (key >= lo && key <= hi) {
              pc += (key-lo)*4;
              int offset = 0;
              offset |= ((bytecodes[pc++] & 0xff) << 24);
              offset |= ((bytecodes[pc++] & 0xff) << 16);
              offset |= ((bytecodes[pc++] & 0xff) << 8);
              offset |= (bytecodes[pc++] & 0xff);
              pc = baseAddr + offset;
            } else {
              pc = baseAddr + deflt;
            }
            break dispatch;
          }
          // Same opening as TABLESWITCH, followed by nPairs pairs of match value and offset.
          case LOOKUPSWITCH : {
            // detect what the relative base address is to pc
            int baseAddr = pc-1;
            // skip padding up to the next multiple of four
            pc = ((pc-1)/4 + 1) * 4;
            int deflt = 0;
            deflt |= ((bytecodes[pc++] & 0xff) << 24);
            deflt |= ((bytecodes[pc++] & 0xff) << 16);
            deflt |= ((bytecodes[pc++] & 0xff) << 8);
            deflt |= (bytecodes[pc++] & 0xff);

            int nPairs = 0;
            nPairs |= ((bytecodes[pc++] & 0xff) << 24);
            nPairs |= ((bytecodes[pc++] & 0xff) << 16);
            nPairs |= ((bytecodes[pc++] & 0xff) << 8);
            nPairs |= (bytecodes[pc++] & 0xff);

            operandsTop--;
            int key = operands[operandsTop];
            boolean found = false;

            // pairs are sorted by match value
            for(int i=0; i<nPairs; i++) {
              int match = 0;
              match |= ((bytecodes[pc++] & 0xff) << 24);
              match |= ((bytecodes[pc++] & 0xff) << 16);
              match |= ((bytecodes[pc++] & 0xff) << 8);
              match |= (bytecodes[pc++] & 0xff);

              if (match == key) {
                int offset = 0;
                offset |= ((bytecodes[pc++] & 0xff) << 24);
                offset |= ((bytecodes[pc++] & 0xff) << 16);
                offset |= ((bytecodes[pc++] & 0xff) << 8);
                offset |= (bytecodes[pc++] & 0xff);
                pc = baseAddr + offset;
                found = true;
                break;
              }
              // Pairs are sorted ascending, so a match above the key ends the search early and the
              // default is used.
              if (match > key) {
                break;
              }
              // No match yet: skip this pair's offset to reach the next match.
              pc += 4;
            }
            if (!found) {
              pc = baseAddr + deflt;
            }
            break dispatch;
          }

          // The value and its tag are read before popMethod, which resets operandsTop to this
          // frame's operandsBottom, the caller's top after its arguments were taken.
          case IRETURN :
          case FRETURN :
          case ARETURN : {
            int value = operands[operandsTop-1];
            byte b = operandType[operandsTop-1];
            popMethod();
            operands[operandsTop] = value;
            operandType[operandsTop] = b;
            operandsTop++;
            break dispatch;
          }
          // Both words are read before the frame is popped and pushed on the caller with VALUE
          // tags.
          case LRETURN :
          case DRETURN : {
            int high = operands[operandsTop-2];
            int low = operands[operandsTop-1];
            popMethod();
            operands[operandsTop] = high;
            operandType[operandsTop] = VALUE;
            operands[operandsTop+1] = low;
            operandType[operandsTop+1] = VALUE;
            operandsTop += 2;
            break dispatch;
          }
          // popMethod also restores the caller's pc, so execution continues after the invoke.
          case RETURN :
            popMethod();
            break dispatch;

          // The constant-pool index is a big-endian unsigned 16-bit value; poolClasses and
          // poolMemberNums hold what that entry resolved to.
          case GETSTATIC : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            ClassDef newCD = cfc.poolClasses[indexNum];
            // If an initializer gets pushed, the saved pc is this opcode's address, so the
            // instruction runs again after <clinit> returns and then takes the other path.
            pc -= 3; //revert so we can be called again.
            if (makeSureIsInitialized(newCD)) {
              pc += 3;
              int memberNum = cfc.poolMemberNums[indexNum];
              // A negative member number means the field was not resolved; the exception is caught
              // below and reported with the current location.
              if (memberNum < 0) {
                throw new NoSuchFieldException();
              }
              if ((memberNum & ClassDef.STATICFIELD_FLAG) == 0) {
                throw new InternalError("Expected static field");
              }
              // The low 16 bits of memberNum index staticFields; higher bits carry flags such as
              // STATICFIELD_FLAG.
              StaticField staticField = 
                newCD.staticFields[(memberNum & 0xffff)];  // without extras
              // Each runner has its own copy of the value, selected by runnerNum; long and double
              // fields come from valuesJ and are split into high and low words.
              if (staticField.isLongField) {
                long l = staticField.valuesJ[runnerNum];
                operandsTop += 2;
                operands[operandsTop-2] = (int)(l >> 32);
                operandType[operandsTop-2] = VALUE;
                operands[operandsTop-1] = (int)l;
                operandType[operandsTop-1] = VALUE;
              } else {
                operandsTop++;
                operands[operandsTop-1] = staticField.valuesI[runnerNum];
                operandType[operandsTop-1] = 
                  (staticField.isReference ? REF : VALUE);
              }
            }
            break dispatch;
          }
          case PUTSTATIC : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            ClassDef newCD = cfc.poolClasses[indexNum];
            pc -= 3; //revert so we can be called again.
            if (makeSureIsInitialized(newCD)) {
              pc += 3;
              int memberNum = cfc.poolMemberNums[indexNum];
              if (memberNum < 0) {
                throw new NoSuchFieldException();
              }
              if ((memberNum & ClassDef.STATICFIELD_FLAG) == 0) {
                throw new InternalError("Expected static field");
              }
              StaticField staticField = 
                newCD.staticFields[(memberNum & 0xffff)];  // without extras
              // The tag of the stored word is not kept; markInstances decides from the field's
              // isReference flag whether the value is a root.
              if (staticField.isLongField) {
                long l = (long) operands[operandsTop-2] << 32
                       | operands[operandsTop-1] & 0xffffffffL;
                staticField.valuesJ[runnerNum] = l;
                operandsTop -= 2;
              } else {
                staticField.valuesI[runnerNum] = operands[operandsTop-1];
                operandsTop--;
              }
            }
            break dispatch;
          }
          // The low 16 bits of memberNum are the word offset in instanceData; LONGFIELD_FLAG marks
          // a two-word field and REFFIELD_FLAG a reference.
          case GETFIELD : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            int memberNum = cfc.poolMemberNums[indexNum];
            if (memberNum < 0) {
              throw new NoSuchFieldException();
            }
            ClassDef newCD = cfc.poolClasses[indexNum];
            int ref = operands[operandsTop-1];
            if (operandType[operandsTop-1] != REF) {
              throw new InternalError("Expected REF");
            }
            // References are heap indices and 0 is null, so any non-positive value raises
            // NullPointerException.
            if (ref <= 0) {
              exceptionClass   = "java/lang/NullPointerException";
              break dispatch;
            }
            Instance inst = theHeap.heapArray[ref];
            // is it a long?
            if ((memberNum & ClassDef.LONGFIELD_FLAG) != 0) {
              // A long field replaces the one-word reference with two words, so the stack grows by
              // one.
              operandsTop++;
              operands[operandsTop-2] = inst.instanceData[(memberNum & 0xffff)];
              operandType[operandsTop-2] = VALUE;
              operands[operandsTop-1] = inst.instanceData[(memberNum & 0xffff)+1];
              operandType[operandsTop-1] = VALUE;
            } else {
              operands[operandsTop-1] = inst.instanceData[(memberNum & 0xffff)];
              operandType[operandsTop-1] = 
                ((memberNum & ClassDef.REFFIELD_FLAG) != 0) ? REF : VALUE;
            }
            break dispatch;
          }
          case PUTFIELD : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            int memberNum = cfc.poolMemberNums[indexNum];
            if (memberNum < 0) {
              throw new NoSuchFieldException();
            }
            ClassDef newCD = cfc.poolClasses[indexNum];
            // is it a long?
            if ((memberNum & ClassDef.LONGFIELD_FLAG) != 0) {
              // The stack holds ref, high, low: all three are popped at once and read above the
              // new top.
              operandsTop -= 3;
              int ref = operands[operandsTop];
              if (operandType[operandsTop] != REF) {
                throw new InternalError("Expected REF");
              }
              if (ref <= 0) {
                exceptionClass   = "java/lang/NullPointerException";
                break dispatch;
              }
              Instance inst = theHeap.heapArray[ref];
              inst.instanceData[(memberNum & 0xffff)] = operands[operandsTop+1];
              inst.instanceData[(memberNum & 0xffff)+1] = operands[operandsTop+2];
              break dispatch;
            }
            // One-word field: ref and value are popped and read above the new top.
            operandsTop -= 2;
            int ref = operands[operandsTop];
            if (operandType[operandsTop] != REF) {
              throw new InternalError("Expected REF");
            }
            if (ref <= 0) {
              exceptionClass   = "java/lang/NullPointerException";
              break dispatch;
            }
            Instance inst = theHeap.heapArray[ref];
            inst.instanceData[(memberNum & 0xffff)] =  operands[operandsTop+1];
            break dispatch;
          }

          // The method slot is resolved in the referenced class only to count arguments and find
          // the receiver; the call then uses the same slot number in the receiver's own class,
          // which relies on subclasses keeping their inherited method numbers.
          case INVOKEVIRTUAL : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            int memberNum = cfc.poolMemberNums[indexNum];
            if (memberNum < 0) {
              throw new NoSuchMethodException();
            }
            // Example: a method taking an int and a long has 3 argument words, so the receiver
            // sits at operandsTop-4.
            int indexOfPushedObject = operandsTop - cfc.poolClasses[indexNum]
              .methods[memberNum].numArgWords-1;
            if (operandType[indexOfPushedObject] != REF) {
              throw new InternalError("Expected REF");
            }
            int ref = operands[indexOfPushedObject];
            if(ref <= 0) {
              exceptionClass   = "java/lang/NullPointerException";
              break dispatch;
            }
            Instance inst = theHeap.heapArray[ref];
            callMethod(inst.myClass.methods[memberNum]);
            break dispatch;
          }
          // No dynamic lookup: the resolved method is called directly once the receiver passes the
          // null check.
          case INVOKESPECIAL : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            int memberNum = cfc.poolMemberNums[indexNum];
            if (memberNum < 0) {
              throw new NoSuchMethodException();
            }
            Method meth = cfc.poolClasses[indexNum].methods[memberNum];
            int indexOfPushedObject = operandsTop - meth.numArgWords - 1;
            if (operandType[indexOfPushedObject] != REF) {
              throw new InternalError("Expected REF");
            }
            int ref = operands[indexOfPushedObject];
            if(ref <= 0) {
              exceptionClass   = "java/lang/NullPointerException";
              break dispatch;
            }
            callMethod(meth);
            break dispatch;
          }
          // No receiver, so no null check.
          case INVOKESTATIC : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            int memberNum = cfc.poolMemberNums[indexNum];
            if (memberNum < 0) {
              throw new NoSuchMethodException();
            }
            ClassDef newCD = cfc.poolClasses[indexNum];
            Method meth = newCD.methods[memberNum];
            callMethod(meth);
            // pushed after the call, so the initializer runs first
            makeSureIsInitialized(newCD);
            break dispatch;
          }
          // The count byte includes the receiver, so top minus count is its slot; the fourth
          // operand byte is skipped.
          case INVOKEINTERFACE : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            int indexOfPushedObject = operandsTop - (bytecodes[pc++] & 0xff);
            pc++;
            if (operandType[indexOfPushedObject] != REF) {
              throw new InternalError("Expected REF");
            }
            int ref = operands[indexOfPushedObject];
            if (ref <= 0) {
              exceptionClass   = "java/lang/NullPointerException";
              break dispatch;
            }
            Instance inst = theHeap.heapArray[ref];
            // interface methods are looked up by name
            callMethod(inst.myClass.getMethodByName(
                cfc.myClass.constants.strings[indexNum], true));
            break dispatch;
          }

          // Same retry pattern as GETSTATIC: the object is created only once the class and its
          // superclasses are initialized for this runner.
          case NEW : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            ClassDef newCD = cfc.poolClasses[indexNum];
            pc -= 3; //revert so we can be called again.
            if (makeSureIsInitialized(newCD)) {
              pc += 3;
              // addInstance returns the heap index that stands for the reference on the stack.
              operands[operandsTop] = theHeap.addInstance(newCD.createInstance());
              operandType[operandsTop] = REF;
              operandsTop++;
            }
            break dispatch;
          }
          case NEWARRAY : {
            ArrayClass arr = null;
            // The atype byte uses the JVM newarray codes, matching the T_ constants.
            switch (bytecodes[pc++]) {
              case T_BOOLEAN : arr = arrayOfBoolean; break;
              case T_CHAR    : arr = arrayOfChar;    break;
              case T_FLOAT   : arr = arrayOfFloat;   break;
              case T_DOUBLE  : arr = arrayOfDouble;  break;
              case T_BYTE    : arr = arrayOfByte;    break;
              case T_SHORT   : arr = arrayOfShort;   break;
              case T_INT     : arr = arrayOfInt;     break;
              case T_LONG    : arr = arrayOfLong;    break;
              default : break;
            } 
 
            // The length stays on the stack when the exception is raised; the exception frame is
            // built above it.
            if (operands[operandsTop-1] < 0) {
              exceptionClass = "java/lang/NegativeArraySizeException";
              break dispatch;
            }

            operands[operandsTop-1] = theHeap.addInstance(
                arr.createInstance(operands[operandsTop-1]));
            operandType[operandsTop-1] = REF;
            break dispatch;
          }
          case ANEWARRAY : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            // get class and then get array class that is appropriate.
            ClassDef arr = defLoader.getArrayClassDef(cfc.poolClasses[indexNum]);
            if (operands[operandsTop-1] < 0) {
              exceptionClass = "java/lang/NegativeArraySizeException";
              break dispatch;
            }
            operands[operandsTop-1] = theHeap.addInstance(
                arr.createInstance(operands[operandsTop-1]));
            operandType[operandsTop-1] = REF;
            break dispatch;
          }
          case ARRAYLENGTH : {
            int ref = operands[operandsTop-1];
            if (operandType[operandsTop-1] != REF) {
              throw new InternalError("Expected REF");
            }
            if (ref <= 0) {
              exceptionClass   = "java/lang/NullPointerException";
              break dispatch;
            }
            // The result is a plain int, so the slot's tag switches from REF to VALUE.
            operandType[operandsTop-1] = VALUE;
            Instance inst = theHeap.heapArray[ref];
            // two-word elements are marked with nativeData == TRUE
            if( inst.nativeData == Boolean.TRUE ) {
              // Example: a long[3] holds 6 words and reports 3.
              operands[operandsTop-1] = inst.instanceData.length / 2;
            } else {
              operands[operandsTop-1] = inst.instanceData.length;
            }
            break dispatch;
          }
          case ATHROW : {
            if (operandType[operandsTop-1] != REF) {
              throw new InternalError("Expected REF");
            }
            int ref = operands[operandsTop-1];
            if (ref <= 0) {
              exceptionClass   = "java/lang/NullPointerException";
              break dispatch;
            }
            // The operand stack is cut back to just the exception at operandsBottom, the layout a
            // handler expects; exceptionThrown starts the handler search below.
            operands[operandsBottom] = ref;
            operandType[operandsBottom] = REF;
            operandsTop = operandsBottom+1;
            exceptionThrown = true;
            break dispatch;
          }
          case CHECKCAST : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            ClassDef newCD = cfc.poolClasses[indexNum];
            if (operandType[operandsTop-1] != REF) {
              throw new InternalError("Expected REF");
            }
            int ref = operands[operandsTop-1];
            // Null always passes, and the reference stays on the stack either way; a failed check
            // raises ClassCastException naming both classes.
            if (ref > 0) {
              Instance inst = theHeap.heapArray[ref];
              if (!inst.myClass.instanceIsInstanceOf(newCD)) {
                exceptionClass   = "java/lang/ClassCastException";
                exceptionMessage = "An instance of "+
                    inst.myClass.getNameForHuman()+" is not an instance of "+
                    newCD.getNameForHuman();
              }
            }
            break dispatch;
          }
          case INSTANCEOF : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            ClassDef newCD = cfc.poolClasses[indexNum];
            if (operandType[operandsTop-1] != REF) {
              throw new InternalError("Expected REF");
            }
            int ref = operands[operandsTop-1];
            operandType[operandsTop-1] = VALUE;
            // null is an instance of nothing, giving 0.
            if (ref <= 0) {
              operands[operandsTop-1] = 0;
              break dispatch;
            }
            Instance inst = theHeap.heapArray[ref];
            if (inst.myClass.instanceIsInstanceOf(newCD)) {
              operands[operandsTop-1] = 1;
            } else {
              operands[operandsTop-1] = 0;
            }
            break dispatch;
          }

          case MONITORENTER :
          case MONITOREXIT :
          case NOP :
            break dispatch;

          // WIDE gives the following load, store, ret or iinc a 16-bit local index; for iinc the
          // increment also becomes a signed 16-bit value.
          case WIDE : {
            byte widebc = bytecodes[pc++];
            int index = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            switch (widebc) {
              case IINC : {
                int value = bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff;
                localVars[localVarsBottom+index] += value;
                break dispatch;
              }
              case RET :
                pc = localVars[localVarsBottom+index];
                break dispatch;
              case ILOAD :
              case FLOAD :
              case ALOAD :
                operands[operandsTop] = localVars[localVarsBottom+index];
                operandType[operandsTop++] = localVarType[localVarsBottom+index];
                break dispatch;
              case LLOAD :
              case DLOAD :
                operands[operandsTop] = localVars[localVarsBottom+index];
                operandType[operandsTop++] = localVarType[localVarsBottom+index];
                operands[operandsTop] = localVars[localVarsBottom+index+1];
                operandType[operandsTop++] = localVarType[localVarsBottom+index+1];
                break dispatch;
              case ISTORE :
              case FSTORE :
              case ASTORE :
                localVars[localVarsBottom+index] = operands[--operandsTop];
                localVarType[localVarsBottom+index] = operandType[operandsTop];
                break dispatch;
              case LSTORE :
              case DSTORE :
                localVars[localVarsBottom+index+1] = operands[--operandsTop];
                localVarType[localVarsBottom+index+1] = operandType[operandsTop];
                localVars[localVarsBottom+index] = operands[--operandsTop];
                localVarType[localVarsBottom+index] = operandType[operandsTop];
                break dispatch;
              default:
                System.out.println("Didn't handle WIDE bytecode "+(widebc & 0xff));
                break dispatch;
            }
          }
          case MULTIANEWARRAY : {
            int indexNum = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            int numDims = bytecodes[pc++] & 0xff;
            ArrayClass arr = (ArrayClass)cfc.poolClasses[indexNum];
            // The numDims lengths sit on the stack with the first dimension lowest; dropping
            // numDims-1 slots leaves the first at operandsTop-1, where the reference replaces it.
            // Example: new int[2][3] has 2, 3 on the stack; after dropping one slot, lengths start
            // at the 2.
            operandsTop -= numDims-1;
            int ref = newMultiDimArray(arr, numDims, operands, operandsTop-1);
            if (ref < 0) {
              exceptionClass = "java/lang/NegativeArraySizeException";
              break dispatch;
            }
            operands[operandsTop-1] = ref;
            operandType[operandsTop-1] = REF;
            break dispatch;
          }
          // Falls through into GOTO_W after pushing the current pc as a VALUE word.
          case JSR_W : // branch like goto_w
            operands[operandsTop] = pc;
            operandType[operandsTop] = VALUE;
            operandsTop++;
          case GOTO_W : {
            int offset = 0;
            offset |= ((bytecodes[pc++] & 0xff) << 24);
            offset |= ((bytecodes[pc++] & 0xff) << 16);
            offset |= ((bytecodes[pc++] & 0xff) << 8);
            offset |= (bytecodes[pc++] & 0xff);
            // pc has moved five bytes past the opcode, so subtracting 5 makes the offset relative
            // to the opcode.
            pc += offset - 5;
            break dispatch;
          }

          case ACONST_NULL :
            operands[operandsTop] = 0;
            operandType[operandsTop++] = REF;
            break dispatch;
          case ICONST_M1 :
            operands[operandsTop] = -1;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case ICONST_0 :
            operands[operandsTop] = 0;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case ICONST_1 :
            operands[operandsTop] = 1;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case ICONST_2 :
            operands[operandsTop] = 2;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case ICONST_3 :
            operands[operandsTop] = 3;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case ICONST_4 :
            operands[operandsTop] = 4;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case ICONST_5 :
            operands[operandsTop] = 5;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          // Longs and doubles are pushed as high word, then low word.
          case LCONST_0 :
            operands[operandsTop] = 0;
            operandType[operandsTop++] = VALUE;
            operands[operandsTop] = 0;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case LCONST_1 :
            operands[operandsTop] = 0;
            operandType[operandsTop++] = VALUE;
            operands[operandsTop] = 1;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case FCONST_0 :
            operands[operandsTop] = 0;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case FCONST_1 :
            // floatToIntBits(1) stores the bit pattern of 1.0f.
            operands[operandsTop] = Float.floatToIntBits( 1 );
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case FCONST_2 :
            operands[operandsTop] = Float.floatToIntBits( 2 );
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case DCONST_0 :
            operands[operandsTop] = 0;
            operandType[operandsTop++] = VALUE;
            operands[operandsTop] = 0;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case DCONST_1 :
            // High word of Double.doubleToLongBits(1.0); the low word is zero.
            operands[operandsTop] = 1072693248;
            operandType[operandsTop++] = VALUE;
            operands[operandsTop] = 0;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case BIPUSH :
            // bytecodes holds signed bytes, so BIPUSH sign-extends for free: 0xFE pushes -2.
            operands[operandsTop] = bytecodes[pc++];
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case SIPUSH :
            // High byte signed and low byte masked, giving a signed 16-bit value.
            operands[operandsTop] = bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff;
            operandType[operandsTop++] = VALUE;
            break dispatch;
          case LDC : {
            int index = bytecodes[pc++] & 0xff;
            // String constants are pushed as interned heap strings; int and float constants come
            // from values as raw words.
            if (constants.types[index] == ConstantPool.CONSTANT_String) {
              operands[operandsTop] = theHeap.getInternedString(constants.strings[index]);
              operandType[operandsTop++] = REF;
            } else {
              operands[operandsTop] = constants.values[index];
              operandType[operandsTop++] = VALUE;
            }
            break dispatch;
          }
          case LDC_W : {
            int index = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            if (constants.types[index] == ConstantPool.CONSTANT_String) {
              operands[operandsTop] = theHeap.getInternedString(constants.strings[index]);
              operandType[operandsTop++] = REF;
            } else {
              operands[operandsTop] = constants.values[index];
              operandType[operandsTop++] = VALUE;
            }
            break dispatch;
          }
          case LDC2_W : {
            int index = (bytecodes[pc++] & 0xff) << 8 | bytecodes[pc++] & 0xff;
            // A long or double constant occupies two pool entries, read here as the high word at
            // index and the low word at index+1.
            operands[operandsTop] = constants.values[index];
            operandType[operandsTop++] = VALUE;
            operands[operandsTop] = constants.values[index+1];
            operandType[operandsTop++] = VALUE;
            break dispatch;
          }

          // Tags are copied along with the words, so a reference stays marked REF after a load.
          case ILOAD :
          case FLOAD :
          case ALOAD : {
            int index = bytecodes[pc++] & 0xff;
            operands[operandsTop] = localVars[localVarsBottom+index];
            operandType[operandsTop++] = localVarType[localVarsBottom+index];
            break dispatch;
          }
          case LLOAD :
          case DLOAD : {
            int index = bytecodes[pc++] & 0xff;
            operands[operandsTop] = localVars[localVarsBottom+index];
            operandType[operandsTop++] = localVarType[localVarsBottom+index];
            operands[operandsTop] = localVars[localVarsBottom+index+1];
            operandType[operandsTop++] = localVarType[localVarsBottom+index+1];
            break dispatch;
          }
          case ILOAD_0 :
          case FLOAD_0 :
          case ALOAD_0 :
            operands[operandsTop] = localVars[localVarsBottom];
            operandType[operandsTop++] = localVarType[localVarsBottom];
            break dispatch;
          case ILOAD_1 :
          case FLOAD_1 :
          case ALOAD_1 :
            operands[operandsTop] = localVars[localVarsBottom+1];
            operandType[operandsTop++] = localVarType[localVarsBottom+1];
            break dispatch;
          case ILOAD_2 :
          case FLOAD_2 :
          case ALOAD_2 :
            operands[operandsTop] = localVars[localVarsBottom+2];
            operandType[operandsTop++] = localVarType[localVarsBottom+2];
            break dispatch;
          case ILOAD_3 :
          case FLOAD_3 :
          case ALOAD_3 :
            operands[operandsTop] = localVars[localVarsBottom+3];
            operandType[operandsTop++] = localVarType[localVarsBottom+3];
            break dispatch;
          case LLOAD_0 :
          case DLOAD_0 :
            operands[operandsTop] = localVars[localVarsBottom];
            operandType[operandsTop++] = localVarType[localVarsBottom];
            operands[operandsTop] = localVars[localVarsBottom+1];
            operandType[operandsTop++] = localVarType[localVarsBottom+1];
            break dispatch;
          case LLOAD_1 :
          case DLOAD_1 :
            operands[operandsTop] = localVars[localVarsBottom+1];
            operandType[operandsTop++] = localVarType[localVarsBottom+1];
            operands[operandsTop] = localVars[localVarsBottom+2];
            operandType[operandsTop++] = localVarType[localVarsBottom+2];
            break dispatch;
          case LLOAD_2 :
          case DLOAD_2 :
            operands[operandsTop] = localVars[localVarsBottom+2];
            operandType[operandsTop++] = localVarType[localVarsBottom+2];
            operands[operandsTop] = localVars[localVarsBottom+3];
            operandType[operandsTop++] = localVarType[localVarsBottom+3];
            break dispatch;
          case LLOAD_3 :
          case DLOAD_3 :
            operands[operandsTop] = localVars[localVarsBottom+3];
            operandType[operandsTop++] = localVarType[localVarsBottom+3];
            operands[operandsTop] = localVars[localVarsBottom+4];
            operandType[operandsTop++] = localVarType[localVarsBottom+4];
            break dispatch;

          // One word per element; the tag comes from the opcode, REF only for AALOAD.
          case IALOAD :
          case FALOAD :
          case AALOAD :
          case BALOAD :
          case CALOAD :
          case SALOAD : {
            operandsTop--;
            int index = operands[operandsTop];
            int ref   = operands[operandsTop-1];
            if (operandType[operandsTop-1] != REF)  throw new InternalError("Expected REF");
            if (ref <= 0) {
              exceptionClass   = "java/lang/NullPointerException";
              break dispatch;
            }
            Instance inst = theHeap.heapArray[ref];
            if (index < 0) { 
              exceptionClass = "java/lang/ArrayIndexOutOfBoundsException"; 
              exceptionMessage = "Index "+index+" is < 0";
              break dispatch; 
            }
            if (index >= inst.instanceData.length) {
              exceptionClass = "java/lang/ArrayIndexOutOfBoundsException"; 
              exceptionMessage = "Index "+index+" is >= "+inst.instanceData.length;
              break dispatch; 
            }
            operands[operandsTop-1] = inst.instanceData[index];
            // bytecodes[pc-1] is the opcode just read, since these opcodes have no operand bytes.
            operandType[operandsTop-1]  = (bytecodes[pc-1] == AALOAD) ? REF : VALUE;
            break dispatch;
          }
          // The index is doubled to a word offset, so bounds are checked in words: index 3 of a
          // long[3] is word 6, equal to the length of 6, and fails.
          case LALOAD :
          case DALOAD : {
            // two words per element
            int index = operands[operandsTop-1]*2;
            // The array and index slots are overwritten by the two result words, so operandsTop
            // does not change.
            int ref   = operands[operandsTop-2];
            if (operandType[operandsTop-2] != REF)  throw new InternalError("Expected REF");
            if (ref <= 0) {
              exceptionClass   = "java/lang/NullPointerException";
              break dispatch;
            }
            Instance inst = theHeap.heapArray[ref];
            if (index < 0) { 
              exceptionClass = "java/lang/ArrayIndexOutOfBoundsException"; 
              exceptionMessage = "Index "+index+" is < 0";
              break dispatch; 
            }
            if (index >= inst.instanceData.length) { 
              exceptionClass = "java/lang/ArrayIndexOutOfBoundsException"; 
              exceptionMessage = "Index "+index+" is >= "+inst.instanceData.length;
              break dispatch; 
            }
            operands[operandsTop-2] = inst.instanceData[index];
            operandType[operandsTop-2] = VALUE;
            operands[operandsTop-1] = inst.instanceData[index+1];
            operandType[operandsTop-1] = VALUE;
            break dispatch;
          }

          case ISTORE :
          case FSTORE :
          case ASTORE : {
            int index = bytecodes[pc++] & 0xff;
            // The pre-decrement pops the word; its tag is read from the same slot afterwards.
            localVars[localVarsBottom+index] = operands[--operandsTop];
            localVarType[localVarsBottom+index] = operandType[operandsTop];
            break dispatch;
          }
          case LSTORE :
          case DSTORE : {
            int index = bytecodes[pc++] & 0xff;
            // The top word is the low one, so it goes to index+1 and the high word to index.
            localVars[localVarsBottom+index+1] = operands[--operandsTop];
            localVarType[localVarsBottom+index+1] = operandType[operandsTop];
            localVars[localVarsBottom+index] = operands[--operandsTop];
            localVarType[localVarsBottom+index] = operandType[operandsTop];
            break dispatch;
          }
          case ISTORE_0 :
          case FSTORE_0 :
          case ASTORE_0 :
            localVars[localVarsBottom] = operands[--operandsTop];
            localVarType[localVarsBottom] = operandType[operandsTop];
            break dispatch;
          case ISTORE_1 :
          case FSTORE_1 :
          case ASTORE_1 :
            localVars[localVarsBottom+1] = operands[--operandsTop];
            localVarType[localVarsBottom+1] = operandType[operandsTop];
            break dispatch;
          case ISTORE_2 :
          case FSTORE_2 :
          case ASTORE_2 :
            localVars[localVarsBottom+2] = operands[--operandsTop];
            localVarType[localVarsBottom+2] = operandType[operandsTop];
            break dispatch;
          case ISTORE_3 :
          case FSTORE_3 :
          case ASTORE_3 :
            localVars[localVarsBottom+3] = operands[--operandsTop];
            localVarType[localVarsBottom+3] = operandType[operandsTop];
            break dispatch;
          case LSTORE_0 :
          case DSTORE_0 :
            localVars[localVarsBottom+1] = operands[--operandsTop];
            localVarType[localVarsBottom+1] = operandType[operandsTop];
            localVars[localVarsBottom] = operands[--operandsTop];
            localVarType[localVarsBottom] = operandType[operandsTop];
            break dispatch;
          case LSTORE_1 :
          case DSTORE_1 :
            localVars[localVarsBottom+2] = operands[--operandsTop];
            localVarType[localVarsBottom+2] = operandType[operandsTop];
            localVars[localVarsBottom+1] = operands[--operandsTop];
            localVarType[localVarsBottom+1] = operandType[operandsTop];
            break dispatch;
          case LSTORE_2 :
          case DSTORE_2 :
            localVars[localVarsBottom+3] = operands[--operandsTop];
            localVarType[localVarsBottom+3] = operandType[operandsTop];
            localVars[localVarsBottom+2] = operands[--operandsTop];
            localVarType[localVarsBottom+2] = operandType[operandsTop];
            break dispatch;
          case LSTORE_3 :
          case DSTORE_3 :
            localVars[localVarsBottom+4] = operands[--operandsTop];
            localVarType[localVarsBottom+4] = operandType[operandsTop];
            localVars[localVarsBottom+3] = operands[--operandsTop];
            localVarType[localVarsBottom+3] = operandType[operandsTop];
            break dispatch;

          case IASTORE :
          case FASTORE :
          case AASTORE :
          case BASTORE :
          case CASTORE :
          case SASTORE : {
            // The opcode is the byte just before pc, read before the pops.
            boolean isRef = (bytecodes[pc-1] == AASTORE);
            operandsTop -= 3;
            int index = operands[operandsTop+1];
            int ref   = operands[operandsTop];
            if (operandType[operandsTop] != REF)  throw new InternalError("Expected REF");
            if (ref <= 0) {
              exceptionClass   = "java/lang/NullPointerException";
              break dispatch;
            }
            Instance inst = theHeap.heapArray[ref];
            int toStore = operands[operandsTop+2];
            if (index < 0) { 
              exceptionClass = "java/lang/ArrayIndexOutOfBoundsException"; 
              exceptionMessage = "Index "+index+" is < 0";
              break dispatch; 
            }
            if (index >= inst.instanceData.length) { 
              exceptionClass = "java/lang/ArrayIndexOutOfBoundsException"; 
              exceptionMessage = "Index "+index+" is >= "+inst.instanceData.length;
              break dispatch; 
            }
            // Reference stores are checked against the array's component class; null can always be
            // stored.
            if (isRef && (toStore > 0)) {
              if (!theHeap.heapArray[toStore].myClass.instanceIsInstanceOf(((ArrayClass)inst.myClass).getComponentClass())) {
                exceptionClass = "java/lang/ArrayStoreException"; 
                exceptionMessage = theHeap.heapArray[toStore].myClass.getNameForHuman()+" is not a "+((ArrayClass)inst.myClass).getComponentClass().getNameForHuman();
                break dispatch;
              }
            }
            inst.instanceData[index] = toStore;
            break dispatch;
          }
          case LASTORE :
          case DASTORE : {
            // The stack holds ref, index, high, low; all four are popped and read above the new
            // top.
            operandsTop -= 4;
            // two words per element
            int index = operands[operandsTop+1]*2;
            int ref   = operands[operandsTop];
            if (operandType[operandsTop] != REF)  throw new InternalError("Expected REF");
            if (ref <= 0) {
              exceptionClass   = "java/lang/NullPointerException";
              break dispatch;
            }
            Instance inst = theHeap.heapArray[ref];
            if (index < 0) { 
              exceptionClass = "java/lang/ArrayIndexOutOfBoundsException"; 
              exceptionMessage = "Index "+index+" is < 0";
              break dispatch; 
            }
            if (index >= inst.instanceData.length) { 
              exceptionClass = "java/lang/ArrayIndexOutOfBoundsException"; 
              exceptionMessage = "Index "+index+" is >= "+inst.instanceData.length;
              break dispatch; 
            }
            inst.instanceData[index] = operands[operandsTop+2];
            inst.instanceData[index+1] = operands[operandsTop+3];
            break dispatch;
          }

          case POP :
            operandsTop--;
            break dispatch;
          // Also pops one long or double, as its two words.
          case POP2 :
            operandsTop -= 2;
            break dispatch;
          // Tags are copied with each word so duplicated references stay visible to the collector.
          case DUP :
            operands[operandsTop] = operands[operandsTop-1];
            operandType[operandsTop] = operandType[operandsTop-1];
            operandsTop++;
            break dispatch;
          // Uses the free slot at operandsTop as scratch: a, b becomes b, a, b.
          case DUP_X1 :
            operands[operandsTop] = operands[operandsTop-1];
            operandType[operandsTop] = operandType[operandsTop-1];
            operands[operandsTop-1] = operands[operandsTop-2];
            operandType[operandsTop-1] = operandType[operandsTop-2];
            operands[operandsTop-2] = operands[operandsTop];
            operandType[operandsTop-2] = operandType[operandsTop];
            operandsTop++;
            break dispatch;
          // a, b, c becomes c, a, b, c.
          case DUP_X2 :
            operands[operandsTop] = operands[operandsTop-1];
            operandType[operandsTop] = operandType[operandsTop-1];
            operands[operandsTop-1] = operands[operandsTop-2];
            operandType[operandsTop-1] = operandType[operandsTop-2];
            operands[operandsTop-2] = operands[operandsTop-3];
            operandType[operandsTop-2] = operandType[operandsTop-3];
            operands[operandsTop-3] = operands[operandsTop];
            operandType[operandsTop-3] = operandType[operandsTop];
            operandsTop++;
            break dispatch;
          // Copies the top two words: a, b becomes a, b, a, b.
          case DUP2 :
            operands[operandsTop] = operands[operandsTop-2];
            operandType[operandsTop] = operandType[operandsTop-2];
            operands[operandsTop+1] = operands[operandsTop-1];
            operandType[operandsTop+1] = operandType[operandsTop-1];
            operandsTop += 2;
            break dispatch;
          // a, b, c becomes b, c, a, b, c; the slots at operandsTop and operandsTop+1 hold the
          // copies first.
          case DUP2_X1 :
            operands[operandsTop+1] = operands[operandsTop-1];
            operandType[operandsTop+1] = operandType[operandsTop-1];
            operands[operandsTop] = operands[operandsTop-2];
            operandType[operandsTop] = operandType[operandsTop-2];
            operands[operandsTop-1] = operands[operandsTop-3];
            operandType[operandsTop-1] = operandType[operandsTop-3];
            operands[operandsTop-2] = operands[operandsTop+1];
            operandType[operandsTop-2] = operandType[operandsTop+1];
            operands[operandsTop-3] = operands[operandsTop];
            operandType[operandsTop-3] = operandType[operandsTop];
            operandsTop += 2;
            break dispatch;
          // a, b, c, d becomes c, d, a, b, c, d.
          case DUP2_X2 :
            operands[operandsTop+1] = operands[operandsTop-1];
            operandType[operandsTop+1] = operandType[operandsTop-1];
            operands[operandsTop] = operands[operandsTop-2];
            operandType[operandsTop] = operandType[operandsTop-2];
            operands[operandsTop-1] = operands[operandsTop-3];
            operandType[operandsTop-1] = operandType[operandsTop-3];
            operands[operandsTop-2] = operands[operandsTop-4];
            operandType[operandsTop-2] = operandType[operandsTop-4];
            operands[operandsTop-3] = operands[operandsTop+1];
            operandType[operandsTop-3] = operandType[operandsTop+1];
            operands[operandsTop-4] = operands[operandsTop];
            operandType[operandsTop-4] = operandType[operandsTop];
            operandsTop += 2;
            break dispatch;
          case SWAP : {
            int t = operands[operandsTop-1];
            byte b = operandType[operandsTop-1];
            operands[operandsTop-1] = operands[operandsTop-2];
            operandType[operandsTop-1] = operandType[operandsTop-2];
            operands[operandsTop-2] = t;
            operandType[operandsTop-2] = b;
            break dispatch;
          }

          // Arithmetic
          case IADD :
            // Java int arithmetic wraps on overflow, as the bytecode requires.
            operands[operandsTop-2] += operands[operandsTop-1];
            operandsTop--;
            break dispatch;
          // Long arithmetic joins each operand's two words, computes in Java and splits the result
          // back into the lower operand's slots.
          case LADD : {
            long l = ((long) operands[operandsTop-4] << 32
                   | operands[operandsTop-3] & 0xffffffffL) + ((long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL);
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          // Floats are unpacked from and repacked into their int bit patterns.
          case FADD : {
            float f = Float.intBitsToFloat(operands[operandsTop-2])
                    + Float.intBitsToFloat(operands[operandsTop-1]);
            operandsTop--;
            operands[operandsTop-1] = Float.floatToIntBits(f);
            break dispatch;
          }
          case DADD : {
            double d = Double.longBitsToDouble((long) operands[operandsTop-4] << 32
                     | operands[operandsTop-3] & 0xffffffffL)
                     + Double.longBitsToDouble((long) operands[operandsTop-2] << 32
                     | operands[operandsTop-1] & 0xffffffffL);
            long l = Double.doubleToLongBits(d);
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case ISUB :
            operands[operandsTop-2] -= operands[operandsTop-1];
            operandsTop--;
            break dispatch;
          case LSUB : {
            long l = ((long) operands[operandsTop-4] << 32
                   | operands[operandsTop-3] & 0xffffffffL) - ((long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL);
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case FSUB : {
            float f = Float.intBitsToFloat(operands[operandsTop-2])
                    - Float.intBitsToFloat(operands[operandsTop-1]);
            operandsTop--;
            operands[operandsTop-1] = Float.floatToIntBits(f);
            break dispatch;
          }
          case DSUB : {
            double d = Double.longBitsToDouble((long) operands[operandsTop-4] << 32
                     | operands[operandsTop-3] & 0xffffffffL)
                     - Double.longBitsToDouble((long) operands[operandsTop-2] << 32
                     | operands[operandsTop-1] & 0xffffffffL);
            long l = Double.doubleToLongBits(d);
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case IMUL :
            operands[operandsTop-2] *= operands[operandsTop-1];
            operandsTop--;
            break dispatch;
          case LMUL : {
            long l = ((long) operands[operandsTop-4] << 32
                   | operands[operandsTop-3] & 0xffffffffL) * ((long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL);
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case FMUL : {
            float f = Float.intBitsToFloat(operands[operandsTop-2])
                    * Float.intBitsToFloat(operands[operandsTop-1]);
            operandsTop--;
            operands[operandsTop-1] = Float.floatToIntBits(f);
            break dispatch;
          }
          case DMUL : {
            double d = Double.longBitsToDouble((long) operands[operandsTop-4] << 32
                     | operands[operandsTop-3] & 0xffffffffL)
                     * Double.longBitsToDouble((long) operands[operandsTop-2] << 32
                     | operands[operandsTop-1] & 0xffffffffL);
            long l = Double.doubleToLongBits(d);
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          // Only a zero divisor raises an exception; Integer.MIN_VALUE / -1 wraps to
          // Integer.MIN_VALUE in Java, as the bytecode requires.
          case IDIV : {
            int num = operands[operandsTop-1];
            if (num == 0) {
              exceptionClass = "java/lang/ArithmeticException";
              exceptionMessage = "Divide by 0";
              break dispatch;
            }
            operands[operandsTop-2] /= num;
            operandsTop--;
            break dispatch;
          }
          case LDIV : {
            long long1 = (long) operands[operandsTop-4] << 32
                       | operands[operandsTop-3] & 0xffffffffL;
            long long2 = (long) operands[operandsTop-2] << 32
                       | operands[operandsTop-1] & 0xffffffffL;
            if (long2 == 0L) {
              exceptionClass = "java/lang/ArithmeticException";
              exceptionMessage = "Divide by 0";
              break dispatch;
            }
            long l = long1 / long2;
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          // Float division by zero gives an infinity or NaN, with no exception.
          case FDIV : {
            float f = Float.intBitsToFloat(operands[operandsTop-2])
                    / Float.intBitsToFloat(operands[operandsTop-1]);
            operandsTop--;
            operands[operandsTop-1] = Float.floatToIntBits(f);
            break dispatch;
          }
          case DDIV : {
            double d = Double.longBitsToDouble((long) operands[operandsTop-4] << 32
                     | operands[operandsTop-3] & 0xffffffffL)
                     / Double.longBitsToDouble((long) operands[operandsTop-2] << 32
                     | operands[operandsTop-1] & 0xffffffffL);
            long l = Double.doubleToLongBits(d);
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case IREM : {
            int num = operands[operandsTop-1];
            if (num == 0) {
              exceptionClass = "java/lang/ArithmeticException";
              exceptionMessage = "Rem by 0";
              break dispatch;
            }
            operands[operandsTop-2] %= num;
            operandsTop--;
            break dispatch;
          }
          case LREM : {
            long long1 = (long) operands[operandsTop-4] << 32
                       | operands[operandsTop-3] & 0xffffffffL;
            long long2 = (long) operands[operandsTop-2] << 32
                       | operands[operandsTop-1] & 0xffffffffL;
            if (long2 == 0L) {
              exceptionClass = "java/lang/ArithmeticException";
              exceptionMessage = "Rem by 0";
              break dispatch;
            }
            long l = long1 % long2;
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case FREM : {
            float f = Float.intBitsToFloat(operands[operandsTop-2])
                    % Float.intBitsToFloat(operands[operandsTop-1]);
            operandsTop--;
            operands[operandsTop-1] = Float.floatToIntBits(f);
            break dispatch;
          }
          case DREM : {
            double d = Double.longBitsToDouble((long) operands[operandsTop-4] << 32
                     | operands[operandsTop-3] & 0xffffffffL)
                     % Double.longBitsToDouble((long) operands[operandsTop-2] << 32
                     | operands[operandsTop-1] & 0xffffffffL);
            long l = Double.doubleToLongBits(d);
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case INEG :
            operands[operandsTop-1] = -operands[operandsTop-1];
            break dispatch;
          case LNEG : {
            long l = -((long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL);
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case FNEG : {
            float f = -Float.intBitsToFloat(operands[operandsTop-1]);
            operands[operandsTop-1] = Float.floatToIntBits(f);
            break dispatch;
          }
          case DNEG : {
            double d = -Double.longBitsToDouble((long) operands[operandsTop-2] << 32
                     | operands[operandsTop-1] & 0xffffffffL);
            long l = Double.doubleToLongBits(d);
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          // Java uses only the low 5 bits of an int shift distance, the same rule as the bytecode;
          // a shift of 33 shifts by 1.
          case ISHL :
            operands[operandsTop-2] = operands[operandsTop-2] << operands[operandsTop-1];
            operandsTop--;
            break dispatch;
          // The long sits in the two slots below the int shift distance; Java uses the low 6 bits
          // of the distance, and only the distance slot is popped.
          case LSHL : {
            long l = (long) operands[operandsTop-3] << 32
                   | operands[operandsTop-2] & 0xffffffffL;
            l = l << operands[operandsTop-1];
            operandsTop--;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case ISHR :
            operands[operandsTop-2] = operands[operandsTop-2] >> operands[operandsTop-1];
            operandsTop--;
            break dispatch;
          case LSHR : {
            long l = (long) operands[operandsTop-3] << 32
                   | operands[operandsTop-2] & 0xffffffffL;
            l = l >> operands[operandsTop-1];
            operandsTop--;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case IUSHR :
            operands[operandsTop-2] = operands[operandsTop-2] >>> operands[operandsTop-1];
            operandsTop--;
            break dispatch;
          case LUSHR : {
            long l = (long) operands[operandsTop-3] << 32
                   | operands[operandsTop-2] & 0xffffffffL;
            l = l >>> operands[operandsTop-1];
            operandsTop--;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          case IAND :
            operands[operandsTop-2] &= operands[operandsTop-1];
            operandsTop--;
            break dispatch;
          case LAND : {
            long l = ((long) operands[operandsTop-4] << 32
                   | operands[operandsTop-3] & 0xffffffffL) & ((long) operands[operandsTop-2] << 32
                   | operands[operandsTop-1] & 0xffffffffL);
            operandsTop -= 2;
            operands[operandsTop-2] = (int)(l >> 32);
            operands[operandsTop-1] = (int)l;
            break dispatch;
          }
          // Unknown opcodes are reported and skipped with pc just past the opcode byte.
          default :
            System.out.println("Didn't handle bytecode "+(bytecodes[pc-1] & 0xff));
            break dispatch;
        }
        // goto and jsr: 16-bit offset relative to the opcode
        pc += (bytecodes[pc++] << 8 | bytecodes[pc++] & 0xff) - 1;
        }
        catch(Throwable e) {
          printDebugStackTrace();
          // The interpreter's own exception is kept as the cause, and the current location goes
          // into the message.
          throw new RuntimeException(e.toString()+": "+getWhereAmIString(),e);
        }
        }

        // A method-less frame is pushed over the current one and the new exception is put at its
        // operandsBottom twice, plus the message if any. The constructor consumes one copy and the
        // message; when it returns, the copy left behind is unwound by the null-method step at the
        // top of the loop.
        if (exceptionClass != null) {
          // Construct the exception in a frame of its own; when that
          // frame returns the exception is thrown.
          callMethod(null);
          ClassDef cd = defLoader.getClassDef(exceptionClass);
          if (cd == null) {
            System.err.println("Couldn't find exception "+exceptionClass);
          }
          int exception = theHeap.addInstance(cd.createInstance());
          operands[operandsBottom] = exception;
          operandType[operandsBottom] = REF;
          operands[operandsBottom+1] = exception;
          operandType[operandsBottom+1] = REF;

          if (exceptionMessage != null) {
            // Three words: the copy kept for unwinding, the receiver, and the message String made
            // by getString.
            operandsTop = operandsBottom+3;
            operands[operandsBottom+2] = theHeap.getString(exceptionMessage);
            operandType[operandsBottom+2] = REF;
            callMethod(cd.getMethodByName("(Ljava/lang/String;)V<init>", true));
          } else {
            operandsTop = operandsBottom+2;
            callMethod(cd.getMethodByName("()V<init>", true));
          }
        }
      }

      // Reached with exceptionThrown set only for a bytecode frame: after ATHROW, or after an
      // exception was unwound into it.
      if (exceptionThrown) {
        if (curMethod[0] != null) {
          boolean caught = false;
          // The exception is the frame's top word.
          ClassDef thrownType = theHeap.heapArray[operands[operandsTop-1]].myClass;
          ClassDef[] classLookup = curMethod[0].classFileClass.poolClasses;
          for (int j=0; j<codeInfo.numExceptionHandlers; j++) {
            // pc-1 falls inside the instruction that threw or made the call that threw, since pc
            // was left past at least its opcode; ranges include their start and exclude their end.
            if ((pc-1 >= codeInfo.exhStartPC[j]) && 
                (pc-1 < codeInfo.exhEndPC[j])) {
              // Catch type 0 catches everything; other values are constant-pool indexes resolved
              // through poolClasses. The first matching entry wins, so table order matters.
              int catchType = codeInfo.exhCatchType[j];
              if ((catchType == 0) ||
                  thrownType.instanceIsInstanceOf(classLookup[catchType])) {
                // The handler starts with the exception as the only word on the operand stack,
                // arranged before the search.
                pc = codeInfo.exhHandlerPC[j];
                caught=true;
                break;
              }
            }
          }
          if (!caught) {
            // Uncaught here: the frame becomes method-less, and the next iteration pops it and
            // passes the exception to the caller.
            curMethod[0] = null;
          }
        }
      }
      // The loop ends early when the call stack is empty or endRunner was called, returning false,
      // or when endRound was called, returning true.
      if ((stackTop >= 0) && !runnerEnded) {
        if (roundEnded) {
          break bytecodeStream;
        }
      } else {
        return false;
      }

    } // for numBytecodes

    // Budget used up with frames still on the stack: a later run call resumes where this one
    // stopped.
    return true;
  }


  //////////////////////////////////////////////////////////////////////
  // Creates a multi-dimensional array; returns -1 on a negative length.
  //////////////////////////////////////////////////////////////////////

  int newMultiDimArray(ArrayClass arrClass, int numDims, int[] lengths, int firstLen) {
    // lengths[firstLen] is this dimension's length and lengths[firstLen+1] the next one's.
    int len = lengths[firstLen];
    if (len < 0) {
      return -1;
    }
    Instance inst = arrClass.createInstance(len);
    int ref = theHeap.addInstance(inst);

    // Hold this instance while the sub-arrays are created.
    theHeap.holdInstance(inst);

    // Each element gets a freshly built sub-array one dimension smaller: for new int[2][3] the
    // outer array of length 2 receives two int[3] arrays.
    if (numDims > 1) {
      ArrayClass comp = (ArrayClass)arrClass.getComponentClass();
      for (int i=0; i<len; i++) {
        int arrayRef = newMultiDimArray(comp, numDims-1, lengths, firstLen+1);
        // A negative deeper length releases the hold and passes -1 up unchanged.
        if(arrayRef < 0) {
          theHeap.releaseInstance(inst);
          return arrayRef;
        }
        // Element words are the heap indices of the sub-arrays.
        inst.instanceData[i] = arrayRef;
      }
    }
    theHeap.releaseInstance(inst);
    return ref;
  }

  //////////////////////////////////////////////////////////////////////
  // Save the current method state, push and initialize a new one.
  //////////////////////////////////////////////////////////////////////

  void callMethod(Method m) {  
    // Used to build exceptions: the new frame starts with an empty operand stack at the current
    // top and no locals, and no arguments are moved. The caller's state is saved unconditionally,
    // so stackTop must already be at least 0.
    if (m == null) {
      // Push a frame without a method and without arguments.
      operandsBottomStack[stackTop]      = operandsBottom;
      operandsBottom                     = operandsTop;
      localVarsBottomStack[stackTop]     = localVarsBottom;
      localVarsBottom                    = localVarsTop;
      methodStack[stackTop]              = curMethod[0];
      pcStack[stackTop]                  = pc;
    } else {
      // first place parameters in localVars
      int numArgWords = m.numArgWords + (m.isStatic?0:1);
      // Grows the local arrays before the arguments are copied so the whole maxLocals slice fits.
      if (localVarsTop + m.maxLocals >= localVars.length) {
        localVars         =  Utilities.ensureCapacity(localVars,          localVarsTop+m.maxLocals);
        localVarType      =  Utilities.ensureCapacity(localVarType,       localVarsTop+m.maxLocals);
      }

      // Arguments are copied in order, so the receiver or first argument lands in local 0 of the
      // new frame; an instance method taking a long copies 3 words.
      int to = localVarsTop;
      for (int from = operandsTop-numArgWords, end = operandsTop;
                                                        from < end;
                                                        from++) {
        localVars[to]  = operands[from];
        localVarType[to++] = operandType[from];
      }

      // The caller's operand stack loses its argument words first, so a skipped debug method
      // simply disappears along with its arguments.
      operandsTop = operandsTop-numArgWords;
     
      // Debug methods are skipped unless player debugging is enabled.
      if(m.isDebug) {
        // Returns before any frame is pushed or any result word is added.
        if(!PLAYERDEBUG_ENABLED)
          return;		// Skip it.

        PLAYERDEBUG_LEVEL++;		// Increment debug level counter.
      }

      // With stackTop at -1 there is no caller frame to save, as for the first call made by the
      // constructor.
      if (stackTop >= 0) {
        operandsBottomStack[stackTop]      = operandsBottom;
      }

      // The callee's operands start where the caller's arguments began.
      operandsBottom                     = operandsTop;
          
      // Grows so that maxStack words fit above the new bottom.
      if (operandsTop + m.maxStack >= operands.length) {
        operands               =  Utilities.ensureCapacity(operands,         operandsTop+m.maxStack);
        operandType            =  Utilities.ensureCapacity(operandType,      operandsTop+m.maxStack);
      }

      if (stackTop >= 0) {
        localVarsBottomStack[stackTop]     = localVarsBottom;
      }
      localVarsBottom                    = localVarsTop;

      // Reserves maxLocals words and zeroes those past the arguments.
      localVarsTop += m.maxLocals;
      while (to < localVarsTop) {
        localVars[to++] = 0;
      }

      if (stackTop >= 0) {
        methodStack[stackTop]              = curMethod[0];
        // The caller's pc is saved as it stands, so the caller resumes at whatever pc it had at
        // the call, including one an opcode rewound.
        pcStack[stackTop]                  = pc;
      }
    }

    // The new frame starts at its first bytecode.
    pc = 0;
    stackTop++;

    // check if we should error on StackOverflow
    if (stackTop == (pcStack.length-8)) {
      // Room is left below the array end: the frame just pushed turns method-less, holds a new
      // StackOverflowError twice, and its constructor is pushed as one more frame, which does not
      // meet this check again. With 256 entries the error is raised when stackTop reaches 248.
      curMethod[0] = null;
      ClassDef stackOverflow = defLoader.getClassDef("java/lang/StackOverflowError");
      operands[operandsTop] = theHeap.addInstance(stackOverflow.createInstance());
      operandType[operandsTop] = REF;
      operands[operandsTop+1] = operands[operandsTop];
      operandType[operandsTop+1] = REF;

      operandsTop += 2;
      callMethod(stackOverflow.getMethodByName("()V<init>", true));
    } else {

      curMethod[0] = m;
      
      // Bytecode frames cache their code, bytecodes and constant pool for the dispatch loop;
      // native and method-less frames clear them.
      if (m != null && !m.isNative) {
        codeInfo    = m.classFileMethod.code;
        if (codeInfo == null) {
          throw new InternalError("No code found for method "+m.toString());
        }
        bytecodes   = codeInfo.bytecodes;
        cfc         = m.classFileClass;
        constants   = cfc.myClass.constants;
      } else {
        codeInfo    = null;
        bytecodes   = null;
        constants   = null;
        cfc         = null;
      }
    }
  }

  /**
   * Must be called while curMethod[0] is still the returning frame's method, because the debug
   * level is adjusted from it before the caller is restored.
   */
  void popMethod() {
    // If it was debug, decrement debug.
    Method m = curMethod[0];

    if(PLAYERDEBUG_ENABLED &&
       curMethod[0] != null &&
       curMethod[0].isDebug) {
      PLAYERDEBUG_LEVEL--;
    }

    stackTop--;
    // Last frame gone: the stacks are emptied, and run stops because stackTop is negative.
    if (stackTop < 0) {
      localVarsTop    = 0;
      operandsTop     = 0;
    } else {
      // restore the caller's frame
      Method caller = methodStack[stackTop];
      curMethod[0] = caller;
      if (caller != null && !caller.isNative) {
        codeInfo    = caller.classFileMethod.code;
        bytecodes   = codeInfo.bytecodes;
        cfc         = caller.classFileClass;
        constants   = cfc.myClass.constants;
      } else {
        codeInfo    = null;
        bytecodes   = null;
        constants   = null;
        cfc         = null;
      }
      pc                 = pcStack[stackTop];
      // Order matters: operandsTop takes the callee's bottom before operandsBottom is overwritten
      // with the caller's, so the caller's arguments are gone and a return value can be pushed at
      // the new top.
      operandsTop        = operandsBottom;
      operandsBottom     = operandsBottomStack[stackTop];
      localVarsTop       = localVarsBottom;
      localVarsBottom    = localVarsBottomStack[stackTop];
    }
  }
  
  //////////////////////////////////////////////////////////////////////
  // Garbage Collection: mark all references held on the operand stack,
  // in local variables and in static fields.
  //////////////////////////////////////////////////////////////////////


  void markInstances(Heap h) {
    // Only slots below the tops are scanned, and the REF tags decide which words are heap indices,
    // so the tags must stay in step with the words for every reference to be seen.
    for(int i=0; i<operandsTop; i++) {
      if(operandType[i] == REF) {
        h.mark(operands[i]);
      }
    }
    for(int i=0; i<localVarsTop; i++) {
      if(localVarType[i] == REF) {
        h.mark(localVars[i]);
      }
    }
    // Each loaded class's reference static fields are roots too, but only this runner's copy of
    // each.
    for (Iterator iter=defLoader.getClassIterator(); iter.hasNext(); ) {
      ClassDef cd = (ClassDef)iter.next();
      for (int i=0; i<cd.staticFields.length; i++) {
        StaticField f = cd.staticFields[i];
        if (f.isReference) {
          h.mark(f.valuesI[runnerNum]);
        }
      }
    }
  }

  /**
   * All runners share the heap, so every live runner's roots are marked.
   */
  static void allRunnersMarkInstances(Heap h) {
    for (int i=0; i<runners.length; i++) {
      if (runners[i] != null) {
        runners[i].markInstances(h);
      }
    }
  }  


  //////////////////////////////////////////////////////////////////////
  // getVMStackTrace for exceptions: the calling methods, most recent
  // first, preceded by an int[] of their pcs. Frames from the
  // throwable's constructor on are left out.
  //////////////////////////////////////////////////////////////////////

  public static List getVMStackTrace(Instance throwable) {
    // Reads the current runner's call stack.
    BytecodeRunner br = curRunner;
    int traceTop = 0;
    // Walks frames from the outermost up to, but not including, the current one, stopping at a
    // method-less frame or at a constructor whose local 0, its receiver, is the throwable.
    // Example: frames main, helper, then the throwable's <init>: traceTop stops at 2 and the list
    // is pcs, helper, main.
    for (; traceTop < br.stackTop; traceTop++) {
      Method m = br.methodStack[traceTop];
      if (m == null) {
        break;
      }
      if (m.isInit && (br.localVars[br.localVarsBottomStack[traceTop]] ==
                       throwable.heapLocation)) {
        break;
      }
    }
    
    List trace = new ArrayList();
    int[] pcList = new int[traceTop];
    for (int i=traceTop-1; i >= 0; i--) {
      Method m = br.methodStack[i];
      trace.add(m);
      // pcStack[i] is where frame i resumes, so minus one lands inside the instruction that made
      // the call.
      pcList[traceTop-i-1] = br.pcStack[i]-1;
    }
    // The pc array goes first; pcList[k] belongs to the method at position k+1 of the list.
    trace.add(0, pcList);
    return trace;
  }


  //////////////////////////////////////////////////////////////////////
  // Support for different types of playing.
  //////////////////////////////////////////////////////////////////////
  
  private String printPrefix = null;

  /**
   * Priority: the UnitRunner's prefix, then the "Prefix" property, then a default; the last two
   * are cached per runner after the first call.
   */
  public static String getPrintPrefix() {
      // (1) game printing? from game properties
      if (curRunner._unitRunner != null) {
          return curRunner._unitRunner.getPrintPrefix();
      }
      // (2) else if there was a property that we stored
      if (curRunner.printPrefix == null) {
          String pref = (String) getProperty("Prefix");
          if (pref != null) {
              curRunner.printPrefix = pref;
          } else {
              curRunner.printPrefix = ">      ";
          }
      }
      return curRunner.printPrefix;
  }
  
  /**
   * Priority: the UnitRunner's answer, then the "PlayerPrints" property, where only the exact
   * string "false" turns printing off.
   */
  public static boolean getPlayerPrints() {
    if (!curRunner.checkedProp) {
      // (1) game printing? from game properties
      if (curRunner._unitRunner != null) {
        curRunner.playerPrints = curRunner._unitRunner.doesThisPlayerPrint();
      } else {
        // (2) else if there was a property that we stored
        if ("false".equals(getProperty("PlayerPrints"))) {
          curRunner.playerPrints = false;
        } else {
          curRunner.playerPrints = true;
        }
      }
    }
    return curRunner.playerPrints;
  }
  	
  private boolean playerPrints = true;
  private boolean checkedProp = false;  
  
  //////////////////////////////////////////////////////////////////////
  // Gets randomizer. If you want to provide your own Random instance,
  // pass it in the Map with key "Random", and it will be used for random
  // operations. Otherwise, a new Random is created.

  private Random randomInstance = null;

  /**
   * Once chosen, the same Random is reused for every later call on this runner.
   */
  public static Random getRandom() {
    if (curRunner.randomInstance != null) {
      return curRunner.randomInstance;
    }
    Random r = (Random) getProperty("Random");
    if (r == null) {
      curRunner.randomInstance = new Random();
    } else {
      curRunner.randomInstance = r;
    }
    return curRunner.randomInstance;
  }

} // BytecodeRunner
