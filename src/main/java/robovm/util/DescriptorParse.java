/*
 * Parses JVM type and method descriptors that may have a member name appended, such as
 * "Ljava/lang/String;name" or "(II)Vfoo". Each helper reads leading characters and walks the
 * string with substring, and none keeps any state. makeHumanReadable drives the private readType,
 * which consumes one type and returns the rest so the caller can continue. The helpers expect a
 * non-empty, well-formed descriptor and otherwise throw StringIndexOutOfBoundsException.
 */
package robovm.util;

public class DescriptorParse {
	public static boolean isReference(String descAndName){
		return descAndName.charAt(0) == 'L' || descAndName.charAt(0) == '[';
	}
	/**
	 * J and D are the two descriptor codes whose values take two words.
	 */
	public static boolean isLong(String descAndName){
		return descAndName.charAt(0) == 'J' || descAndName.charAt(0) == 'D';
	}
	/**
	 * Strips only the leading L and the final character, so "Lfoo/Bar;" gives "foo/Bar", and array
	 * descriptors come back unchanged.
	 */
	public static String getReferenceClass(String desc){
		if(desc.charAt(0) == 'L'){
			return desc.substring(1, desc.length() - 1);
		}else{
			return desc;
		}
	}
	public static boolean isArray(String descAndName){
		return descAndName.charAt(0) == '[';
	}
	public static String arrayComponent(String desc){
		return desc.substring(1);
	}
	public static String arrayElement(String desc){
		while(desc.charAt(0) == '['){
			desc = desc.substring(1);
		}
		return desc;
	}
	public static int arrayDimension(String desc){
		int dim = 0;
		while(desc.charAt(0) == '['){
			desc = desc.substring(1);
			dim++;
		}
		return dim;
	}
	/**
	 * Reads the character just after ')': "(I)J" gives 2, "(I)V" gives 0, and any other type gives
	 * 1.
	 */
	public static int getReturnSize(String descAndName){
		char c = descAndName.charAt(descAndName.indexOf(')')+1);
		if(c == 'D' || c == 'J'){
			return 2;
		}else if(c == 'V'){
			return 0;
		}else{
			return 1;
		}
	}
	/**
	 * "(IJ[D)V" gives 1+2+1 = 4, because an array counts as one reference whatever its element
	 * type.
	 */
	public static int getNumArgWords(String descAndName){
		int words = 0;
		String temp = descAndName.substring(1);
		while(temp.charAt(0) != ')'){
			char c = temp.charAt(0);
			boolean isArray = false;
			if(c == '['){
				while(temp.charAt(0) == '['){
					temp = temp.substring(1);
				}
				isArray = true;
				c = temp.charAt(0);
			}
			if(!isArray && (c == 'D' || c == 'J')){
				words += 2;
			}else{
				words++;
				if(c == 'L'){
					// Jumps to the ';' so that the shared substring(1) below steps past the whole
					// class name.
					temp = temp.substring(temp.indexOf(';'));
				}
			}
			temp = temp.substring(1);
		}
		return	words;
	}
	/**
	 * "Ifoo" becomes "int foo", and "(ILjava/lang/String;)Vrun" becomes "void run(int,
	 * java.lang.String)", because the return type is written before the argument list is read.
	 */
	public static String makeHumanReadable(String descAndName){
		StringBuffer buf = new StringBuffer();
		String str = descAndName;
		if(descAndName.indexOf('(') < 0){
			str = readType(str, buf);
			if(str.length() > 0){
				buf.append(' ');
				buf.append(str);
			}
		}else{
			String args = str.substring(str.indexOf('(')+1, str.indexOf(')'));
			str = str.substring(str.indexOf(')')+1);
			str = readType(str, buf);
			buf.append(' ');
			buf.append(str);
			buf.append('(');
			int numArgs = 0;
			while(args.length() > 0) {
				if(numArgs > 0) buf.append(", ");
				args = readType(args, buf);
				numArgs++;
			}
			buf.append(')');
		}
		return buf.toString();
	}
	/**
	 * Brackets go after the element name, so "[[I" appends "int[][]" and returns whatever follows
	 * it.
	 */
	private static String readType(String src, StringBuffer dst){
		int arrayDims = 0;
		while(src.charAt(0) == '[') {
			arrayDims++;
			src = src.substring(1);
		}
		switch(src.charAt(0)){
		case 'Z':
			dst.append("boolean");
			src = src.substring(1);
			break;
		case 'B':
			dst.append("byte");
			src = src.substring(1);
			break;
		case 'C':
			dst.append("char");
			src = src.substring(1);
			break;
		case 'S':
			dst.append("short");
			src = src.substring(1);
			break;
		case 'L':
			dst.append(src.substring(1, src.indexOf(';')).replace('/', '.'));
			src = src.substring(src.indexOf(';')+1);
			break;
		case 'F':
			dst.append("float");
			src = src.substring(1);
			break;
		case 'D':
			dst.append("double");
			src = src.substring(1);
			break;
		case 'I':
			dst.append("int");
			src = src.substring(1);
			break;
		case 'J':
			dst.append("long");
			src = src.substring(1);
			break;
		case 'V':
			dst.append("void");
			src = src.substring(1);
			break;
		}
		for(int i = 0; i < arrayDims; i++){
			dst.append("[]");
		}
		return src;
	}
	/**
	 * Drops everything up to ')' and then the return type, so "(I)Vrun" gives "run".
	 */
	public static String getMethodName(String descAndName){
		return getFieldName(descAndName.substring(descAndName.indexOf(')')+1));
	}
	/**
	 * Skips the type to reach the trailing name: "[Ljava/lang/Object;arr" gives "arr" and "Jcount"
	 * gives "count".
	 */
	public static String getFieldName(String descAndName){
		while(descAndName.charAt(0) == '['){
			descAndName = descAndName.substring(1);
		}
		int idx = 1;
		if(descAndName.charAt(0) == 'L'){
			idx = descAndName.indexOf(';')+1;
		}
		return descAndName.substring(idx);
	}
}
