/*
 * Parses one method_info entry of a class file from a DataInputStream positioned at it, resolving
 * name and descriptor through the constant pool's string table. Only the Code and Exceptions
 * attributes are decoded, and every other attribute is skipped by its declared length so the
 * stream stays aligned for the next entry. The inner Code class decodes the bytecode, the
 * exception table and an optional LineNumberTable in the same way, and getLineNumber later queries
 * that table.
 */
package robovm.classfile;

import java.io.DataInputStream;
import java.io.IOException;

public class MethodInfo {
	
    public int accessFlags;
    public String name;
    public String descriptor;
    /**
     * The descriptor comes first and then the name, so "()I" and "readInt" give "()IreadInt", the
     * same order the native classes use as member keys.
     */
    public String descAndName;
    
    /**
     * Stays null when the method has no Code attribute, and getLineNumber and toString check for
     * that.
     */
    public Code code = null; 
    
    public int[] exceptionsThrown;

    
    MethodInfo(DataInputStream input, ConstantPool cp) throws IOException {
    	
    	accessFlags = input.readUnsignedShort() ;
    	name = cp.strings[input.readUnsignedShort()];
    	descriptor = cp.strings[input.readUnsignedShort()];
    	descAndName = new StringBuffer().append(descriptor).append(name).toString();   	
    	int numAttributes = input.readUnsignedShort() ;

    	for (int i=0; i<numAttributes; ++i) {
    		
            String attrType = cp.strings[input.readUnsignedShort()];
            int attrLength = input.readInt();

            if (attrType.equals("Code")) {

                code = new Code(input, cp);
                
            } else if (attrType.equals("Exceptions")) {
                
            	int numExceptions = input.readUnsignedShort();
                exceptionsThrown = new int[numExceptions];
                
                for (int j=0; j<numExceptions; j++) {
                	exceptionsThrown[j] = input.readUnsignedShort();
                }
                
            } else {
                input.skipBytes(attrLength);
            }


    	}
    	
    	// An empty array rather than null lets toString and other readers take its length without
    	// a check.
    	if (exceptionsThrown==null) {
    		exceptionsThrown = new int[0];
    	}
	
    }
    
    public int getLineNumber(int pc) {
    	// Returns -1 when there is no bytecode or no line table to map pc to a source line.
    	if (code != null && code.lineNumbers != null)
    		return code.lineNumbers.getLine(pc);
    	else
    		return -1;
    }
    
    public class Code {
    	
        public int maxStack;
        public int maxLocals;
        public byte[] bytecodes;
        public int numExceptionHandlers;           
        public int[] exhStartPC;
        public int[] exhEndPC;
        public int[] exhHandlerPC;
        public int[] exhCatchType;
        
        public LineNumberTable lineNumbers = null;
        		
    	Code(DataInputStream input, ConstantPool cp) throws IOException {
    		
        	maxStack = input.readUnsignedShort();
        	maxLocals = input.readUnsignedShort();

        	int codeLength = input.readInt();
        	
        	// A method body may not exceed 65535 bytes, and a stored length with its top bit set
        	// reads as negative, so both are rejected before the value sizes the array.
        	if (codeLength < 0 || codeLength > 65535) {
        		throw new IOException("Invalid code length: " + codeLength);
        	}
        	
        	bytecodes = new byte[codeLength];
        	input.read(bytecodes);

            numExceptionHandlers = input.readUnsignedShort();
            
        	exhStartPC = new int[numExceptionHandlers];
        	exhEndPC = new int[numExceptionHandlers];
        	exhHandlerPC = new int[numExceptionHandlers];
        	exhCatchType = new int[numExceptionHandlers];

            // Each handler is four unsigned shorts kept at the same index i of the parallel
            // arrays; under the class file format a catch type of 0 catches every exception.
            for (int i=0; i<numExceptionHandlers; ++i) {
            	
            	exhStartPC[i] = input.readUnsignedShort();
            	exhEndPC[i] = input.readUnsignedShort();
            	exhHandlerPC[i] = input.readUnsignedShort();
            	exhCatchType[i] = input.readUnsignedShort();
            	
            }
        		

            int numAttributes = input.readUnsignedShort() ;        		

        	for (int i=0; i<numAttributes; ++i) {

                String attrType = cp.strings[input.readUnsignedShort()];
                int attrLength = input.readInt();
                
                if (attrType.equals("LineNumberTable")) {
                	
                	lineNumbers = new LineNumberTable(input);
                	
                } else {
                	input.skipBytes(attrLength);
                }
            }

    	}
    	

    }


	public String toString(ConstantPool cp)  {
		
		// With flags 9 and a 12-byte body this gives "0x9 main ([Ljava/lang/String;)V 12
		// bytecodes, 0 exceptions"; without a Code attribute the count reads "bytecodes?".
		return new StringBuffer().append("0x").append(Integer.toHexString(accessFlags)).append(" ").append(name).append(" ").append(descriptor) 
				    .append(" ").append(code==null ? "bytecodes?, " : code.bytecodes.length + " bytecodes, ").append(exceptionsThrown.length).append(" exceptions").toString();
		
	}




}
