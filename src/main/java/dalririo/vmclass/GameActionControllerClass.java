/*
 * Connects robot code running inside the bytecode VM to the engine's GameActionController. The
 * constructor registers each VM method signature with a numeric ID. load() then loads the
 * referenced class definitions, and resolve() looks up their field slots and constructors; both
 * must run before any native call. performNativeMethod switches on the ID. It reads arguments from
 * the caller's local slots, calls the engine, and writes results into the operand slots,
 * translating map coordinates by the map origin. The inner EnumConvertor maps engine enum
 * constants to VM enum instances and back, caching what it finds.
 */
package dalririo.vmclass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import dalririo.common.ActionType;
import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.common.TerrainType;
import dalririo.engine.GameActionController;

import robovm.BytecodeRunner;
import robovm.Heap;
import robovm.Instance;
import robovm.builtin.ArrayClass;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.classdef.Method;
import robovm.classdef.StaticField;

/**
 * Native VM class backing dalririo/engine/GameActionController. Every method is dispatched by ID
 * to the engine controller, with values converted between VM heap refs and engine objects.
 */
public class GameActionControllerClass extends ClassDef {
	/**
	 * IDs passed to performNativeMethod, one per registered method. OBJECTNOOP belongs to the
	 * internal objectNoop method. No constructor call uses NOT_YET, but its case still has a
	 * branch in the switch.
	 */
	public static final int
		CLINIT=0, GETINSTANCE=1, GET_OBJECT_LOCATION=2, GET_OBJECT_TEAM=3, GET_OBJECT_TYPE=4,
		GET_ROBOT_ENERGON_LEVEL=6, GET_ROBOT_DIRECTION=8,
		GET_ROBOT_ROUNDS_UNTIL_IDLE=9, GET_ROBOT_ATTACK_POWER=10,
		GET_ROBOT_BYTECODES_PER_ROUND=11, CAN_ROBOT_MOVE=13, CAN_ROBOT_ATTACK_AIR=14,
		CAN_ROBOT_ATTACK_GROUND=15, CAN_ROBOT_ATTACK_SQUARE=33, CAN_ROBOT_SENSE_SQUARE=34,
		CAN_ROBOT_SENSE_OBJECT=37, GET_ROBOT_ACTION=35, GET_MINE_ENERGON_LEVEL=47,
		GET_MINE_ROUNDS_TILL_EXPLOSION=48, IS_MINE_TRIGGERED=49, GET_TERRAIN_TYPE=16,
		GET_NEXT_MESSAGE=30, MOVE_FORWARD=22, MOVE_BACKWARD=23, ATTACK_GROUND=24, ATTACK_AIR=25, PICKUP_FLAG=26,
		DEPOSIT_FLAG=27, SPAWN=28, YIELD=29, BROADCAST_MESSAGE=31, SET_DIRECTION=32, LAY_MINE=38,
		SENSE_TEAM_FLAG=39, SENSE_ENEMY_FLAG=40, GET_FLAG_TEAM=41,
		GET_GROUND_ROBOT_AT_LOCATION=42, GET_AIR_ROBOT_AT_LOCATION=43,
		SENSE_NEARBY_GROUND_ROBOTS=44, SENSE_NEARBY_AIR_ROBOTS=45, SENSE_MINE_AHEAD=46,
		TRANSFER_ENERGON=50,
		GET_UNIT_COUNT=51, IS_MAP_SHRINKING=52,
		NOT_YET=-2, OBJECTNOOP=-1;
	
	/**
	 * Converts enum values both ways for every native that takes or returns Direction, Team,
	 * RobotType, ObjectType, TerrainType or ActionType.
	 */
	private EnumConvertor enumConvertor;
	private GameActionController control = GameActionController.getInstance();
	/**
	 * A value of -1 means the origin has not been fetched yet. The first call to
	 * performNativeMethod fills both from the engine.
	 */
	private int mapOriginX = -1, mapOriginY = -1;
	
	// needed to be known outside load:
	private ClassDef gameException;
	private Method gaeInit;
	private Method objectNoop;
	private ClassDef mapLoc;
	private Method mapLocInit;
	private ArrayClass intArray;
	/**
	 * Slot indexes inside instanceData, filled by resolve(), for MapLocation's x and y fields.
	 */
	private int mapLocX;
	private int mapLocY;
	private ClassDef directionClass;
	private ClassDef teamClass;
	private ClassDef robotTypeClass;
	private ClassDef terrainClass;
	private ClassDef actionClass;
	private ClassDef robotClass;
	private ClassDef gameObjClass;
	/**
	 * Slot indexes for GameObject's type, team and id fields, used by gameObjectFromID to fill new
	 * Robot and Mine instances.
	 */
	private int gameObjType;
	private int gameObjTeam;
	private int gameObjID;
	private ClassDef gameObjArray;
	private ClassDef robotArray;
	private ClassDef mineClass;
	private ClassDef mineArray;
	/**
	 * Slot of Robot's RobotType field, set on every non-mine object built by gameObjectFromID.
	 */
	private int robotTypeField;
	private int[] lastNearbyMineArray = null;
	private int lastNearbyMineRound = -1;
	/**
	 * Per-round caches of the engine's nearby-robot ID arrays. Each round field holds the
	 * BytecodeRunner round ID when its array was fetched, and -1 means never fetched.
	 */
	private int[] lastNearbyGroundArray = null;
	private int lastNearbyGroundRound = -1;
	private int[] lastNearbyAirArray = null;
	private int lastNearbyAirRound = -1;
	private ClassDef msgClass;
	
