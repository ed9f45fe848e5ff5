package robovm;

import java.util.ArrayList;
import java.util.HashMap;

import robovm.builtin.ArrayClass;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;

public class CLRunner implements VarTypes {
    /**
     * Command line arguments:
     *
     * # of recursion levels (optional) [-- default = 1]
     *    Means that we'll be using RoboVM to start RoboVM to start RoboVM (etc,
     *    this many times) to run the desired class
     * the fully-qualified name (with dots) of the class we'll be running
     * the arguments to that class's main()
     */
    public static void main(String[] args) {
        int classArg = 0;
        int nestLevel = 1;
        // Only the first character is read, so the nesting level is a single digit from 0 to 9. A
        // missing first argument throws here.
        char c = args[0].charAt(0);
        if (c>='0' && c<='9') {
            nestLevel = c-'0';
            classArg = 1;
        }
        ArrayList classNames = new ArrayList();
        String classToRun = args[classArg].replace('.','/');
        classNames.add(classToRun);
        // The String array class is requested along with the main class because it is needed to
        // build main's argument array.
        classNames.add("[Ljava/lang/String;");
        ClassDefLoader cdl = new ClassDefLoader();

        cdl.init(new ArrayList(), classNames);
        Heap h = new Heap(cdl);
        Method m = cdl.getClassDef(classToRun).getMethodByName("([Ljava/lang/String;)Vmain", true);
        if (!m.isStatic) {
            System.out.println("RoboVM: main() is not static!");
            return;
        }

        ArrayClass arrayClass = (ArrayClass)cdl.getClassDef("[Ljava/lang/String;");
        int argsToPassOn = args.length - classArg - 1;
        Instance myArray;
        // When the VM runs itself, nestLevel+1 is passed as the leading digit argument, followed
        // by the remaining arguments.
        if (classToRun.equals("robovm/CLRunner")) {
            myArray = arrayClass.createInstance(argsToPassOn+1);
            myArray.instanceData[0] = h.getString(String.valueOf(nestLevel+1));
            for (int i=0; i<argsToPassOn; i++) {
                myArray.instanceData[i+1] = h.getString(args[classArg+1+i]);
            }
        } else {
            myArray = arrayClass.createInstance(argsToPassOn);
            for (int i=0; i<argsToPassOn; i++) {
                myArray.instanceData[i] = h.getString(args[classArg+1+i]);
            }
        }
        // These one-element arrays are main's single argument, a reference to the argument array,
        // and its type tag.
        int[] arrayRef = new int[1];
        arrayRef[0] = h.addInstance(myArray);
        byte[] theType = new byte[1];
        theType[0] = REF;

        BytecodeRunner runner = new BytecodeRunner(h, m, arrayRef, theType, new HashMap());
        runner.run(Integer.MAX_VALUE);
    }
}
