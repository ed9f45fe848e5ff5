/*
 * Maps qualified names to ClassDefs and builds the interpreter's class set in init. init registers
 * the native classes, runs their loadClassRefs, and loads the listed non-native classes, plus
 * every library class when LOAD_ALL_LIBS is set. BytecodeRunner then loads its classes,
 * organizeMembers runs on every class, and then resolve runs on every class. loadClassDef
 * registers a class before its loadClassRefs, so cycles between classes end at the table lookup.
 * Arrays created later through getArrayClassDef pass through all three steps at once.
 */
package robovm.classdef;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import robovm.BytecodeRunner;
import robovm.Heap;
import robovm.RoboVM;
import robovm.builtin.ArrayClass;
import robovm.builtin.ClassClass;
import robovm.builtin.NativeClass;
import robovm.builtin.ObjectClass;
import robovm.builtin.PrintStreamClass;
import robovm.builtin.StackTraceClass;
import robovm.builtin.SystemClass;
import robovm.classfile.ClassFile;
import robovm.classfile.ClassFileClass;
import robovm.extra.DataInputStreamClass;
import robovm.extra.FileClass;
import robovm.extra.FileInputStreamClass;
import robovm.extra.RunInSelfClass;
import robovm.util.DescriptorParse;

public class ClassDefLoader
{
	/**
	 * Null until init; every lookup here reads it.
	 */
	HashMap classes = null;
	/**
	 * Array classes cached by their component ClassDef.
	 */
	HashMap arrayClassLookup = new HashMap();
	
	public ClassDefLoader()
	{
	}
	
	public void init(List nativeClassDefs, List nonnativeNames)
	{
		classes = new HashMap();
		nativeClassDefs.add(new ObjectClass(this));
		nativeClassDefs.add(new StackTraceClass(this));
		nativeClassDefs.add(new PrintStreamClass(this));
		nativeClassDefs.add(new SystemClass(this));
		nativeClassDefs.add(new NativeClass(this));
		nativeClassDefs.add(new ClassClass(this));
		nonnativeNames.add("java/lang/String");
		nonnativeNames.add("[C");
		if (RoboVM.EXTRA_CLASSES)
		{
			nativeClassDefs.add(new FileClass(this));
			nativeClassDefs.add(new FileInputStreamClass(this));
			nativeClassDefs.add(new DataInputStreamClass(this));
			nativeClassDefs.add(new RunInSelfClass(this));
		}
		// All native classes are registered before any loading, so references between them find
		// the native versions, not class files.
		for (int i = 0; i < nativeClassDefs.size(); i++)
		{
			String name = ((ClassDef)nativeClassDefs.get(i)).getQName();
			classes.put(name, nativeClassDefs.get(i));
		}
		for (int i = 0; i < nativeClassDefs.size(); i++)
			((ClassDef)nativeClassDefs.get(i)).loadClassRefs();
		for (int i = 0; i < nonnativeNames.size(); i++)
			loadClassDef((String)nonnativeNames.get(i));
		if (RoboVM.LOAD_ALL_LIBS)
		{
			List allLibs = ClassFile.loader.getAllLibClasses();
			for (int i = 0; i < allLibs.size(); i++)
				loadClassDef((String)allLibs.get(i));
		}
		BytecodeRunner.loadClasses(this);
		// organizeMembers finishes on every class before any resolve, because resolve reads the
		// flattened tables.
		Iterator iter = classes.values().iterator();
		while (iter.hasNext())
			((ClassDef)iter.next()).organizeMembers();
		iter = classes.values().iterator();
		while (iter.hasNext())
			((ClassDef)iter.next()).resolve();
		if (RoboVM.DEBUG_PRINT)
			System.out.println("-------- Classes Preloaded!");
	}

	public Iterator getClassIterator()
	{
		return classes.values().iterator();
	}
	
	public ClassDef getClassDef(String qName)
	{
		return (ClassDef)classes.get(qName);
	}

  	public ClassDef getArrayClassDef(ClassDef component)
  	{
		ClassDef cd = (ClassDef)arrayClassLookup.get(component);
		if (cd != null)
			return cd;
		// The name table is checked too, since the array may already have been loaded by its
		// descriptor.
		String name = ArrayClass.getReferenceArrayDescriptor(component.getQName());
		cd = getClassDef(name);
		if (cd != null)
		{
			arrayClassLookup.put(component, cd);
			return cd;
		}
		cd = new ArrayClass(this, name);
		cd.loadClassRefs();
		cd.organizeMembers();
		cd.resolve();
		classes.put(name, cd);
		arrayClassLookup.put(component, cd);
		return cd;
	}
	
	public void setUpRunner(int num)
	{
		Iterator iter = classes.values().iterator();
		while (iter.hasNext())
			((ClassDef)iter.next()).setUpRunner(num);
	}
	
	public void heapIsReady(Heap h)
	{
		Iterator iter = classes.values().iterator();
		while (iter.hasNext())
			((ClassDef)iter.next()).heapIsReady(h);
	}

	/**
	 * Registers under the class's own name, replacing any entry, and runs loadClassRefs;
	 * organizeMembers and resolve are not called here.
	 */
	public void installClassDef(ClassDef customClassDef)
	{
		classes.put(customClassDef.getQName(), customClassDef);
		customClassDef.loadClassRefs();
	}

	private static int loadIndent = 0;
	public ClassDef loadClassDef(String qName)
	{
		// A known class still goes through loadClassRefs, which only does work on its first call.
		ClassDef cd = (ClassDef)classes.get(qName);
		if (cd != null)
		{
			cd.loadClassRefs();
			return cd;
		}
		// Debug output is indented one space per level of nested loading.
		String indentStr = "";
		for (int i = 0; i < loadIndent; i++)
			indentStr += " ";
		loadIndent++;
		
		if (DescriptorParse.isArray(qName))
		{
			if (RoboVM.DEBUG_PRINT)
				System.out.println(indentStr+"Creating "+DescriptorParse.makeHumanReadable(qName));
			cd = new ArrayClass(this, qName);
		}
		else
		{
			if (RoboVM.DEBUG_PRINT)
				System.out.println(indentStr+"Loading "+qName.replace('/', '.'));
			try
			{
				ClassFile cf = ClassFile.loader.getClassFile(qName);
				cd = new ClassFileClass(this, cf);
			}
			catch (Error e)
			{
				// If MISSING_IS_FATAL is off, a class file that fails to load is registered as a
				// MissingClassDef instead.
				if (RoboVM.MISSING_IS_FATAL)
					throw e;
				if (RoboVM.DEBUG_PRINT)
					System.out.println(e.toString());
				cd = new MissingClassDef(this, qName);
			}
		}
		// Registered before loadClassRefs so that a class referring back here gets this entry
		// rather than a second load.
		classes.put(qName, cd);
		cd.loadClassRefs();
		loadIndent--;
		return cd;
	}
	
	public static void main(String[] args)
	{
	}
}
