/*
 * Supplies the interpreter's native java/lang/System. The constructor registers each native method
 * under an ID along with the out and err static fields, load pulls in the classes those methods
 * need, resolve caches the two static fields, and performNativeMethod dispatches on the ID.
 * Arguments are read from localVars starting at localVarsBottom, and results are written to
 * operands at operandsBottom, with operandType marking each slot. A failure returns the
 * constructor Method from throwException so the caller runs it on the new exception; a normal
 * completion returns null. resolve must run before CLINIT, which writes through the cached fields.
 */
package robovm.builtin;

import robovm.BytecodeRunner;
import robovm.Heap;
import robovm.Instance;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;
import robovm.classdef.StaticField;

public class SystemClass extends ClassDef
{
	/**
	 * Method IDs passed to performNativeMethod; the constructor binds each one to a single native
	 * method.
	 */
	public static final int CLINIT = 0;
	public static final int ARRAYCOPY = 1;
	public static final int GETPROPERTY = 2;
	public static final int CURRENTTIME = 3;
	public static final int IDENTITY_HASHCODE = 4;
	public static final int EXIT = 5;
	
	/**
	 * Filled by load and resolve; CLINIT uses all three to build the out and err instances.
	 */
	private PrintStreamClass printStreamClass;
	private	StaticField outField;
	private	StaticField errField;
	
	public SystemClass(ClassDefLoader cdl)
	{
		super(cdl);
		qName = "java/lang/System";
		// Member strings are the descriptor followed directly by the name, the same form that
		// getMethodNum and getFieldNum match against.
		myMembers.add(new Method(this, "()V<clinit>", true, CLINIT));
		myMembers.add(new StaticField(this, "Ljava/io/PrintStream;out", false, -1L));
		myMembers.add(new StaticField(this, "Ljava/io/PrintStream;err", false, -1L));
		myMembers.add(new Method(this, "(Ljava/lang/Object;ILjava/lang/Object;II)Varraycopy", true, ARRAYCOPY));
		myMembers.add(new Method(this, "(Ljava/lang/String;)Ljava/lang/String;getProperty", true, GETPROPERTY));
		myMembers.add(new Method(this, "()JcurrentTimeMillis", true, CURRENTTIME));
		myMembers.add(new Method(this, "(Ljava/lang/Object;)IidentityHashCode", true, IDENTITY_HASHCODE));
		myMembers.add(new Method(this, "(I)Vexit", true, EXIT));
	}
	
	public void load()
	{
		superClass = loadClassDef("java/lang/Object");
		printStreamClass = (PrintStreamClass)loadClassDef("java/io/PrintStream");
		// These are loaded up front because throwException finds classes with getClassDef, which
		// only looks in the table and never loads.
		loadClassDef("java/lang/ArrayStoreException");
		loadClassDef("java/lang/IndexOutOfBoundsException");
	}
	
	public void resolve()
{
	// Needs organizeMembers to have filled staticFields, since getFieldNum returns an index into
	// that table.
	outField = staticFields[getFieldNum("Ljava/io/PrintStream;out")];
	errField = staticFields[getFieldNum("Ljava/io/PrintStream;err")];
}
	
