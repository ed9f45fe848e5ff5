/*
 * Base for every class the interpreter runs, whether native or loaded from a class file.
 * Subclasses fill myMembers and myParentClasses. The loader then calls loadClassRefs, which runs
 * load once so referenced classes get pulled in. Next, organizeMembers flattens the hierarchy into
 * methods, staticFields, instanceFields and the instance slot layout, and resolve caches indexes.
 * getFieldNum, getMethodNum and getMethodByName read those flattened tables, so they depend on
 * organizeMembers having run. Native calls go through performNativeMethod, and throwException is
 * how they raise a Java exception.
 */
package robovm.classdef;

import java.util.ArrayList;
import java.util.HashMap;

import robovm.Heap;
import robovm.Instance;
import robovm.RoboVM;
import robovm.VarTypes;
import robovm.classfile.ClassFile;
import robovm.classfile.ClassFileClass;
import robovm.classfile.MethodInfo;
import robovm.util.DescriptorParse;
import robovm.util.Utilities;

abstract public class ClassDef implements VarTypes
{
	protected ClassDefLoader loader;
	
	public String qName;
	/**
	 * Flattened table: inherited methods come first, and an override takes its parent's position,
	 * so a method keeps its superclass index.
	 */
	public Method[] methods;
	public ClassDef superClass;
	/**
	 * Every superclass and interface reachable from this class, without duplicates and without
	 * this class itself.
	 */
	public ClassDef[] parentClasses;
	public HashMap methodMap = new HashMap();
	/**
	 * Inherited StaticField objects are shared with the superclass and placed first, as with
	 * methods.
	 */
	public StaticField[] staticFields;
	public Field[] instanceFields;
	/**
	 * Counts int slots, with long fields taking two; instanceDataTypes has one tag per slot.
	 */
	public int instanceDataSize;
	public byte[] instanceDataTypes;
	/**
	 * First slot owned by this class, equal to the superclass's instanceDataSize.
	 */
	public int startFieldIndex;
	
	/**
	 * getFieldNumWithFlags ORs these bits onto a field index; they sit at bit 24 and above, so
	 * they stay clear of any index below 2^24.
	 */
	public static final int STATICFIELD_FLAG = (1<<24);
	public static final int LONGFIELD_FLAG = (1<<25);
	public static final int REFFIELD_FLAG = (1<<26);
	
	private boolean loaded = false;
	private boolean organized = false;
	/**
	 * One flag per runner number, cleared for a runner by setUpRunner.
	 */
	public boolean[] initialized = new boolean[0];

	public ArrayList myMembers = new ArrayList();
	public ArrayList myParentClasses = new ArrayList();
	
	protected ClassDef(ClassDefLoader cdl)
	{
		loader = cdl;
	}
	
	protected ClassDef loadClassDef(String qName)
	{
		return loader.loadClassDef(qName);
	}

	void setUpRunner(int num)
	{
		for (int i = 0; i < staticFields.length; i++)
			staticFields[i].setUpRunner(num);
		// Resets this class's flag for runner num after every static field has set up that
		// runner's slot.
		initialized = Utilities.ensureCapacity(initialized, num);
		initialized[num] = false;
	}
	
	public String getQName()
	{
		return qName;
	}
	
	public boolean isInterface()
	{
		return false;
	}
	
	/**
	 * Compares by identity against this class and parentClasses, so interfaces count the same as
	 * superclasses.
	 */
	public boolean instanceIsInstanceOf(ClassDef cd)
	{
		if (cd == this)
			return true;
		for (int i = 0; i < parentClasses.length; i++)
		{
			if (cd == parentClasses[i])
				return true;
		}
		return false;
	}

	public String getNameForHuman()
	{
		if (DescriptorParse.isArray(qName))
			return DescriptorParse.makeHumanReadable(qName);
		else
			return qName.replace('/', '.');
	}

	private void missingMember(String kind, String descAndName)
	{
		missingMember(kind, descAndName, false);
	}

	/**
	 * The error is always built but thrown only under RoboVM.MISSING_IS_FATAL or alwaysStop.
	 * Otherwise it is printed under DEBUG_PRINT and the caller returns -1 or null. Any kind other
	 * than method or field throws a bare RuntimeException.
	 */
	private void missingMember(String kind, String descAndName, boolean alwaysStop)
	{
		String msg = "Class "+getNameForHuman()+" has no "+kind+" \""+
			DescriptorParse.makeHumanReadable(descAndName)+"\"";
		IncompatibleClassChangeError e = null;
		if ("method".equals(kind))
			e = new NoSuchMethodError(msg);
		else if ("field".equals(kind))
			e = new NoSuchFieldError(msg);
		else
			throw new RuntimeException();
		if (RoboVM.MISSING_IS_FATAL || alwaysStop)
			throw e;
		else if (RoboVM.DEBUG_PRINT)
			System.out.println(e);
	}