	/**
	 * Each signature string lists the parameter descriptor, then the return descriptor, then the
	 * method name. The ID given with it is the value performNativeMethod switches on.
	 */
	public GameActionControllerClass(ClassDefLoader cdl) {
		super(cdl);
		qName = "dalririo/engine/GameActionController";
		
		myMembers.add(new Method(this,"()V<clinit>",true,CLINIT));
		myMembers.add(new StaticField(this,"Ldalririo/engine/GameActionController;instance",true,-1L));
		myMembers.add(new Method(this,"()Ldalririo/engine/GameActionController;getInstance",true,GETINSTANCE));
		myMembers.add(new Method(this,"(I)Ldalririo/common/MapLocation;getObjectLocation",GET_OBJECT_LOCATION));
		myMembers.add(new Method(this,"(I)Ldalririo/common/Team;getObjectTeam",GET_OBJECT_TEAM));
		myMembers.add(new Method(this,"(I)Ldalririo/common/ObjectType;getObjectType",GET_OBJECT_TYPE));
		myMembers.add(new Method(this,"(I)DgetRobotEnergonLevel",GET_ROBOT_ENERGON_LEVEL));
		myMembers.add(new Method(this,"(I)DgetMineEnergonLevel",GET_MINE_ENERGON_LEVEL));
		myMembers.add(new Method(this,"(I)Ldalririo/common/Direction;getRobotDirection",GET_ROBOT_DIRECTION));
		myMembers.add(new Method(this,"(I)IgetRobotRoundsUntilIdle",GET_ROBOT_ROUNDS_UNTIL_IDLE));
		myMembers.add(new Method(this,"(I)DgetRobotAttackPower",GET_ROBOT_ATTACK_POWER));
		myMembers.add(new Method(this,"(I)IgetRobotBytecodesPerRound",GET_ROBOT_BYTECODES_PER_ROUND));
		myMembers.add(new Method(this,"(ILdalririo/common/Direction;)ZcanRobotMove",CAN_ROBOT_MOVE));
		myMembers.add(new Method(this,"(I)ZcanRobotAttackAir",CAN_ROBOT_ATTACK_AIR));
		myMembers.add(new Method(this,"(I)ZcanRobotAttackGround",CAN_ROBOT_ATTACK_GROUND));
		myMembers.add(new Method(this,
			"(Ldalririo/common/MapLocation;)Ldalririo/common/TerrainType;getTerrainType",GET_TERRAIN_TYPE));
		myMembers.add(new Method(this,
			"(Ldalririo/common/MapLocation;)Ldalririo/player/Robot;getGroundRobotAtLocation",GET_GROUND_ROBOT_AT_LOCATION));
		myMembers.add(new Method(this,
			"(Ldalririo/common/MapLocation;)Ldalririo/player/Robot;getAirRobotAtLocation",GET_AIR_ROBOT_AT_LOCATION));
		myMembers.add(new Method(this,"()[Ldalririo/player/Robot;senseNearbyGroundRobots",SENSE_NEARBY_GROUND_ROBOTS));
		myMembers.add(new Method(this,"()[Ldalririo/player/Robot;senseNearbyAirRobots",SENSE_NEARBY_AIR_ROBOTS));
		myMembers.add(new Method(this,"()Ldalririo/player/Mine;senseMineAhead",SENSE_MINE_AHEAD));
		myMembers.add(new Method(this,"()VmoveForward",MOVE_FORWARD));
		myMembers.add(new Method(this,"()VmoveBackward",MOVE_BACKWARD));
		myMembers.add(new Method(this,"(Ldalririo/common/MapLocation;)VattackGround",ATTACK_GROUND));
		myMembers.add(new Method(this,"(Ldalririo/common/MapLocation;)VattackAir",ATTACK_AIR));
		myMembers.add(new Method(this,"()VpickupFlag",PICKUP_FLAG));
		myMembers.add(new Method(this,"()VdepositFlag",DEPOSIT_FLAG));
		myMembers.add(new Method(this,"(Ldalririo/common/RobotType;)Vspawn",SPAWN));
		myMembers.add(new Method(this,"()Vyield",YIELD));
		myMembers.add(new Method(this,"(Ljava/lang/Object;I)VbroadcastMessage",BROADCAST_MESSAGE));
		myMembers.add(new Method(this,"()Ljava/lang/Object;getNextMessage",GET_NEXT_MESSAGE));
		myMembers.add(new Method(this,"(Ldalririo/common/Direction;)VsetDirection",SET_DIRECTION));
		myMembers.add(new Method(this,"(ILdalririo/common/MapLocation;)ZcanRobotSenseSquare",CAN_ROBOT_SENSE_SQUARE));
		myMembers.add(new Method(this,"(ILdalririo/common/MapLocation;)ZcanRobotAttackSquare",CAN_ROBOT_ATTACK_SQUARE));
		myMembers.add(new Method(this,"(I)Ldalririo/common/ActionType;getRobotAction",GET_ROBOT_ACTION));
		myMembers.add(new Method(this,"(II)ZcanRobotSenseObject",CAN_ROBOT_SENSE_OBJECT));
		myMembers.add(new Method(this,"(D)VlayMine",LAY_MINE));
		myMembers.add(new Method(this,"()Ldalririo/common/MapLocation;senseTeamFlag",SENSE_TEAM_FLAG));
		myMembers.add(new Method(this,"()Ldalririo/common/MapLocation;senseEnemyFlag",SENSE_ENEMY_FLAG));
		myMembers.add(new Method(this,"()Ldalririo/common/Team;getFlagTeam",GET_FLAG_TEAM));
		myMembers.add(new Method(this,"(D)VtransferEnergon",TRANSFER_ENERGON));
		myMembers.add(new Method(this,"(Ldalririo/common/RobotType;)IgetUnitCount",GET_UNIT_COUNT));
		myMembers.add(new Method(this,"()ZisMapShrinking",IS_MAP_SHRINKING));
		// objectNoop is never added to myMembers, so robot code cannot look it up by name. It is
		// only reached through curMethod[0] after a native builds a MapLocation.
		objectNoop = new Method(this,"()Ljava/lang/Object;<objectNoop>",true,OBJECTNOOP);
		
		enumConvertor = new EnumConvertor();
	}
	