	public Method performNativeMethod(int methodID, Heap h, Method[] curMethod, int[] localVars, byte[] localVarType, int localVarsBottom,
				int[] operands, byte[] operandType, int operandsBottom, boolean isExceptionCatch)
	{	
		switch (methodID)
		{
			case CLINIT:
			{
				// Each runner has its own slot, indexed by BytecodeRunner.curRunnerNum, and each
				// slot's stream wraps the host's System.out or System.err.
				outField.valuesI[BytecodeRunner.curRunnerNum] = h.addInstance(printStreamClass.createInstance(System.out));
				errField.valuesI[BytecodeRunner.curRunnerNum] = h.addInstance(printStreamClass.createInstance(System.err));
				break;
			}
			case ARRAYCOPY:
			{
				// The arguments sit in declaration order: source, source position, destination,
				// destination position, length.
				int srcRef = localVars[localVarsBottom];
				int fromLoc = localVars[localVarsBottom+1];
				int destRef = localVars[localVarsBottom+2];
				int toLoc = localVars[localVarsBottom+3];
				int len = localVars[localVarsBottom+4];
				// A reference of zero or less means null.
				if (srcRef <= 0 || destRef <= 0)
					return throwException("java/lang/NullPointerException", h, curMethod, operands, operandType, operandsBottom);
				Instance src = h.heapArray[srcRef];
				Instance dest = h.heapArray[destRef];
				if (!(src.myClass instanceof ArrayClass) || !(dest.myClass instanceof ArrayClass) )
					return throwException("java/lang/ArrayStoreException", h, curMethod, operands, operandType, operandsBottom);
				ArrayClass srcClass = (ArrayClass)src.myClass;
				ArrayClass destClass = (ArrayClass)dest.myClass;
				int srcLength = srcClass.getLength(src), destLength = destClass.getLength(dest);
				// Bounds are checked before type compatibility, so a bad range on mismatched
				// arrays reports IndexOutOfBoundsException. The upper bounds subtract len, so a large
				// len can't overflow past them.
				if (fromLoc < 0 || fromLoc > srcLength-len || toLoc < 0 || toLoc > destLength-len || len < 0)
					return throwException("java/lang/IndexOutOfBoundsException", h, curMethod, operands, operandType, operandsBottom);
				// Reference arrays can copy only to reference arrays, where element types are
				// checked below. Primitive arrays must share the exact same array class.
				if ((srcClass.isReferenceType && !destClass.isReferenceType) || (destClass.isReferenceType && !srcClass.isReferenceType) || (!srcClass.isReferenceType && srcClass != destClass))
					return throwException("java/lang/ArrayStoreException", h, curMethod, operands, operandType, operandsBottom);
				// Long-typed arrays use two int slots per element, so their copy scales positions
				// and length by 2; for example, fromLoc 3 and len 4 copy ints 6 through 13.
				if (srcClass.isReferenceType)
				{
					int numToCopy = len;
					// If the source array type is already an instance of the destination type, no
					// element check is needed. Otherwise elements are scanned until one is not an
					// instance of the destination component class. Nulls pass the check.
					if (!srcClass.instanceIsInstanceOf(destClass))
					{
						for (int i = 0; i < len; i++)
						{
							int ref = src.instanceData[fromLoc+i];
							if (ref > 0)
							{
								if (!h.heapArray[ref].myClass.instanceIsInstanceOf(destClass.componentClass))
								{
									// Only the prefix before the first element that fails is
									// copied before the throw; for example, len 5 with a bad
									// element at offset 2 copies two elements.
									numToCopy = i;
									break;
								}
							}
						}
					}
					System.arraycopy(src.instanceData, fromLoc, dest.instanceData, toLoc, numToCopy);
					if (numToCopy < len)
						return throwException("java/lang/ArrayStoreException", h, curMethod, operands, operandType, operandsBottom);
				}
				else if (srcClass.isLongType)
					System.arraycopy(src.instanceData, fromLoc*2, dest.instanceData, toLoc*2, len*2);
				else
					System.arraycopy(src.instanceData, fromLoc, dest.instanceData, toLoc, len);
				break;
			}
			case GETPROPERTY:
			{
				int ref = localVars[localVarsBottom];
				if (ref <= 0)
					return throwException("java/lang/NullPointerException", h, curMethod, operands, operandType, operandsBottom);
				String prop = h.getNativeString(h.heapArray[ref]);
				// Only the class path, keys starting with RoboVM., and the two assertion switches
				// are forwarded to the host System.getProperty. Any other key throws
				// RuntimeException.
				if (prop.equals("java.class.path") || prop.startsWith("RoboVM.") || prop.equals("ea") || prop.equals("enableassertions"))
				{
					String val = System.getProperty(prop);
					// An unset host property returns the null reference 0; otherwise h.getString
					// turns the value into a heap string reference.
					operands[operandsBottom] = (val == null ? 0 : h.getString(val));
					operandType[operandsBottom] = REF;
				}
				else
				{
					return throwException("java/lang/RuntimeException", h, curMethod, operands, operandType, operandsBottom);
				}
				break;
			}
			case CURRENTTIME:
			{
				// The value comes from BytecodeRunner's random generator, not a clock. The long
				// fills two operand slots, high 32 bits first.
				long time = BytecodeRunner.getRandom().nextLong();
				operands[operandsBottom] = (int)(time>>32);
				operands[operandsBottom+1] = (int)time;
				operandType[operandsBottom] = VALUE;
				operandType[operandsBottom+1] = VALUE;
				break;
			}
			case IDENTITY_HASHCODE:
			{
				// The hash is Instance.getHashCode applied to the raw reference number.
				operands[operandsBottom] = Instance.getHashCode(localVars[localVarsBottom]);
				operandType[operandsBottom] = VALUE;
				break;
			}
			case EXIT:
			{
				// Nothing is pushed; after the runner ends, control reaches the return null below.
				BytecodeRunner.endRunner();
			}
		}
		return null;
	}
}
