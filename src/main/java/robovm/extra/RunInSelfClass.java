/*
 * Gives interpreted code a robovm/RunInSelf.breakpoint() method whose native body calls the empty
 * doNothing, so a host debugger breakpoint there stops when interpreted code reaches that call.
 */
package robovm.extra;

import robovm.Heap;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;

public class RunInSelfClass extends ClassDef {

	public static final int BREAK = 1;

	public RunInSelfClass(ClassDefLoader cdl) {
		super(cdl);
		qName = "robovm/RunInSelf";

		myMembers.add(new Method(this, "()Vbreakpoint", true, BREAK));

	}

	public void load() {
		superClass = loadClassDef("java/lang/Object");

	}

	public void resolve() {
	}

	public Method performNativeMethod(int methodID, Heap h, Method[] curMethod,
			int[] localVars, byte[] localVarType, int localVarsBottom,
			int operands[], byte[] operandType, int operandsBottom,
			boolean isExceptionCatch) {

		switch (methodID) {

		case BREAK:
			// Changes neither the heap nor the operands.
			doNothing();
			break;
		}
		return null;
	}

	// Sole purpose of this function is breakpoint
	private void doNothing() {

	}

}