	/**
	 * Loading must finish before resolve(), since resolve() queries fields and methods on these
	 * ClassDefs.
	 */
	public void load() {
		superClass = loadClassDef("java/lang/Object");
		gameException = loadClassDef("dalririo/common/GameActionException");
		mapLoc = loadClassDef("dalririo/common/MapLocation");
		intArray = (ArrayClass)loadClassDef("[I");
		directionClass = loadClassDef("dalririo/common/Direction");
		teamClass = loadClassDef("dalririo/common/Team");
		robotTypeClass = loadClassDef("dalririo/common/RobotType");
		terrainClass = loadClassDef("dalririo/common/TerrainType");
		actionClass = loadClassDef("dalririo/common/ActionType");
		msgClass = loadClassDef("dalririo/player/Message");
		robotClass = loadClassDef("dalririo/player/Robot");
		gameObjClass = loadClassDef("dalririo/player/GameObject");
		gameObjArray = loadClassDef("[Ldalririo/player/GameObject;");
		robotArray = loadClassDef("[Ldalririo/player/Robot;");
		mineClass = loadClassDef("dalririo/player/Mine");
		mineArray = loadClassDef("[Ldalririo/player/Mine;");
		
		enumConvertor.load();
	}
	
	/**
	 * Field slots and the MapLocation (II) and GameActionException (I) constructors are fixed
	 * here. Every later instanceData access and constructor return in performNativeMethod depends
	 * on them.
	 */
	public void resolve() {
		mapLocInit = mapLoc.getMethodByName("(II)V<init>",true);
		mapLocX = mapLoc.getFieldNum("Ix");
		mapLocY = mapLoc.getFieldNum("Iy");
		gaeInit = gameException.getMethodByName("(I)V<init>",true);
		gameObjTeam = gameObjClass.getFieldNum("Ldalririo/common/Team;myTeam");
		gameObjType = gameObjClass.getFieldNum("Ldalririo/common/ObjectType;myType");
		gameObjID = gameObjClass.getFieldNum("Iid");
		robotTypeField = robotClass.getFieldNum("Ldalririo/common/RobotType;_rtype");
		enumConvertor.resolve();
	}
	
	/**
	 * Builds a VM object for an engine object ID. A MINE becomes a Mine instance and anything else
	 * becomes a Robot. The Robot's type slot receives the enum ref of the same ObjectType value.
	 * The instance is not yet on the heap, so callers must addInstance it themselves.
	 */
	private Instance gameObjectFromID(int id) {
		try {
			ObjectType type = control.getObjectType(id);
			Instance inst;
			if (type==ObjectType.MINE) {
				inst = mineClass.createInstance();
			} else {
				inst = robotClass.createInstance();
				inst.instanceData[robotTypeField] = enumConvertor.getEnumRef(type);
			}
			inst.instanceData[gameObjID] = id;
			inst.instanceData[gameObjTeam] = enumConvertor.getEnumRef(control.getObjectTeam(id));
			inst.instanceData[gameObjType] = enumConvertor.getEnumRef(type);
			return inst;
		} catch (GameActionException e) {
			// A GameActionException here is rethrown as a RuntimeException. Inside
			// performNativeMethod, the Throwable handler turns that into a GameActionException
			// carrying INTERNAL_ERROR.
			throw new RuntimeException("Couldn't construct GameObject internally!");
		}
	}
	
