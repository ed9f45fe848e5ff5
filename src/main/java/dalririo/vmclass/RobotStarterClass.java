/*
 * Starts a robot inside the VM as a chain of native steps. startNewRobot takes a class name,
 * checks that the class extends AbstractRobotPlayer and creates an instance. It then returns that
 * class's setSelf with the robot id as the argument. Each step puts the next step into
 * curMethod[0] and returns a method for the VM to call. The calls therefore run in the order
 * setSelf, then the no-argument constructor, then run. The instance reference is carried between
 * steps in the first local variable.
 */
package dalririo.vmclass;

import dalririo.engine.RobotRunner;

import robovm.BytecodeRunner;
import robovm.Heap;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;

public class RobotStarterClass extends ClassDef
{
	public static final int START_NEW_ROBOT = 1;

	public static final int START_NEW_ROBOT_2 = 2;
	
	public static final int START_NEW_ROBOT_3 = 3;
	
	public static final int START_NEW_ROBOT_4 = 4;
	
	/**
	 * These step methods are not added to myMembers; they are handed to the VM through
	 * curMethod[0].
	 */
	Method startNewRobot2;
	Method startNewRobot3;
	Method startNewRobot4;
	
	ClassDef abstractPlayer;
	
	/**  Constructor */
	public RobotStarterClass(ClassDefLoader loader)
	{
		super(loader);
		qName = "robovm/RobotStarter";
		
		myMembers.add(new Method(this, "(Ljava/lang/String;)VstartNewRobot", true, START_NEW_ROBOT));
		startNewRobot2 = new Method(this, "()VrobotSetSelf", true, START_NEW_ROBOT_2);
		startNewRobot3 = new Method(this, "()VinitRobot", true, START_NEW_ROBOT_3);
		startNewRobot4 = new Method(this, "()VrunRobot", true, START_NEW_ROBOT_4);
		
		
	}

	/** Load important classes, such as java/lang/Object. */
	public void load()
	{
		this.superClass = loadClassDef("java/lang/Object");
		this.abstractPlayer = loadClassDef("dalririo/player/AbstractRobotPlayer");
	}	
	
	/** Resolve pointers to important methods. */
	public void resolve()
	{
	}
	
	public Method performNativeMethod(int methodID, Heap h, Method[] curMethod,
			int[] localVars, byte[] localVarType, int localVarsBottom,
			int[] operands, byte[] operandType, int operandsBottom, boolean isExceptionCatch) {
		 // Starting a robot runs in steps: setSelf, then the constructor, then run().
		 switch (methodID) {
		 case START_NEW_ROBOT:
		 {
					   int ref = localVars[localVarsBottom];
					   // A reference of zero or below counts as a null name string and raises
					   // NullPointerException inside the VM.
					   if (ref <= 0) {
						   return throwException("java/lang/NullPointerException", h, curMethod, operands, operandType, operandsBottom);
					   }
					   else {
						   String className = h.getNativeString(h.heapArray[ref]);
						   ClassDef theClass = loader.getClassDef(className);
						   if (theClass == null) {
							   // An unknown class, or one not extending the player base, raises a
							   // host-side InternalError rather than a VM exception.
							   throw new InternalError("Couldn't start new robot of class "+className);
						   }
						   else if (!theClass.instanceIsInstanceOf(abstractPlayer)) {
							   throw new InternalError("Class "+className+" does not extend AbstractRobotPlayer");
						   }
				   
						   int newRef = h.addInstance(theClass.createInstance());

						   // Pass the running robot's id to setSelf
						   int theID = ((RobotRunner)BytecodeRunner.getProperty("RobotRunner")).getRoboID();
						   
						   // The id fills the operand slot as setSelf's int argument. The new
						   // instance replaces the name string in the first local, where the later
						   // steps read it.
						   operands[operandsBottom] = theID;
						   operandType[operandsBottom] = VALUE;

						   localVars[localVarsBottom] = newRef;
						   localVarType[localVarsBottom] = REF;
				   
						   curMethod[0] = startNewRobot2;
				   
						   return theClass.getMethodByName("(I)VsetSelf", true);
				   
					   }
		 }
		 case START_NEW_ROBOT_2:
			
			 // The instance is pushed as the receiver of its constructor, which runs after
			 // setSelf, so getRobot is already set while the constructor executes.
			 operands[operandsBottom] = localVars[localVarsBottom];				 
			 operandType[operandsBottom] = REF;
			 			 
			 curMethod[0] = startNewRobot3;
			 
			 return h.heapArray[localVars[localVarsBottom]].myClass.getMethodByName("()V<init>", true);
			
		 case START_NEW_ROBOT_3:
			 
			 operands[operandsBottom] = localVars[localVarsBottom];				 
			 operandType[operandsBottom] = REF;
			 			 
			 curMethod[0] = startNewRobot4;
			 
			 // run is looked up on the instance's own class. When it returns, step four falls into
			 // the default branch, and returning null ends the chain.
			 return h.heapArray[localVars[localVarsBottom]].myClass.getMethodByName("()Vrun", true);

		 default:
				   break;
		 }
		 return null;
	}
}
