/*
 * Backs java/io/File in the interpreter with a host java.io.File stored as each instance's native
 * data. The constructors build that File from a string or from a parent File and a string, and the
 * query methods read it back. listFiles wraps each host result in a new interpreted File instance
 * so it can be queried the same way. The class initializer fills the static pathSeparator field
 * from the host.
 */
package robovm.extra;

import java.io.File;

import robovm.BytecodeRunner;
import robovm.Heap;
import robovm.Instance;
import robovm.builtin.ArrayClass;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;
import robovm.classdef.StaticField;

public class FileClass extends ClassDef {

    public static final int INIT_FILE_STRING = 1;
    public static final int ISFILE = 2;
    public static final int CLINIT = 3;
    public static final int INIT_STRING = 4;
    public static final int ISDIR = 5;
    public static final int GETNAME = 6;
    public static final int LISTFILES = 7;

    /**
     * The File array class is loaded in load(), so LISTFILES depends on load having run.
     */
    private ArrayClass fileArray;
    
	public FileClass(ClassDefLoader cdl) {
		super(cdl);
		qName = "java/io/File";
        // Registered with -1L as its initial value, and CLINIT later stores the host separator
        // string into it.
        myMembers.add(new StaticField(this, "Ljava/lang/String;pathSeparator", false, -1L));
        myMembers.add(new Method(this, "(Ljava/io/File;Ljava/lang/String;)V<init>", INIT_FILE_STRING));
        myMembers.add(new Method(this, "(Ljava/lang/String;)V<init>", INIT_STRING));  
		myMembers.add(new Method(this, "()ZisFile", ISFILE));
		myMembers.add(new Method(this, "()ZisDirectory", ISDIR));
        myMembers.add(new Method(this, "()V<clinit>", true, CLINIT));
		myMembers.add(new Method(this, "()Ljava/lang/String;getName", GETNAME));
        myMembers.add(new Method(this, "()[Ljava/io/File;listFiles", LISTFILES));
        
        
	}
	
    public void load() {

        superClass = loadClassDef("java/lang/Object"); 
        fileArray =  (ArrayClass) loadClassDef("[Ljava/io/File;");

    }
	
    public void resolve() {
    }
    
    public Method performNativeMethod(int methodID, Heap h, Method[] curMethod, int[] localVars,  byte[] localVarType, int localVarsBottom, int operands[], byte[] operandType, int operandsBottom, boolean isExceptionCatch) {
        
    	int i;
    	File f;
    	
        switch(methodID) {
        
        case INIT_FILE_STRING:
        	
        	Instance inst = h.heapArray[localVars[localVarsBottom]];
        	
        	
        	int ref = localVars[localVarsBottom+1];
        	// The parent File argument must already carry a host File in its nativeData; a null
        	// parent leaves the child as the whole path, as java.io.File does.
        	f = ref <= 0 ? null : (File) h.heapArray[ref].nativeData;
        	
        	
        	
        	ref = localVars[localVarsBottom+2];
        	

        	if (ref <= 0) {
        		return throwException("java/lang/NullPointerException", h, curMethod, operands, operandType, operandsBottom);
        	}


        	// Converts the heap string into a host String for the host File constructor.
        	String str = h.getNativeString(h.heapArray[ref]);
        	
        	inst.setNativeData(new File(f, str),0);
            break;
            
        case INIT_STRING:
        	inst = h.heapArray[localVars[localVarsBottom]];
	
        	
        	
        	ref = localVars[localVarsBottom+1];
        	if (ref <= 0) {
        		return throwException("java/lang/NullPointerException", h, curMethod, operands, operandType, operandsBottom);
        	}
        	
        	
        	str = h.getNativeString(h.heapArray[ref]);
	        inst.setNativeData(new File(str), 0); 
	        break;
	        
        case ISFILE:
        	f = (File) h.heapArray[localVars[localVarsBottom]].nativeData;
        	// Booleans are returned as ints, 1 for true and 0 for false.
        	operands[operandsBottom] = f.isFile() ? 1 : 0;
        	operandType[operandsBottom] = VALUE;
        	break;
        	
        case ISDIR:
        	f = (File) h.heapArray[localVars[localVarsBottom]].nativeData;
        	operands[operandsBottom] = f.isDirectory() ? 1 : 0;
        	operandType[operandsBottom] = VALUE;
        	break;
        	
        case CLINIT:
        	// Static values are kept per runner, so the string reference is stored only in the
        	// slot of the current BytecodeRunner.
        	staticFields[getFieldNum("Ljava/lang/String;pathSeparator")].valuesI[BytecodeRunner.curRunnerNum] = h.getString(File.pathSeparator);
        	break;
        	
        case GETNAME:
        	f = (File) h.heapArray[localVars[localVarsBottom]].nativeData;
        	
        	operands[operandsBottom] = h.getString(f.getName());
        	operandType[operandsBottom] = REF;
        	break;
        	
        case LISTFILES:
        	f = (File) h.heapArray[localVars[localVarsBottom]].nativeData;
        	File[] files = f.listFiles();
        	if (files == null) {
        		// not a directory or unreadable: hand back a null reference
        		operands[operandsBottom] = 0;
        		operandType[operandsBottom] = REF;
        		break;
        	}
        	// An empty directory gives a zero-length array, and the loop below then adds nothing.
        	Instance array = fileArray.createInstance(files.length);
        	operands[operandsBottom] = h.addInstance(array);
        	operandType[operandsBottom] = REF;
        	for (i=0; i<files.length; ++i) {
        		// Each entry is a new instance of this class with the host File as its native
        		// data, so ISFILE, ISDIR and GETNAME work on it; its heap reference fills the
        		// array slot.
        		Instance newFile = new Instance(this, 0, new byte[0], files[i], 0);
        		array.instanceData[i] = h.addInstance(newFile);
        	}
        	break;
        }
    	return null;
    }


}