	/**
	 * Returns null when the result is already in operands[operandsBottom]. Otherwise it returns a
	 * constructor Method, with its receiver and arguments already laid out from operandsBottom,
	 * for the runner to invoke. The constructor is MapLocation's for location results and
	 * GameActionException's on failure. Doubles take two operand slots, high word first, and
	 * booleans are pushed as 1 or 0.
	 */
	public Method performNativeMethod(int methodID, Heap heap, Method[] curMethod,
			int[] localVars, byte[] localVarType, int localVarsBottom,
			int[] operands, byte[] operandType, int operandsBottom, boolean isExceptionCatch) {
		// Only classes whose qualified name starts with "dalririo" may call these natives. Any
		// other caller gets a RuntimeException before anything runs.
		ClassDef cd = BytecodeRunner.getCallingMethod().myClass;
		if (!cd.getQName().startsWith("dalririo")) {
			throw new RuntimeException("GameActionController invoked from non-dalririo package! Not allowed!");
		}
		
		// Slot 0 holds the receiver, so the first argument is in slot 1. For the static CLINIT and
		// GETINSTANCE the value read here is not used.
		int param1 = localVars[localVarsBottom+1];
		
		// Engine locations are relative to this origin, while VM MapLocations are absolute. With
		// origin (10,20), engine (3,4) appears to robot code as (13,24), and a VM (13,24) is sent
		// back to the engine as (3,4).
		if (mapOriginX<0) {
			MapLocation origin = control.getMapOrigin();
			mapOriginX = origin.x();
			mapOriginY = origin.y();
		}
		
		try {
			switch (methodID) {
				case CLINIT: {
					// Static values are stored per runner (valuesI[curRunnerNum]), so each runner
					// gets its own controller instance. GETINSTANCE reads back whatever ref CLINIT
					// stored for the current runner.
					int ref = heap.addInstance(createInstance());
					// next, set static var instance to class instance ID
					int field = getFieldNum("Ldalririo/engine/GameActionController;instance");
					staticFields[field].valuesI[BytecodeRunner.curRunnerNum] = ref;
					break;
				}
				case GETINSTANCE: {
					operands[operandsBottom] = staticFields[getFieldNum("Ldalririo/engine/GameActionController;instance")].valuesI[BytecodeRunner.curRunnerNum];
					operandType[operandsBottom] = REF;
					break;
				}
				case GET_OBJECT_LOCATION: {
					// The MapLocation is allocated uninitialised and its ref is saved in local
					// slot 0. The native returns the (II) constructor with operands [ref, x, y].
					// curMethod[0] is set to objectNoop, whose case below pushes the saved ref
					// from slot 0 as the final result.
					MapLocation loc = control.getObjectLocation(param1);
					int ref = heap.addInstance(mapLoc.createInstance());
					localVars[localVarsBottom] = ref;
					curMethod[0] = objectNoop;
					operands[operandsBottom] = ref;
					operandType[operandsBottom] = REF;
					operands[operandsBottom+1] = loc.x()+mapOriginX;
					operandType[operandsBottom+1] = VALUE;
					operands[operandsBottom+2] = loc.y()+mapOriginY;
					operandType[operandsBottom+2] = VALUE;
					return mapLocInit;
				}
				case GET_OBJECT_TEAM: {
					if (BytecodeRunner.makeSureIsInitialized(teamClass)) {
						Team team = control.getObjectTeam(param1);
						operands[operandsBottom] = enumConvertor.getEnumRef(team);
						operandType[operandsBottom] = REF;
					}
					break;
				}
				case GET_OBJECT_TYPE: {
					if (BytecodeRunner.makeSureIsInitialized(robotTypeClass)) {
						ObjectType objType = control.getObjectType(param1);
						operands[operandsBottom] = enumConvertor.getEnumRef(objType);
						operandType[operandsBottom] = REF;
					}
					break;
				}
				// The three double-valued getters share the result encoding below.
				case GET_ROBOT_ENERGON_LEVEL: case GET_MINE_ENERGON_LEVEL: case GET_ROBOT_ATTACK_POWER: {
					double energon = 0.0;
					switch (methodID) {
						case GET_ROBOT_ENERGON_LEVEL:
							energon = control.getRobotEnergonLevel(param1);
							break;
						case GET_ROBOT_ATTACK_POWER:
							energon = control.getRobotAttackPower(param1);
							break;
						case GET_MINE_ENERGON_LEVEL:
							energon = control.getMineEnergonLevel(param1);
							break;
					}
					// split the double's bits into two int operand slots
					long bits = Double.doubleToLongBits(energon);
					// Example: 1.0 has bits 0x3FF0000000000000, so the first slot gets 0x3FF00000
					// and the second gets 0.
					operands[operandsBottom] = (int)(bits>>32);
					operands[operandsBottom+1] = (int)bits;
					operandType[operandsBottom] = VALUE;
					operandType[operandsBottom+1] = VALUE;
					break;
				}
				case GET_ROBOT_DIRECTION: {
					if (BytecodeRunner.makeSureIsInitialized(directionClass)) {
						Direction dir = control.getRobotDirection(param1);
						operands[operandsBottom] = enumConvertor.getEnumRef(dir);
						operandType[operandsBottom] = REF;
					}
					break;
				}
				// Both are int getters that push a single VALUE slot.
				case GET_ROBOT_ROUNDS_UNTIL_IDLE: case GET_ROBOT_BYTECODES_PER_ROUND: {
					switch (methodID) {
						case GET_ROBOT_ROUNDS_UNTIL_IDLE:
							operands[operandsBottom] = control.getRobotRoundsUntilIdle(param1);
							break;
						case GET_ROBOT_BYTECODES_PER_ROUND:
							operands[operandsBottom] = control.getRobotBytecodesPerRound(param1);
							break;
					}
					operandType[operandsBottom] = VALUE;
					break;
				}
				case CAN_ROBOT_MOVE: {
					if (BytecodeRunner.makeSureIsInitialized(directionClass)) {
						int param2 = localVars[localVarsBottom+2];
						// A ref of 0 or less counts as a null argument and raises
						// NullPointerException in the VM. This check happens only after
						// makeSureIsInitialized has returned true.
						if (param2<=0) {
							return throwException("java/lang/NullPointerException",heap,curMethod,
								operands,operandType,operandsBottom);
						}
						// The second argument is in slot 2, and param1 holds the robot ID. When
						// Direction is not initialised yet, nothing is read or pushed and the case
						// simply breaks.
						Instance dirInst = heap.heapArray[param2];
						Direction direction = (Direction)enumConvertor.getEnumObject(dirInst,heap);
						boolean canMove = control.canRobotMove(param1,direction);
						operands[operandsBottom] = canMove ? 1 : 0;
						operandType[operandsBottom] = VALUE;
					}
					break;
				}
				// Both checks take only the robot ID and push 1 or 0.
				case CAN_ROBOT_ATTACK_AIR: case CAN_ROBOT_ATTACK_GROUND: {
					boolean canAttack = false;
					switch (methodID) {
						case CAN_ROBOT_ATTACK_AIR:
							canAttack = control.canRobotAttackAir(param1);
							break;
						case CAN_ROBOT_ATTACK_GROUND:
							canAttack = control.canRobotAttackGround(param1);
							break;
					}
					operands[operandsBottom] = canAttack ? 1 : 0;
					operandType[operandsBottom] = VALUE;
					break;
				}
				case GET_TERRAIN_TYPE: {
					// Unlike the enum cases, this null check runs before any initialisation check.
					if (param1<=0) {
						return throwException("java/lang/NullPointerException",heap,curMethod,
							operands,operandType,operandsBottom);
					}
					Instance inst = heap.heapArray[param1];
					// Converts back to engine coordinates by subtracting the origin.
					MapLocation loc = new MapLocation(inst.instanceData[mapLocX]-mapOriginX,inst.instanceData[mapLocY]-mapOriginY);
					TerrainType tt = control.getTerrainType(loc);
					// The engine lookup has already run before this check. If TerrainType is not
					// initialised, no result is pushed.
					if (BytecodeRunner.makeSureIsInitialized(terrainClass)) {
						operands[operandsBottom] = enumConvertor.getEnumRef(tt);
						operandType[operandsBottom] = REF;
					}
					break;
				}
				case GET_GROUND_ROBOT_AT_LOCATION: case GET_AIR_ROBOT_AT_LOCATION: {
					if (param1<=0) {
						return throwException("java/lang/NullPointerException",heap,curMethod,
							operands,operandType,operandsBottom);
					}
					Instance inst = heap.heapArray[param1];
					MapLocation loc = new MapLocation(inst.instanceData[mapLocX]-mapOriginX,inst.instanceData[mapLocY]-mapOriginY);
					int objectID = -1;
					switch (methodID) {
						case GET_GROUND_ROBOT_AT_LOCATION:
							objectID = control.getGroundRobotIDAtLocation(loc);
							break;
						case GET_AIR_ROBOT_AT_LOCATION:
							objectID = control.getAirRobotIDAtLocation(loc);
							break;
					}
					// A negative ID means no robot is at that square, and it is returned as a null
					// ref (0). Otherwise a fresh Robot or Mine instance is created on every call.
					if (objectID<0) {
						operands[operandsBottom] = 0;
					} else {
						Instance obj = gameObjectFromID(objectID);
						operands[operandsBottom] = heap.addInstance(obj);
					}
					operandType[operandsBottom] = REF;
					break;
				}
				case SENSE_NEARBY_GROUND_ROBOTS: case SENSE_NEARBY_AIR_ROBOTS: {
					int[] objs = null;
					Instance inst = null;
					// Within one round ID the engine is asked only once per kind. Later calls
					// reuse the cached ID array, but each call still builds a new VM array and new
					// element instances.
					int curID = BytecodeRunner.getRoundID();
					switch (methodID) {
						case SENSE_NEARBY_GROUND_ROBOTS:
							if (lastNearbyGroundRound!=curID) {
								lastNearbyGroundArray = control.senseNearbyGroundRobotIDs();
								lastNearbyGroundRound = curID;
							}
							objs = lastNearbyGroundArray;
							// Both kinds build a Robot array, sized to the number of IDs. An empty
							// ID array gives an empty VM array.
							inst = robotArray.createInstance(objs.length);
							break;
						case SENSE_NEARBY_AIR_ROBOTS:
							if (lastNearbyAirRound!=curID) {
								lastNearbyAirArray = control.senseNearbyAirRobotIDs();
								lastNearbyAirRound = curID;
							}
							objs = lastNearbyAirArray;
							inst = robotArray.createInstance(objs.length);
							break;
					}
					operands[operandsBottom] = heap.addInstance(inst);
					operandType[operandsBottom] = REF;
					// The array is held from before its elements are allocated until they are all
					// stored. The releaseInstance after the loop ends that hold.
					heap.holdInstance(inst);
					for (int i=0; i<objs.length; i++) {
						Instance obj = gameObjectFromID(objs[i]);
						inst.instanceData[i] = heap.addInstance(obj);
					}
					heap.releaseInstance(inst);
					break;
				}
				case SENSE_MINE_AHEAD: {
					// Same null-or-new-instance convention as the robot-at-location lookup: a
					// negative ID gives 0.
					int objectID = control.senseMineAheadID();
					if (objectID<0) {
						operands[operandsBottom] = 0;
					} else {
						Instance obj = gameObjectFromID(objectID);
						operands[operandsBottom] = heap.addInstance(obj);
					}
					operandType[operandsBottom] = REF;
					break;
				}
				case MOVE_FORWARD: case MOVE_BACKWARD: {
					switch (methodID) {
						case MOVE_FORWARD:
							control.moveForward();
							break;
						case MOVE_BACKWARD:
							control.moveBackward();
							break;
					}
					// Each movement action ends the robot's current round right after the engine
					// call. If the engine throws, endRound is skipped, because the exception
					// handler takes over.
					BytecodeRunner.endRound();
					break;
				}
				case ATTACK_GROUND: case ATTACK_AIR: {
					if (param1<=0) {
						return throwException("java/lang/NullPointerException",heap,curMethod,
							operands,operandType,operandsBottom);
					}
					Instance inst = heap.heapArray[param1];
					MapLocation loc = new MapLocation(inst.instanceData[mapLocX]-mapOriginX,inst.instanceData[mapLocY]-mapOriginY);
					switch (methodID) {
						case ATTACK_GROUND:
							control.attackGround(loc);
							break;
						case ATTACK_AIR:
							control.attackAir(loc);
							break;
					}
					BytecodeRunner.endRound();
					break;
				}
				// Flag actions also end the round once the engine call returns normally.
				case PICKUP_FLAG: case DEPOSIT_FLAG: {
					switch (methodID) {
						case PICKUP_FLAG:
							control.pickupFlag();
							break;
						case DEPOSIT_FLAG:
							control.depositFlag();
							break;
					}
					BytecodeRunner.endRound();
					break;
				}
				case SPAWN: {
					// The RobotType enum instance is mapped back to the engine enum by
					// EnumConvertor before spawning, and a successful spawn ends the round.
					if (BytecodeRunner.makeSureIsInitialized(robotTypeClass)) {
						if (param1<=0) {
							return throwException("java/lang/NullPointerException",heap,curMethod,
								operands,operandType,operandsBottom);
						}
						Instance typeInst = heap.heapArray[param1];
						RobotType type = (RobotType)enumConvertor.getEnumObject(typeInst,heap);
						control.spawn(type);
						BytecodeRunner.endRound();
					}
					break;
				}
				case YIELD: {
					control.yield();
					BytecodeRunner.endRound();
					break;
				}
				case GET_NEXT_MESSAGE: {
					// The engine hands back the Instance that broadcastMessage gave it, or null
					// when none is queued. Null is pushed as a 0 ref.
					Instance msg = (Instance)control.getNextMessage();
					if (msg==null) {
						operands[operandsBottom] = 0;
					} else {
						// The receiver gets its own copy on this heap. The copy is held while its
						// fields are being copied.
						Instance copy = new Instance(msg);
						int copyRef = heap.addInstance(copy);
						heap.holdInstance(copy);
						for (int i=0; i<copy.instanceData.length; i++) {
							int fValue = copy.instanceData[i];
							// Every positive slot value is treated as a heap ref. It is replaced
							// with a ref to a new copy of the object it points to, one level deep,
							// so the receiver's copy shares no referenced objects with the stored
							// message.
							if (fValue>0) {
								copy.instanceData[i] = heap.addInstance(new Instance(heap.heapArray[fValue]));
							}
						}
						heap.releaseInstance(copy);
						operands[operandsBottom] = copyRef;
					}
					operandType[operandsBottom] = REF;
					break;
				}
				case BROADCAST_MESSAGE: {
					if (param1<=0) {
						return throwException("java/lang/NullPointerException",heap,curMethod,
							operands,operandType,operandsBottom);
					}
					Instance inst = heap.heapArray[param1];
					// only Message instances may be broadcast
					if (inst.myClass != msgClass) {
						// The class is compared by identity, so instances of Message subclasses
						// are rejected too. The Throwable handler below turns this into a
						// GameActionException with INTERNAL_ERROR.
						throw new RuntimeException();
					}
					// The copy is added to the heap and held, and this native never releases that
					// hold.
					Instance msgToSend = new Instance(inst);
					heap.addInstance(msgToSend);
					heap.holdInstance(msgToSend);
					for (int i=0; i<msgToSend.instanceData.length; i++) {
						int fValue = msgToSend.instanceData[i];
						if (fValue>0) {
							msgToSend.instanceData[i] = heap.addInstance(new Instance(heap.heapArray[fValue]));
						}
					}
					// the referenced objects are copied one level deep before sending
					control.broadcastMessage(msgToSend, localVars[localVarsBottom+2]);
					// The int argument in slot 2 goes to the engine with the message, and
					// broadcasting ends the round.
					BytecodeRunner.endRound();
					break;
				}
				case SET_DIRECTION: {
					if (BytecodeRunner.makeSureIsInitialized(directionClass)) {
						if (param1<=0) {
							return throwException("java/lang/NullPointerException",heap,curMethod,
								operands,operandType,operandsBottom);
						}
						Instance dirInst = heap.heapArray[param1];
						Direction direction = (Direction)enumConvertor.getEnumObject(dirInst,heap);
						control.setDirection(direction);
						// A successful direction change ends the round, the same as the other
						// actions.
						BytecodeRunner.endRound();
					}
					break;
				}
				case CAN_ROBOT_SENSE_SQUARE: case CAN_ROBOT_ATTACK_SQUARE: {
					// param1 is the robot ID and the MapLocation is the second argument in slot 2.
					// It is converted to engine coordinates before the check.
					int param2 = localVars[localVarsBottom+2];
					if (param2<=0) {
						return throwException("java/lang/NullPointerException",heap,curMethod,
							operands,operandType,operandsBottom);
					}
					Instance inst = heap.heapArray[param2];
					MapLocation loc = new MapLocation(inst.instanceData[mapLocX]-mapOriginX,inst.instanceData[mapLocY]-mapOriginY);
					boolean canDo = false;
					switch (methodID) {
						case CAN_ROBOT_SENSE_SQUARE:
							canDo = control.canRobotSenseSquare(param1,loc);
							break;
						case CAN_ROBOT_ATTACK_SQUARE:
							canDo = control.canRobotAttackSquare(param1,loc);
							break;
					}
					operands[operandsBottom] = canDo ? 1 : 0;
					operandType[operandsBottom] = VALUE;
					break;
				}
				case GET_ROBOT_ACTION: {
					if (BytecodeRunner.makeSureIsInitialized(actionClass)) {
						ActionType act = control.getRobotAction(param1);
						operands[operandsBottom] = enumConvertor.getEnumRef(act);
						operandType[operandsBottom] = REF;
					}
					break;
				}
				// Both arguments are plain ints, so no null check or enum conversion is needed.
				case CAN_ROBOT_SENSE_OBJECT: {
					int param2 = localVars[localVarsBottom+2];
					boolean canSense = control.canRobotSenseObject(param1,param2);
					operands[operandsBottom] = canSense ? 1 : 0;
					operandType[operandsBottom] = VALUE;
					break;
				}
				case LAY_MINE: {
					// A double argument fills slots 1 and 2, high word first. The low word is
					// masked with 0xFFFFFFFFL so its sign bit does not spread into the high half.
					long bits = (((long)localVars[localVarsBottom+1])<<32) | (localVars[localVarsBottom+2] & 0xFFFFFFFFL);
					double amount = Double.longBitsToDouble(bits);
					control.layMine(amount);
					BytecodeRunner.endRound();
					break;
				}
				case SENSE_TEAM_FLAG: {
					MapLocation loc = control.senseTeamFlag();
					int ref = heap.addInstance(mapLoc.createInstance());
					localVars[localVarsBottom] = ref;
					curMethod[0] = objectNoop;
					operands[operandsBottom] = ref;
					operandType[operandsBottom] = REF;
					operands[operandsBottom+1] = loc.x()+mapOriginX;
					operandType[operandsBottom+1] = VALUE;
					operands[operandsBottom+2] = loc.y()+mapOriginY;
					operandType[operandsBottom+2] = VALUE;
					return mapLocInit;
				}
				// Like SENSE_TEAM_FLAG, except that a null engine location gives a null ref and no
				// constructor is returned.
				case SENSE_ENEMY_FLAG: {
					MapLocation loc = control.senseEnemyFlag();
					// When no enemy flag is sensed, 0 is pushed and the case falls through to the
					// normal null return.
					if (loc==null) {
						operands[operandsBottom] = 0;
						operandType[operandsBottom] = REF;
					} else {
						int ref = heap.addInstance(mapLoc.createInstance());
						localVars[localVarsBottom] = ref;
						curMethod[0] = objectNoop;
						operands[operandsBottom] = ref;
						operandType[operandsBottom] = REF;
						operands[operandsBottom+1] = loc.x()+mapOriginX;
						operandType[operandsBottom+1] = VALUE;
						operands[operandsBottom+2] = loc.y()+mapOriginY;
						operandType[operandsBottom+2] = VALUE;
						return mapLocInit;
					}
					break;
				}
				case GET_FLAG_TEAM: {
					Team team = control.getFlagTeam();
					// A null team is pushed as a null ref. This case makes no
					// makeSureIsInitialized call before getEnumRef.
					if (team==null) {
						operands[operandsBottom] = 0;
					} else {
						operands[operandsBottom] = enumConvertor.getEnumRef(team);
					}
					operandType[operandsBottom] = REF;
					break;
				}
				case TRANSFER_ENERGON: {
					// Decoded the same way as LAY_MINE's double, and a successful transfer ends
					// the round.
					long bits = (((long)localVars[localVarsBottom+1])<<32) | (localVars[localVarsBottom+2] & 0xFFFFFFFFL);
					double amount = Double.longBitsToDouble(bits);
					control.transferEnergon(amount);
					BytecodeRunner.endRound();
					break;
				}
				case GET_UNIT_COUNT: {
					// Returns an int count for the RobotType argument, with the same init and null
					// checks as SPAWN.
					if (BytecodeRunner.makeSureIsInitialized(robotTypeClass)) {
						if (param1<=0) {
							return throwException("java/lang/NullPointerException",heap,curMethod,
								operands,operandType,operandsBottom);
						}
						Instance typeInst = heap.heapArray[param1];
						RobotType type = (RobotType)enumConvertor.getEnumObject(typeInst,heap);
						operands[operandsBottom] = control.getUnitCount(type);
						operandType[operandsBottom] = VALUE;
					}
					break;
				}
				case IS_MAP_SHRINKING: {
					boolean shrinking = control.isMapShrinking();
					operands[operandsBottom] = shrinking ? 1 : 0;
					operandType[operandsBottom] = VALUE;
					break;
				}
				// Runs after a MapLocation constructor returned by another case. It pushes the ref
				// that case saved in local slot 0 as the method's result.
				case OBJECTNOOP: {
					operands[operandsBottom] = localVars[localVarsBottom];
					operandType[operandsBottom] = REF;
					break;
				}
				case NOT_YET: {  //this hasn't been implemented yet
					throw new RuntimeException("GameActionController method "+curMethod[0].name+" not implemented!");
				}
			}
		} catch (GameActionException gameActionException) {
			// Engine failures are charged a cost. They then become a new VM GameActionException
			// built through its (I) constructor from the engine's error code, and curMethod[0] is
			// cleared.
			control.incurExceptionCost();
			curMethod[0] = null;
			operands[operandsBottom] = heap.addInstance(gameException.createInstance());
			operandType[operandsBottom] = REF;
			int code = gameActionException.getErrorCode();
			operands[operandsBottom+1] = code;
			operandType[operandsBottom+1] = VALUE;
			return gaeInit;
		} catch (Throwable t) {
			t.printStackTrace();
			curMethod[0] = null;
			operands[operandsBottom] = heap.addInstance(gameException.createInstance());
			operandType[operandsBottom] = REF;
			operands[operandsBottom+1] = GameActionException.INTERNAL_ERROR;
			operandType[operandsBottom+1] = VALUE;
			return gaeInit;
		}
		
		// A null return means the result, if the case produced one, is already in the operand
		// slots.
		return null;
	}
	
