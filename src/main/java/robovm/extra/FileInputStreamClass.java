/*
 * Backs java/io/FileInputStream by opening a host FileInputStream on the host File held in the
 * argument's native data. That stream is stored as the new instance's native data, where the
 * DataInputStream constructor later picks it up and wraps it.
 */
package robovm.extra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import robovm.Heap;
import robovm.Instance;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;

public class FileInputStreamClass extends ClassDef {
	
    public static final int NOOP = 0;
    public static final int INIT_FILE = 1;
    
    public FileInputStreamClass(ClassDefLoader cdl) {
        super(cdl);
        qName = "java/io/FileInputStream";
        
        myMembers.add(new Method(this, "(Ljava/io/File;)V<init>", INIT_FILE));

    }

    public void load() {   
	     superClass = loadClassDef("java/lang/Object");
	     myParentClasses.add(loadClassDef("java/io/InputStream"));

    }

    public void resolve() {
    }

	public Method performNativeMethod(int methodID, Heap h, Method[] curMethod, int[] localVars,  byte[] localVarType, int localVarsBottom, int operands[], byte[] operandType, int operandsBottom, boolean isExceptionCatch)
    {
        Instance inst;

        switch(methodID) {
                
        case INIT_FILE:
        	inst = h.heapArray[localVars[localVarsBottom]];
        	
        	int ref = localVars[localVarsBottom+1];
        	if (ref <= 0) {
        		return throwException("java/lang/NullPointerException", h, curMethod, operands, operandType, operandsBottom);
        	}

        	// The argument must be a File instance whose native data was set by one of its
        	// constructors.
        	File f = (File) h.heapArray[ref].nativeData;
        	
        	try {
        		inst.setNativeData(new FileInputStream(f),0);
			} catch (FileNotFoundException fnf) {
        		// A missing or unopenable file becomes java/io/FileNotFoundException without the
        		// host message.
        		return throwException("java/io/FileNotFoundException", h, curMethod, operands, operandType, operandsBottom);
        	}
            break;
        }
        return null;
    }
    
}
