/*
 * Backs the player Clock class's three native methods inside the VM. The constructor registers
 * them under the Clock class name with numeric ids. load and resolve then find the game exception
 * class and its int-taking constructor. performNativeMethod dispatches on the id and writes an int
 * result to the bottom operand slot. On failure it builds a new exception instance with an error
 * code and returns the exception's constructor for the VM to run.
 */
package dalririo.vmclass;

import dalririo.common.GameActionException;
import dalririo.engine.GameActionController;

import robovm.BytecodeRunner;
import robovm.Heap;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;

public class ClockClass extends ClassDef{

	public static final int GET_ROUND_NUM = 1;

	public static final int GET_BYTECODE_NUM = 2;
	
	public static final int GET_BYTECODES_PER_ROUND = 3;
	
	private static GameActionController control = GameActionController.getInstance();
	
	private ClassDef gameException;
	private Method gaeInit;
	
	/**  Constructor */
	public ClockClass(ClassDefLoader loader)
	{
		super(loader);

		qName = "dalririo/player/Clock";
		
		// Each signature string puts the descriptor before the name; the trailing number is the
		// methodID later passed to performNativeMethod.
		myMembers.add(new Method(this, "()IgetRoundNum", true, GET_ROUND_NUM));
		myMembers.add(new Method(this, "()IgetBytecodeNum", true, GET_BYTECODE_NUM));
		myMembers.add(new Method(this, "()IgetBytecodesPerRound", true, GET_BYTECODES_PER_ROUND));
	}

	/** Load important classes, such as java/lang/Object. */
	public void load()
	{
		this.superClass = loadClassDef("java/lang/Object");
		this.gameException = loadClassDef("dalririo/common/GameActionException");
	}	

	/** Resolve pointers to important methods. */
	public void resolve()
	{
		// This depends on load having run first, because it reads the exception class that load
		// assigns.
		gaeInit = gameException.getMethodByName("(I)V<init>", true);
	}
	
	public Method performNativeMethod(int methodID, Heap h, Method[] curMethod,
			int[] localVars, byte[] localVarType, int localVarsBottom,
			int[] operands, byte[] operandType, int operandsBottom, boolean isExceptionCatch) {
		try{
			// Operand type VALUE marks an int, REF an address.
			switch (methodID) {
			case GET_ROUND_NUM:
				// Each result is typed VALUE as an int; null is returned afterwards because no
				// follow-up method has to be invoked.
				operands[operandsBottom] = BytecodeRunner.getRoundNum();
				operandType[operandsBottom] = VALUE;
				break;
				
			case GET_BYTECODE_NUM:
				operands[operandsBottom] = BytecodeRunner.getCurBytecodeNum();
				operandType[operandsBottom] = VALUE;
				break;

				
			case GET_BYTECODES_PER_ROUND:
				// The budget belongs to the robot the controller reports as self; this lookup can
				// throw GameActionException.
				operands[operandsBottom] = control.getRobotBytecodesPerRound(control.getSelfID());
				operandType[operandsBottom] = VALUE;
				break;			 			  
		}
		 return null;
		}
		
		catch (GameActionException gae) {			
			// Construct a GameActionException carrying the error code in the VM.
			curMethod[0] = null;
			// The new exception reference and its error code fill two consecutive operand slots,
			// forming the receiver and the int argument for the returned constructor.
			operands[operandsBottom] = h.addInstance(gameException.createInstance());
			operandType[operandsBottom] = REF;
			operands[operandsBottom+1] = gae.getErrorCode();
			operandType[operandsBottom+1] = VALUE;

			return gaeInit;
		}		
		catch (Throwable t) {		
			// Any other failure is printed and then reported through the same route, with
			// INTERNAL_ERROR as the code.
			t.printStackTrace();

			curMethod[0] = null;
			operands[operandsBottom] = h.addInstance(gameException.createInstance());
			operandType[operandsBottom] = REF;
			operands[operandsBottom+1] = GameActionException.INTERNAL_ERROR; 
			operandType[operandsBottom+1] = VALUE; 

			return gaeInit;
		}
	}

}