	/**
	 * Linear search of the flattened table, so an inherited method is found at its inherited
	 * index.
	 */
	public int getMethodNum(String descAndName)
	{
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].descAndName.equals(descAndName))
				return i;
		}
		missingMember("method", descAndName);
		return -1;
	}
	
	public int getFieldNum(String descAndName)
	{
		return getFieldNum(descAndName, false);
	}
	public int getFieldNumWithFlags(String descAndName)
	{
		return getFieldNum(descAndName, true);
	}
	
	/**
	 * Searches instance fields declared here first, then static fields declared here, then
	 * recurses to the superclass, so a field here hides an inherited one with the same descriptor
	 * and name. With flags, a long instance field at index 3 returns 3 | LONGFIELD_FLAG.
	 */
	private int getFieldNum(String descAndName, boolean withFlags)
	{
		for (int i = 0; i < instanceFields.length; i++)
		{
			if (instanceFields[i].descAndName.equals(descAndName))
			{
				if (withFlags)
					return (instanceFields[i].index | (instanceFields[i].isLongField?LONGFIELD_FLAG:0) | (instanceFields[i].isReference?REFFIELD_FLAG:0));
				else
					return instanceFields[i].index;
			}
		}
		for (int i = 0; i < staticFields.length; i++)
		{
			if (staticFields[i].descAndName.equals(descAndName))
			{
				// Inherited entries are skipped here, so the recursion returns the index from the
				// declaring class's table.
				if (staticFields[i].myClass == this)
				{
					if (withFlags)
						return (i | STATICFIELD_FLAG);
					else
						return i;
				}
			}
		}
		if (superClass == null)
		{
			missingMember("field", descAndName);
			return -1;
		}
		else
			return superClass.getFieldNum(descAndName, withFlags);
	}

	public Method getMethodByName(String descAndName, boolean require)
	{
		// Reads methodMap, which organizeMembers fills. With require set, a miss is fatal because
		// alwaysStop is passed.
		Method m = (Method)methodMap.get(descAndName);
		if (m == null && require)
		{
			missingMember("method", descAndName, true);
			return null;
		}
		return m;
	}
	
	public void loadClassRefs()
	{
		if (loaded)
			return;
		loaded = true;
		load();
	}

	abstract public void load();
	abstract public void resolve();

	public void dumpParents()
	{
		System.out.println("#"+parentClasses.length);
		for (int i = 0; i < parentClasses.length; i++)
			System.out.println(parentClasses[i].getQName());
	}
	
	/**
	 * Runs once per class, guarded by organized. It organizes the superclass and parents first
	 * because it copies their finished tables.
	 */
	void organizeMembers()
	{
		if (organized)
			return;
		organized = true;
		
		if (superClass != null)
			superClass.organizeMembers();
		for (int i = 0; i < myParentClasses.size(); i++)
			((ClassDef)myParentClasses.get(i)).organizeMembers();
		
		// Set up the parents...
		ArrayList parentList = new ArrayList();
		ClassDef[] theParentsToAdd = null;
		if (superClass != null)
		{
			if (!parentList.contains(superClass))
				parentList.add(superClass);
			theParentsToAdd = superClass.parentClasses;
		}
		// k walks myParentClasses. Each pass first adds the previous class's parentClasses, then
		// the next direct parent. The order is: superclass, its ancestors, then each direct parent
		// followed by its ancestors.
		int k = -1;
		while (true)
		{
			if (theParentsToAdd != null)
			{
				for (int i = 0; i < theParentsToAdd.length; i++)
				{
					if (parentList.contains(theParentsToAdd[i]))
						continue;
					parentList.add(theParentsToAdd[i]);
				}
			}
			k++;
			if (k >= myParentClasses.size())
				break;
			ClassDef p = (ClassDef)myParentClasses.get(k);
			if (!parentList.contains(p))
				parentList.add(p);
			theParentsToAdd = p.parentClasses;
		}
		parentClasses = (ClassDef[])parentList.toArray(new ClassDef[0]);
		
		// Set up the methods, static fields, and instance fields...
		ArrayList methodList = new ArrayList();
		ArrayList staticFieldList = new ArrayList();
		ArrayList instanceFieldList = new ArrayList();
		int fieldIndex = 0;
		byte[] superFieldTypes = new byte[0];
		if (superClass != null)
		{
			for (int i = 0; i < superClass.methods.length; i++)
				methodList.add(superClass.methods[i]);
			for (int i = 0; i < superClass.staticFields.length; i++)
				staticFieldList.add(superClass.staticFields[i]);
			// Slots continue after the superclass's, so inherited fields keep their offsets in
			// subclass instances.
			fieldIndex = superClass.instanceDataSize;
			superFieldTypes = superClass.instanceDataTypes;
		}
		startFieldIndex = fieldIndex;
		for (int i = 0; i < myMembers.size(); i++)
		{
			Object obj = myMembers.get(i);
			if (obj instanceof Method)
			{
				Method m = (Method)obj;
				// Is it a method that needs to override a parent's version?
				boolean replaced = false;
				// A matching descAndName replaces the inherited entry in place, so the index
				// dispatch uses stays the same.
				for (int j = 0; j < methodList.size(); j++)
				{
					if (((Method)methodList.get(j)).descAndName.equals(m.descAndName))
					{
						methodList.set(j, m);
						replaced = true;
						break;
					}
				}
				if (!replaced)
					methodList.add(m);
			}
			else if (obj instanceof StaticField)
			{
				StaticField f = (StaticField)obj;
				boolean replaced = false;
				for (int j = 0; j < staticFieldList.size(); j++)
				{
					if (((StaticField)staticFieldList.get(j)).descAndName.equals(f.descAndName))
					{
						staticFieldList.set(j, f);
						replaced = true;
						break;
					}
				}
				if (!replaced)
					staticFieldList.add(f);
			}
			else if (obj instanceof Field)
			{
				Field f = (Field)obj;
				// Example: with a superclass size of 2, an int field and then a long field get
				// indexes 2 and 3, and the size ends at 5.
				f.index = fieldIndex;
				instanceFieldList.add(f);
				fieldIndex += (f.isLongField?2:1);
			}
		}
		methods = (Method[])methodList.toArray(new Method[0]);
		staticFields = (StaticField[])staticFieldList.toArray(new StaticField[0]);
		instanceFields = (Field[])instanceFieldList.toArray(new Field[0]);
		for (int i = 0; i < methods.length; i++)
			methodMap.put(methods[i].descAndName, methods[i]);
		instanceDataSize = fieldIndex;
		instanceDataTypes = new byte[instanceDataSize];
		// REF marks a reference slot; the superclass's types are copied so inherited references
		// keep their mark.
		for (int i = 0; i < instanceDataSize; i++)
		{
			if (i < superFieldTypes.length)
				instanceDataTypes[i] = superFieldTypes[i];
			else
				instanceDataTypes[i] = VALUE;
		}
		for (int i = 0; i < instanceFields.length; i++)
		{
			if (instanceFields[i].isReference)
				instanceDataTypes[instanceFields[i].index] = 1;
		}

		if (!(this instanceof ClassFileClass))
			checkAgainstClassFile();
	}

	/**
	 * Runs only when RoboVM.CHECK_NATIVE_METHODS is set and the class has a java class file. It
	 * calls getMethodNum on each method declared there except the no-arg constructor, so any
	 * method the native class lacks goes through missingMember.
	 */
	private void checkAgainstClassFile()
	{
		if (!RoboVM.CHECK_NATIVE_METHODS)
			return;
		if (!qName.startsWith("java"))
			return;
		ClassFile cf = ClassFile.loader.getClassFile(qName, false);
		if (cf == null)
			return;
		for (int i = 0; i < cf.numMethods; i++)
		{
			MethodInfo mi = cf.methods[i];
			String descAndName = mi.descAndName;
			if ("()V<init>".equals(descAndName))
				continue;
			getMethodNum(descAndName);
		}
	}

	public Instance createInstance()
	{
		return new Instance(this, instanceDataSize, instanceDataTypes, null, 0);
	}

	public Instance createInstance(int n)
	{
		throw new RuntimeException();
	}

	public void heapIsReady(Heap h)
	{
	}

	public Method performNativeMethod(int methodID, Heap h, Method[] curMethod, int[] localVars, byte[] localVarType, int localVarsBottom,
				int[] operands, byte[] operandType, int operandsBottom, boolean isExceptionCatch)
	{
		return null;
	}

	/**
	 * Clears curMethod[0], pushes a new uninitialized exception instance at operandsBottom, and
	 * returns its no-arg constructor for the caller to run on it. The class must already be in the
	 * loader's table.
	 */
	protected Method throwException(String exceptionClass, Heap h, Method[] curMethod, int[] operands, byte[] operandType, int operandsBottom)
	{
		curMethod[0] = null;
		ClassDef cdef = loader.getClassDef(exceptionClass);
		operands[operandsBottom] = h.addInstance(cdef.createInstance());
		operandType[operandsBottom] = REF;
		return cdef.getMethodByName("()V<init>", true);
	}

	/**
	 * A message goes in the next operand slot, and the String constructor is returned; a null
	 * message falls back to the no-arg form.
	 */
	protected Method throwException(String exceptionClass, String message, Heap h, Method[] curMethod, int[] operands, byte[] operandType, int operandsBottom)
	{
		if (message == null)
			return throwException(exceptionClass, h, curMethod, operands, operandType, operandsBottom);
		curMethod[0] = null;
		ClassDef cdef = loader.getClassDef(exceptionClass);
		operands[operandsBottom] = h.addInstance(cdef.createInstance());
		operandType[operandsBottom] = REF;
		operands[operandsBottom+1] = h.getString(message);
		operandType[operandsBottom+1] = REF;
		return cdef.getMethodByName("(Ljava/lang/String;)V<init>", true);
	}
}
