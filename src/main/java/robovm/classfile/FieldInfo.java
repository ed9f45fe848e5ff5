/*
 * Reads one field entry from the class file, resolving its name and descriptor through the pool,
 * keeping the pool index of any ConstantValue attribute and skipping all other attributes by their
 * length.
 */
package robovm.classfile;

import java.io.DataInputStream;
import java.io.IOException;

public class FieldInfo {
    public int /* unsigned short */
    accessFlags;

    public String name;

    public String descriptor;

    /** desc string followed by name string */
    public String descAndName;

    /**
     * -1 means no ConstantValue attribute; ClassFileClass reads the value only when this is 0 or
     * more.
     */
    public int initialConstant = -1; /* ConstantValue attribute */

    /** width in words: 2 for long and double, 1 otherwise */
    public int intWidth;

    FieldInfo(DataInputStream input, ConstantPool cp) throws IOException {
        accessFlags = input.readUnsignedShort();

        name = cp.strings[input.readUnsignedShort()];
        descriptor = cp.strings[input.readUnsignedShort()];
        // A field count of type int becomes Icount, the same descriptor-then-name form the pool
        // uses for member references.
        descAndName = descriptor + name;

        int numAttributes = input.readUnsignedShort();
        for (int i = 0; i < numAttributes; i++) {
            String attrType = cp.strings[input.readUnsignedShort()];
            int attrLength = input.readInt();
            if (attrType.equals("ConstantValue")) {
                initialConstant = input.readUnsignedShort();
            } else {
                input.skipBytes(attrLength);
            }
        }

        if (descriptor.equals("J") || descriptor.equals("D")) {
            intWidth = 2; /* longs and doubles take two words */
        } else {
            intWidth = 1;
        }
    }

    public String toString(ConstantPool cp) {
        return "0x" + Integer.toHexString(accessFlags) + " " + name + " "
                + descriptor + " "
                + (initialConstant < 0 ? "<no value>" : cp.constantToString(initialConstant));
    }
}
