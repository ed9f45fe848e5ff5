/*
 * Exposes java/io/DataInputStream to interpreted code by wrapping a host DataInputStream in each
 * instance's native data and forwarding the registered read methods to it. Each method takes the
 * receiver reference from localVars[localVarsBottom] and any argument from the slots after it. It
 * writes its result at operands[operandsBottom] with a VALUE or REF tag and returns null unless it
 * raises an exception. Host EOFException and IOException are rethrown in the interpreter as the
 * Java exceptions of the same names, and EOFException is caught first because it is a subclass of
 * IOException.
 */
package robovm.extra;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import robovm.Heap;
import robovm.Instance;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;

public class DataInputStreamClass extends ClassDef {

	/**
	 * Method IDs dispatched by performNativeMethod; each matches one Method registered in the
	 * constructor.
	 */
	public static final int INIT_INPUTSTREAM = 1;
	public static final int READ_UNSIGNEDSHORT = 2;
	public static final int READ_INT = 3;
	public static final int READ_BYTES = 4;
	public static final int SKIPBYTES = 5;
	public static final int READ_UNSIGNEDBYTE = 6;
	public static final int READ_UTF = 7;
	public static final int READ_LONG = 8;

	public DataInputStreamClass(ClassDefLoader cdl) {
		super(cdl);
		qName = "java/io/DataInputStream";
		myMembers
				.add(new Method(this, "(Ljava/io/InputStream;)V<init>", INIT_INPUTSTREAM));
		myMembers.add(new Method(this, "()IreadUnsignedShort",
				READ_UNSIGNEDSHORT));
		myMembers.add(new Method(this, "()IreadInt", READ_INT));
		myMembers
				.add(new Method(this, "()IreadUnsignedByte", READ_UNSIGNEDBYTE));
		myMembers.add(new Method(this, "([B)Iread", READ_BYTES));
		myMembers.add(new Method(this, "(I)IskipBytes", SKIPBYTES));
		myMembers.add(new Method(this, "()Ljava/lang/String;readUTF", READ_UTF));
		myMembers.add(new Method(this, "()JreadLong", READ_LONG));
	}

	public void load() {
		superClass = loadClassDef("java/lang/Object");
		myParentClasses.add(loadClassDef("java/io/InputStream"));
	}

	public void resolve() {
	}

	public Method performNativeMethod(int methodID, Heap h, Method[] curMethod,
			int[] localVars, byte[] localVarType, int localVarsBottom,
			int[] operands, byte[] operandType, int operandsBottom,
			boolean isExceptionCatch) {

		try {
			Instance inst;
			int ref;
			DataInputStream dataStream;
			InputStream theStream;
			long L;

			switch (methodID) {

			case INIT_INPUTSTREAM:
				inst = h.heapArray[localVars[localVarsBottom]];
				ref = localVars[localVarsBottom + 1];
				// A reference of 0 or below is treated as null.
				if (ref <= 0) {
					return throwException(
							"java/lang/NullPointerException",
							h, curMethod, operands, operandType, operandsBottom);
				}
				// The argument's native data must be a host InputStream, such as the
				// FileInputStream that FileInputStreamClass stores for its instances.
				theStream = (InputStream) h.heapArray[ref].nativeData;

				inst.setNativeData(new DataInputStream(theStream),0);
				return null;

			case READ_UNSIGNEDSHORT:
				dataStream = (DataInputStream) h.heapArray[localVars[localVarsBottom]].nativeData;
				// Two bytes 0x01 0x02 give 258, and the result always lies in 0..65535.
				operands[operandsBottom] = dataStream.readUnsignedShort();
				// VALUE marks a primitive operand and REF a heap reference.
				operandType[operandsBottom] = VALUE;
				return null;

			case READ_INT:
				dataStream = (DataInputStream) h.heapArray[localVars[localVarsBottom]].nativeData;
				operands[operandsBottom] = dataStream.readInt();
				operandType[operandsBottom] = VALUE;
				return null;

			case READ_BYTES:
				dataStream = (DataInputStream) h.heapArray[localVars[localVarsBottom]].nativeData;
				ref = localVars[localVarsBottom + 1];
				if (ref <= 0) {
					return throwException(
							"java/lang/NullPointerException",
							h, curMethod, operands, operandType, operandsBottom);
				}

				inst = h.heapArray[ref];

				// Reads into a temporary buffer the size of the Java array and then copies back
				// only the bytes read, none at the end of the stream (-1).
				byte[] b = new byte[inst.instanceData.length];
				// With a 10-element array and 4 bytes left, read returns 4 and b[0..3] are copied
				// back; that count is also the method's return value.
				operands[operandsBottom] = dataStream.read(b);
				operandType[operandsBottom] = VALUE;
				for (int i = 0; i < operands[operandsBottom]; i++) {
					inst.instanceData[i] = b[i];
				}
				return null;

			case SKIPBYTES:
				dataStream = (DataInputStream) h.heapArray[localVars[localVarsBottom]].nativeData;
				operands[operandsBottom] = dataStream
						.skipBytes(localVars[localVarsBottom + 1]);
				operandType[operandsBottom] = VALUE;
				return null;

			case READ_UNSIGNEDBYTE:
				dataStream = (DataInputStream) h.heapArray[localVars[localVarsBottom]].nativeData;
				operands[operandsBottom] = dataStream.readUnsignedByte();
				operandType[operandsBottom] = VALUE;
				return null;

			case READ_UTF:
				dataStream = (DataInputStream) h.heapArray[localVars[localVarsBottom]].nativeData;
				// The host string becomes a heap string whose reference is returned, hence the REF
				// tag.
				operands[operandsBottom] = h.getString(dataStream.readUTF());
				operandType[operandsBottom] = REF;
				return null;

			case READ_LONG:
				dataStream = (DataInputStream) h.heapArray[localVars[localVarsBottom]].nativeData;
				L = dataStream.readLong();
				// A long takes two operand slots with the high word first, so 0x0000000100000002
				// puts 1 at operandsBottom and 2 in the next slot.
				operands[operandsBottom] = (int) (L >> 32);
				operands[operandsBottom + 1] = (int) (L);
				operandType[operandsBottom] = VALUE;
				operandType[operandsBottom + 1] = VALUE;
				return null;
			}

		} catch (EOFException eof) {
			// The end of the stream stays an EOFException, which callers catch to detect the end.
			return throwException("java/io/EOFException", eof.getMessage(), h,
					curMethod, operands, operandType, operandsBottom);

		} catch (IOException io) {
			return throwException("java/io/IOException", io.getMessage(), h,
					curMethod, operands, operandType, operandsBottom);

		}
		// Reached only for an unknown method ID, which leaves the operands untouched.
		return null;
	}

};