	/**
	 * Two caches run each way. The inbound caches map an instance's INTERNAL_KEY object to the
	 * engine value, and a ClassDef to a Java Class. The outbound caches map an engine value to its
	 * StaticField, and a Java Class to a ClassDef. Values are read per runner at lookup time.
	 */
	private class EnumConvertor {
		//this can convert Java enums to RoboVM enums and back
		private Map outsideToVM;
		private Map classToClassDef;
		private Map keyToOutside;
		private Map classDefToClass;
		private ClassDef commonEnum;
		/**
		 * Slot of CommonEnum's INTERNAL_KEY field, set by resolve(). Until then it is -1 and
		 * getEnumObject cannot be used.
		 */
		private int internalKeyIndex=-1;
		
		EnumConvertor() {
			outsideToVM = new HashMap();
			classToClassDef = new HashMap();
			keyToOutside = new HashMap();
			classDefToClass = new HashMap();
		}
		
		void load() {
			commonEnum = loadClassDef("dalririo/common/CommonEnum");
		}
		
		void resolve() {
			internalKeyIndex = commonEnum.getFieldNum("Ljava/lang/Object;INTERNAL_KEY");
		}
		
		/**
		 * On a cache miss, it finds which static field of the instance's own class holds this
		 * instance's heap ref for the current runner. It then reads the Java static field with the
		 * same name through reflection and caches the result under the instance's INTERNAL_KEY
		 * object.
		 */
		Object getEnumObject(Instance inst, Heap heap) {
			int runnerNum = BytecodeRunner.curRunnerNum;
			// look up cached java object by the instance's internal key
			Instance internalKey = heap.heapArray[inst.instanceData[internalKeyIndex]];
			Object enumValue = keyToOutside.get(internalKey);
			if (enumValue==null) {
				// reconstruct field name and class name
				int ref = inst.heapLocation;
				// A heapLocation of 0 or less is rejected, since no static field could hold it as
				// a ref.
				if (ref<=0) {
					throw new RuntimeException();
				}
				ClassDef classDef = inst.myClass;
				StaticField foundField = null;
				// The first static field whose value for the current runner equals the ref wins,
				// so its name becomes the Java constant's name.
				for (int i=0; i<classDef.staticFields.length; i++) {
					StaticField sf = classDef.staticFields[i];
					if (sf.valuesI[runnerNum]==ref) {
						foundField = sf;
						break;
					}
				}
				String fieldName = foundField.name;
				Class enumClass = (Class)classDefToClass.get(classDef);
				if (enumClass==null) {
					// VM names use slashes and Java names use dots, for example
					// "dalririo/common/Direction" to "dalririo.common.Direction".
					String className = classDef.getQName().replace('/','.');
					try {
						// Class.forName uses the dotted name built just above. The
						// ClassDef-to-Class mapping is cached so each enum class is resolved only
						// once.
						enumClass = Class.forName(className);
					} catch (ClassNotFoundException e) {
						throw new RuntimeException(e);
					}
					classDefToClass.put(classDef,enumClass);
				}
				// reflect and get enum value
				try {
					Field f = enumClass.getField(fieldName);
					enumValue = f.get(null);
					if (enumValue==null) {
						throw new RuntimeException();
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// put in map
				keyToOutside.put(internalKey,enumValue);
				return enumValue;
			} else {
				return enumValue;
			}
		}
		
		/**
		 * Returns the VM heap ref for an engine enum constant, for the current runner. On a miss
		 * it finds the public static field holding the constant, then the matching VM ClassDef and
		 * StaticField. Passing null would fail at getClass().
		 */
		int getEnumRef(Object enumValue) {
			int runnerNum = BytecodeRunner.curRunnerNum;
			// check map for object key, return it
			Object sfObj = outsideToVM.get(enumValue);
			StaticField sf;
			if (sfObj==null) {
				// find enum field name using outside classes
				Class enumClass = enumValue.getClass();
				// getFields returns only public fields. A constant is matched when a static field
				// has the enum's own type and holds this exact object (compared by ==).
				Field[] fields = enumClass.getFields();
				Field foundField = null;
				for (int i=0; i<fields.length; i++) {
					Field f = fields[i];
					try {
						if (Modifier.isStatic(f.getModifiers())) {
							if (f.getType()==enumClass) {
								if (f.get(enumValue)==enumValue) {
									foundField = f;
									break;
								}
							}
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				// A value with no matching public static field is reported as a RuntimeException.
				if (foundField==null) {
					throw new RuntimeException();
				}
				// reconstruct class name, get ClassDef
				ClassDef classDef = (ClassDef)classToClassDef.get(enumClass);
				if (classDef==null) {
					// Turns the Java name into a VM name, for example "dalririo.common.Team" into
					// "dalririo/common/Team". It then asks the loader for that definition.
					String className = enumClass.getName().replace('.','/');
					classDef = loader.getClassDef(className);
					if (classDef==null) {
						throw new RuntimeException();
					}
					classToClassDef.put(enumClass,classDef);
				}
				// make field name, get StaticField	
				int fieldNum = classDef.getFieldNum(
					"L"+classDef.getQName()+';'+foundField.getName());
				sf = classDef.staticFields[fieldNum];
				if (sf==null) {
					throw new RuntimeException();
				}
				// put it into map
				outsideToVM.put(enumValue,sf);
			} else {
				sf = (StaticField)sfObj;
			}
			// The ref read here is this runner's own value of the enum's static field, the same
			// value getEnumObject matches against.
			return sf.valuesI[runnerNum];
		}
	}
}
