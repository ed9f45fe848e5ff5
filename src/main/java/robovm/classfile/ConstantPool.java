/*
 * Reads a class file's constant pool into three arrays indexed by pool index, with slot 0 unused.
 * A first pass reads each entry's raw data, a second turns class, string and name-and-type entries
 * into text, and a third rewrites field and method references so strings holds the descriptor
 * followed by the name and values holds the class-constant index. The passes must run in this
 * order, since each copies text the previous one filled in.
 */
package robovm.classfile;

import java.io.DataInputStream;
import java.io.IOException;

public class ConstantPool {
    /** number of constants (starting at 1). If n, you get 1..n-1 */
    public int numConstants;
    /** types of constants */
    public byte[] types;
    /** values of certain types (some entries use multiple) */
    public int[] values;
    /** subvalues replaced by actual Strings */
    public String[] strings;

    public static final byte CONSTANT_Utf8 = 1;
    public static final byte CONSTANT_Integer = 3;
    public static final byte CONSTANT_Float = 4;
    public static final byte CONSTANT_Long = 5;
    public static final byte CONSTANT_Double = 6;
    public static final byte CONSTANT_Class = 7;
    public static final byte CONSTANT_String = 8;
    public static final byte CONSTANT_Fieldref = 9;
    public static final byte CONSTANT_Methodref = 10;
    public static final byte CONSTANT_InterfaceMethodref = 11;
    public static final byte CONSTANT_NameAndType = 12;
    public static final byte CONSTANT_MethodHandle = 15;
    public static final byte CONSTANT_MethodType = 16;

    ConstantPool(DataInputStream input) throws IOException {

        // The stored count is one more than the number of entries, so a count of 5 gives entries 1
        // to 4.
        numConstants = input.readUnsignedShort();
        types = new byte[numConstants];
        values = new int[numConstants];
        strings = new String[numConstants];

        /* Long and Double take up two entries in the table */
        for (int i = 1; i < numConstants; i++) {
            int type = input.readUnsignedByte();
            types[i] = (byte) type;

            switch (type) {
            /* int[] values */
            case CONSTANT_Integer:
            case CONSTANT_Float:
            case CONSTANT_Fieldref:
            case CONSTANT_Methodref:
            case CONSTANT_InterfaceMethodref:
            case CONSTANT_NameAndType:
            // Tags not handled below, like those listed here, are read as four bytes.
            default:
                // For reference and name-and-type entries the int packs two 2-byte indices, the
                // first read in the high 16 bits and the second in the low 16.
                values[i] = input.readInt();
                break;
            case CONSTANT_Long:
            case CONSTANT_Double:
                {
                long j = input.readLong();
                // The post-increment moves to the second slot, which keeps type 0; the high half
                // goes in the first slot and the low half, cut to 32 bits by the cast, in the
                // second.
                values[i++] = (int) (j >> 32);
                values[i] = (int) (j & 0xffffffff);
                }
                break;
            /* String */
            case CONSTANT_Class:
            case CONSTANT_String:
                values[i] = input.readUnsignedShort();
                break;
            case CONSTANT_Utf8:
                strings[i] = input.readUTF();
                break;
            // A reference kind byte and a method index.
            case CONSTANT_MethodHandle:
                // Reference kind in bits 16 to 23, method index in the low 16.
                values[i] = input.readUnsignedByte() << 16 | input.readUnsignedShort();
                break;
            // The index of a descriptor.
            case CONSTANT_MethodType:
                values[i] = input.readUnsignedShort();
                break;
            }
        }

        for (int i = 1; i < numConstants; i++) {
            switch (types[i]) {
            case CONSTANT_Class:
            case CONSTANT_String:
                // Every Utf8 entry was read in the first pass, so forward indices work here.
                strings[i] = strings[values[i]];
                break;
            case CONSTANT_NameAndType:
                // The low half is the descriptor index and the high half the name index, so a
                // descriptor (I)V and name foo give (I)Vfoo.
                strings[i] = strings[values[i] & 0x0000ffff]
                           + strings[(values[i] >> 16) & 0x0000ffff];
                break;
            }
        }

        // Fix Field, Methodref, and InterfaceMethodref
        // In values[] are shorts: name-and-type in low bits and class in high bits

        for (int i = 1; i < numConstants; i++) {
            switch (types[i]) {
            case CONSTANT_Fieldref:
            case CONSTANT_Methodref:
            case CONSTANT_InterfaceMethodref:
                // Copies the name-and-type text built in the previous pass; values keeps only the
                // class index from the high half.
                strings[i] = strings[values[i]&0x0000ffff];
                values[i] = (values[i] >> 16) & 0x0000ffff;
                break;
            }
        }

    }

    /**
     * Method handle and method type tags fall through to Unknown.
     */
    public String getTypeString(byte type) {
        switch (type) {
        case CONSTANT_Utf8:
            return "Utf8";
        case CONSTANT_Integer:
            return "Integer";
        case CONSTANT_Float:
            return "Float";
        case CONSTANT_Long:
            return "Long";
        case CONSTANT_Double:
            return "Double";
        case CONSTANT_Class:
            return "Class";
        case CONSTANT_String:
            return "String";
        case CONSTANT_Fieldref:
            return "Fieldref";
        case CONSTANT_Methodref:
            return "Methodref";
        case CONSTANT_InterfaceMethodref:
            return "InterfaceMethodref";
        case CONSTANT_NameAndType:
            return "NameAndType";
        }
        return "Unknown(" + type + ")";
    }

    public void dump() {
        System.out.println("-------- Constant Pool (" + (numConstants - 1)
                + " entries)");

        for (int i = 1; i < numConstants; i++) {
            System.out.println("#" + i + " " + constantToString(i));
        }
    }

    public String constantToString(int i) {
        String str = getTypeString(types[i]) + ": ";
        switch (types[i]) {
        case CONSTANT_Integer:
            str += values[i];
            break;
        case CONSTANT_Float:
            str += Float.intBitsToFloat(values[i]);
            break;
        case CONSTANT_Long:
            // Rebuilds the 64-bit value from this slot and the next.
            str += (((long) values[i])<<32) | (((long) values[i+1])&0xffffffffL);
            break;
        case CONSTANT_Double:
            str += Double.longBitsToDouble((((long) values[i])<<32) | (((long) values[i+1])&0xffffffffL));
            break;
        case CONSTANT_Utf8:
            str += strings[i];
            break;
        case CONSTANT_Fieldref:
        case CONSTANT_Methodref:
        case CONSTANT_InterfaceMethodref:
            str += "class=" + strings[values[i]] + ", descriptor=" + strings[i];
            break;
        case CONSTANT_Class:
        case CONSTANT_String:
        case CONSTANT_NameAndType:
            str += strings[i];
            break;
        default:
            // Unknown types, including the empty second slot of a long or double, print as an
            // empty string without the type label.
            return "";
        }
        return str;
    }
}
