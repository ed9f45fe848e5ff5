/*
 * Parses a class file from a data stream in the standard order: magic number, versions, constant
 * pool, class flags and indices, interfaces, fields, methods, then class attributes, of which only
 * SourceFile is kept. The index fields point into the constant pool, whose strings array already
 * holds the class names. Index and cast errors raised while reading surface as ClassFormatError.
 * Instances come through the shared static loader, and main dumps one class found by its
 * slash-separated name.
 */
package robovm.classfile;

import java.io.DataInputStream;
import java.io.IOException;

public class ClassFile {
    public ConstantPool constants;

    public int /* unsigned short */
    accessFlags;

    public int /* unsigned short */
    thisClass;

    public int /* unsigned short */
    superClass;

    public int /* unsigned short */
    numSuperInterfaces;
    public int[] superInterfaces; /* ~ unsigned shorts */

    public int /* unsigned short */
    numFields;
    public FieldInfo[] fields;

    public int /* unsigned short */
    numMethods;
    public MethodInfo[] methods;

    /** null if not there */
    public String sourceFile = null;

    /** shared loader and cache for ClassFiles */
    public static ClassFileLoader loader = new ClassFileLoader();

    /** class access and property modifiers */
    public static final int ACC_PUBLIC = 0x0001;

    public static final int ACC_PRIVATE = 0x0002;

    public static final int ACC_PROTECTED = 0x0004;

    public static final int ACC_STATIC = 0x0008;

    public static final int ACC_FINAL = 0x0010;

    public static final int ACC_SUPER = 0x0020;

    /**
     * Shares 0x0020 with ACC_SUPER; which one applies depends on whether the flags belong to a
     * class or a method.
     */
    public static final int ACC_SYNCHRONIZED = 0x0020;

    public static final int ACC_VOLATILE = 0x0040;

    public static final int ACC_TRANSIENT = 0x0080;

    public static final int ACC_NATIVE = 0x0100;

    public static final int ACC_INTERFACE = 0x0200;

    public static final int ACC_ABSTRACT = 0x0400;

    public static final int ACC_STRICT = 0x0800;

    /**
     * Package-private, so outside this package class files are obtained through the loader.
     */
    ClassFile(DataInputStream input_stream) throws IOException {
        try {
            readIn(input_stream);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ClassFormatError("Error in .class file");
        } catch (ClassCastException e) {
            throw new ClassFormatError("Error in .class file");
        }
    }

    private void readIn(DataInputStream stream) throws IOException {
        int magic = stream.readInt();
        if (magic != 0xCAFEBABE)
            throw new ClassFormatError("File is not a real .class file");

        // Both version numbers are read only to advance the stream; no version is checked.
        stream.readUnsignedShort(); // minor version
        stream.readUnsignedShort(); // major version

        // The pool must come first because every later name and descriptor is an index into it.
        constants = new ConstantPool(stream);

        accessFlags = stream.readUnsignedShort();
        thisClass = stream.readUnsignedShort();
        superClass = stream.readUnsignedShort();

        numSuperInterfaces = stream.readUnsignedShort();
        superInterfaces = new int[numSuperInterfaces];
        for (int i = 0; i < numSuperInterfaces; i++)
            superInterfaces[i] = stream.readUnsignedShort();

        numFields = stream.readUnsignedShort();
        fields = new FieldInfo[numFields];
        for (int i = 0; i < numFields; i++)
            fields[i] = new FieldInfo(stream, constants);

        numMethods = stream.readUnsignedShort();
        methods = new MethodInfo[numMethods];
        for (int i = 0; i < numMethods; i++)
            methods[i] = new MethodInfo(stream, constants);

        int numAttributes = stream.readUnsignedShort();
        for (int i = 0; i < numAttributes; i++) {
            // Each attribute starts with a pool index to its name and a 4-byte length, which lets
            // unknown attributes be skipped whole.
            String attrType = constants.strings[stream.readUnsignedShort()];
            int attrLength = stream.readInt();
            if (attrType.equals("SourceFile")) {
                // The SourceFile body is a single 2-byte index to the file name.
                sourceFile = constants.strings[stream.readUnsignedShort()];
            } else {
                stream.skipBytes(attrLength);
            }
        }
    }

    public void dump() {
        constants.dump();
        System.out.println("--------");
        System.out.println("Access Flags: 0x"
                + Integer.toHexString(accessFlags));
        // Through ConstantPool's second pass, a class constant's strings entry is the class name
        // itself.
        System.out.println("This Class: " + constants.strings[thisClass]);
        System.out.println("Superclass: " + constants.strings[superClass]);

        System.out.println("-------- Interfaces Implemented / Superinterfaces ("
                + numSuperInterfaces + " entries)");
        for (int i = 0; i < numSuperInterfaces; i++) {
            System.out.println("#" + i + " "
                    + constants.strings[superInterfaces[i]]);
        }

        System.out.println("-------- Fields (" + numFields + " entries)");
        for (int i = 0; i < numFields; i++) {
            System.out.println("#" + i + " " + fields[i].toString(constants));
        }

        System.out.println("-------- Methods (" + numMethods + " entries)");
        for (int i = 0; i < numMethods; i++) {
            System.out
                    .println("#" + i + " " + methods[i].toString(constants));
        }

        System.out.println("--------");
        System.out.println("Source File: " + sourceFile);

    }

    public static void main(String[] args) {
        // The one-argument getClassFile throws NoClassDefFoundError if the class cannot be loaded.
        ClassFile cf = loader.getClassFile(args[0]);
        cf.dump();
    }

}
