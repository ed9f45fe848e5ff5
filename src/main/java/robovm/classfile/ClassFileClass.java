/*
 * Turns a parsed class file into a ClassDef. The constructor makes a Method for each method,
 * refusing native ones, and a StaticField or Field for each field, decoding any constant initial
 * value. load asks the loader for the superclass, each superinterface and every class named in the
 * constant pool; resolve then fills arrays parallel to the pool with the referenced ClassDef and,
 * for field and method refs, the member number. heapIsReady finishes String statics once the heap
 * can intern strings.
 */
package robovm.classfile;

import java.util.ArrayList;

import robovm.Heap;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Field;
import robovm.classdef.Method;
import robovm.classdef.StaticField;

public class ClassFileClass extends ClassDef {

    public ClassFile myClass;
    private ConstantPool constants;

    /**
     * Both arrays are indexed by constant-pool index; entries for other constant types stay null
     * or 0.
     */
    public ClassDef[] poolClasses;
    public int[] poolMemberNums; //only used for field refs and method refs

    private ArrayList staticStringFields = new ArrayList();

    public ClassFileClass(ClassDefLoader cdl, ClassFile cf) {
        super(cdl);
        myClass = cf;
        constants = myClass.constants;

        qName = constants.strings[myClass.thisClass];

        for (int i = 0; i < myClass.numMethods; i++) {
            if ((myClass.methods[i].accessFlags & ClassFile.ACC_NATIVE) != 0)
                throw new ClassFormatError(qName.replace('/', '.')
                        + ": " + "Native methods in non-native classes not "
                        + "supported by the RoboVM");
            myMembers.add(new Method(this, myClass.methods[i]));
        }
        for (int i = 0; i < myClass.numFields; i++) {
            FieldInfo f = myClass.fields[i];
            long initialValue = 0;
            if ((f.accessFlags & ClassFile.ACC_STATIC) != 0) {
                //String mess about with statics: they can be strings
                //or longs
                boolean isString = false;
                if (f.initialConstant >= 0) {
                    byte type = constants.types[f.initialConstant];
                    if (type == ConstantPool.CONSTANT_Double
                     || type == ConstantPool.CONSTANT_Long)
                    {
                        // Long and double constants span two pool slots: the first holds the high
                        // 32 bits, the next the low 32, masked so sign extension cannot spill into
                        // the high half; high 1 and low -1 give 0x1FFFFFFFF.
                        initialValue = (((long) constants.values[f.initialConstant])<<32)
                                      |((long) constants.values[f.initialConstant + 1]) & 0xffffffffl;
                    }
                    else if (type == ConstantPool.CONSTANT_String) {
                        //mark for proper init after heap ready
                        isString = true;
                        // Until heapIsReady runs, the value is the pool index of the string, not a
                        // heap reference.
                        initialValue = f.initialConstant;
                    }
                    else {
                        // Integer and float constants keep their raw 32 bits, so a float stays in
                        // its bit pattern.
                        initialValue = constants.values[f.initialConstant];
                    }
                }
                StaticField sf = new StaticField(this, f.descAndName,
                        (f.accessFlags & ClassFile.ACC_FINAL) != 0, initialValue);
                if (isString) staticStringFields.add(sf);
                myMembers.add(sf);
            }
            else
                myMembers.add(new Field(this, f.descAndName));
        }
    }

    public boolean isInterface() {
        return (myClass.accessFlags & ClassFile.ACC_INTERFACE) != 0;
    }

    public void load() {
        superClass = loadClassDef(constants.strings[myClass.superClass]);
        for (int i = 0; i < myClass.numSuperInterfaces; i++)
            myParentClasses.add(loadClassDef(constants.strings[myClass.superInterfaces[i]]));

        //name all the references for the constant pool.
        for (int i = 0; i < constants.numConstants; i++) {
            if (constants.types[i] == ConstantPool.CONSTANT_Class)
                loadClassDef(constants.strings[i]);
        }

        //extra names for superinterfaces
        for (int i = 0; i < myClass.numSuperInterfaces; i++) {
            //stick in the super *interface* stuff here as well
            loadClassDef(constants.strings[myClass.superInterfaces[i]]);
        }
    }

    public void resolve() {
        poolClasses = new ClassDef[constants.numConstants];
        poolMemberNums = new int[constants.numConstants];
        for (int i = 0; i < constants.numConstants; i++) {
            switch (constants.types[i]) {
            case ConstantPool.CONSTANT_Class:
                poolClasses[i] = loader.getClassDef(constants.strings[i]);
                break;
            case ConstantPool.CONSTANT_Fieldref:
                // After ConstantPool's fixing pass, values holds the class-constant index and
                // strings the descriptor followed by the name, which is the key for the member
                // lookup.
                poolClasses[i] = loader.getClassDef(constants.strings[constants.values[i]]);
                poolMemberNums[i] = poolClasses[i].getFieldNumWithFlags(constants.strings[i]);
                break;
            case ConstantPool.CONSTANT_Methodref:
                poolClasses[i] = loader.getClassDef(constants.strings[constants.values[i]]);
                poolMemberNums[i] = poolClasses[i].getMethodNum(constants.strings[i]);
                break;
            // Interface method refs get only their class; their member number stays 0.
            case ConstantPool.CONSTANT_InterfaceMethodref:
                poolClasses[i] = loader.getClassDef(constants.strings[constants.values[i]]);
                break;
            }
        }
    }

    public void heapIsReady(Heap heap) {
        //set the static String initial values (from constant strings items)
        for (int i = 0; i < staticStringFields.size(); i++) {
            StaticField sf = (StaticField) staticStringFields.get(i);
            // Must run once per class: it reads initialValue as a pool index and replaces it with
            // the interned string.
            sf.initialValue = heap.getInternedString(constants.strings[(int) sf.initialValue]);
        }
    }
}
