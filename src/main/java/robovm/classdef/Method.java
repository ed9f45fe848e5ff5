/*
 * Holds the per-method data the VM needs, built either from a parsed class-file method or, for
 * native methods, from a descriptor string and a native number. Both paths take argument words and
 * return size from the descriptor and finish with setup, which derives the name and the init and
 * debug flags. Line and source lookups go through the class-file data and give -1 or null for
 * native methods.
 */
package robovm.classdef;

import robovm.classfile.ClassFile;
import robovm.classfile.ClassFileClass;
import robovm.classfile.MethodInfo;
import robovm.util.DescriptorParse;

public class Method {
    /** descriptor followed by the method name */
    public String descAndName;
    /** just the name */
    public String name;
    /** number of argument words */
    public int numArgWords;
    public int maxStack;
    /** includes arguments, in words */
    public int maxLocals;
    public boolean isStatic;
    public int returnSize;

    public boolean isNative;
    /** Only used for native methods. */
    public int nativeMethodID;
    public boolean nativeCouldCatch;

    public ClassDef myClass;
    public ClassFileClass classFileClass = null;
    public MethodInfo classFileMethod = null;

    public boolean isInit;

    public boolean isDebug;

    public Method(ClassDef myClass_, MethodInfo mi) {
        myClass = myClass_;
        // The bytecode path requires the owner to be a ClassFileClass; any other ClassDef makes
        // this cast throw, and getSourceFile reads the class file through it.
        classFileClass = (ClassFileClass) myClass_;
        isNative = false;
        classFileMethod = mi;
        descAndName = mi.descAndName;

        numArgWords = DescriptorParse.getNumArgWords(descAndName);
        returnSize = DescriptorParse.getReturnSize(descAndName);
        // Without a code attribute both sizes keep their default of 0.
        if (mi.code != null) {
            maxStack = mi.code.maxStack;
            maxLocals = mi.code.maxLocals;
        }
        isStatic = (mi.accessFlags & ClassFile.ACC_STATIC) != 0;

        setup();
    }

    public Method (ClassDef myClass, String descAndName,
                   boolean isStatic, int nativeNumber, int maxStackIfGiven, int maxLocalsIfGiven, boolean couldCatch) {
        this.myClass = myClass;
        isNative = true;
        this.descAndName = descAndName;
        nativeMethodID = nativeNumber;
        nativeCouldCatch = couldCatch;
        this.isStatic = isStatic;

        // Native frames get at least 10 stack words, so the 0 passed by the shorter constructors
        // becomes 10.
        if (maxStackIfGiven < 10)
            maxStackIfGiven = 10;
        maxStack = maxStackIfGiven;

        numArgWords = DescriptorParse.getNumArgWords(descAndName);
        returnSize = DescriptorParse.getReturnSize(descAndName);

        // at least room for the arguments and, if not static, "this"
        int minMaxLocals = numArgWords + (isStatic ? 0 : 1);
        // For example, an instance method with 3 argument words and a given 0 gets 4 locals.
        if (maxLocalsIfGiven < minMaxLocals)
            maxLocals = minMaxLocals;
        else
            maxLocals = maxLocalsIfGiven;
        
        setup();
    }

    private void setup() {
        isInit = descAndName.indexOf("<init>") >= 0;

        name = DescriptorParse.getMethodName(descAndName);
        // descAndName is the descriptor followed by the name, so this matches void methods whose
        // name starts with debug_.
        isDebug = descAndName.indexOf(")Vdebug_") >= 0;
    }

    public int getLineNumber(int pc) {
        if (isNative) return -1;

        return classFileMethod.getLineNumber(pc);
    }

    public String getSourceFile() {
        if (isNative) return null;
        return classFileClass.myClass.sourceFile;
    }

    public Method(ClassDef myClass, String descAndName,
                  boolean isStatic, int nativeNumber) {
        this(myClass, descAndName, isStatic, nativeNumber, 0, 0, false);
    }

    public Method(ClassDef myClass, String descAndName, int nativeNumber) {
        this(myClass, descAndName, false, nativeNumber);
    }


    public String toString() {
        return DescriptorParse.makeHumanReadable(descAndName);
    }

}
