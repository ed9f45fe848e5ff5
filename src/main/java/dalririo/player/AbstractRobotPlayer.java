package dalririo.player;

import dalririo.common.ActionType;
import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.GameConstants;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.common.TerrainType;
import dalririo.engine.GameActionController;

/** This class helps robots do actions. It is the bridge between a robot and
 *  the arena itself. All methods exposed here are public and usable by every robot. */
public abstract class AbstractRobotPlayer implements GameConstants
{

	
	///////////////////////////////////////////////////////////////////
	//////////// OFF-LIMITS METHODS: DO NOT TOUCH /////////////////////
	///////////////////////////////////////////////////////////////////
	
	private static Robot self;
	/**
	 * Shared by every method here, static or not; all sensing and actions are forwarded to this
	 * one controller.
	 */
	private static GameActionController control = GameActionController.getInstance();

	/**  Sets the robot's robot object.
	 *	 DO NOT TOUCH THIS METHOD! It will be called by roboVM upon startup.
	 */
	static void setSelf(int id){
		// If the robot can't be built, self stays null, and every static getter below then fails
		// with a NullPointerException from getRobot().
		try {
			self = new Robot(id);
		} catch(GameActionException gae) {self = null;}
	}
	
	/**
	 * Null until setSelf has run, and also after a failed setSelf.
	 */
	public static Robot getRobot(){
		return self;
	}

	////////////////////////////////////////////////////////////////////
	////////// MUST-DEFINE METHODS: MUST BE IMPLEMENTED ////////////////
	////////////////////////////////////////////////////////////////////

	/* MANDATORY: The robot's main routine, started by roboVM after
	 * the robot has been constructed.
	 */
	public abstract void run();

	///////////////////////////////////////////////////////////////////////////
	//****** SENSING AND INFORMATION METHODS ********************************
	///////////////////////////////////////////////////////////////////////////

	/**  Returns whether the map is shrinking. */
	public boolean isMapShrinking(){return control.isMapShrinking();}

	
	/** Returns the terrain at a location.
	 * @throws GameActionException if the terrain can't be read there. */
	public TerrainType getTerrainType(MapLocation loc) throws GameActionException
	   {return control.getTerrainType(loc);}
	
	/** Returns an array of nearby ground robots. */
	public Robot[] senseNearbyGroundRobots() {return control.senseNearbyGroundRobots();}

	/** Returns an array of nearby air robots. */
	public Robot[] senseNearbyAirRobots() {return control.senseNearbyAirRobots();}
	
	/** Returns a mine in front of the player (if there is one). */
	public Mine senseMineAhead() throws GameActionException
	   {return control.senseMineAhead();}

	/** Returns the ground robot at the given location.
	 * @throws GameActionException if no robot can be returned there.
	 */
	public Robot getGroundRobotAtLocation(MapLocation loc)
			throws GameActionException
	{return control.getGroundRobotAtLocation(loc);}
	
	/** Returns the air robot at the given location.
	 * @throws GameActionException if no robot can be returned there.
	 */
	public Robot getAirRobotAtLocation(MapLocation loc)
		throws GameActionException
	{return control.getAirRobotAtLocation(loc);}

	/** Returns the team of the flag.
	 */
	public static Team getFlagTeam(){
		// Static, unlike the other sensors, because it uses only the shared controller and not
		// this robot.
		return control.getFlagTeam();
	}
	
	/** Returns the location of this team's flag as sensed by this robot. */
    public MapLocation senseTeamFlag() {
    	return control.senseTeamFlag();
    }
    
    /** Returns the location of the enemy flag as sensed by this robot. */
    public MapLocation senseEnemyFlag() {
    	return control.senseEnemyFlag();
    }
	

	/** Returns the next message from the message queue.
	 */
	public Message getNextMessage(){
		 // The cast assumes the controller's queue holds only Message objects; anything else
		 // raises ClassCastException here.
		 return (Message)control.getNextMessage();
	 }
	

	/** Returns the number of units of this type in the game. */
	public int getUnitCount(RobotType type){
			return control.getUnitCount(type);
	}

	/** Insert a call to this method if you have real spare time and don't have
	 * anything important to do.
	 */
	public void yield(){control.yield();}


	//  *********************************************************************
	//  ************  ACTIONS.                      *************************
	//*********************************************************************
	
	
	/** Sets the robot's direction (while staying in the same square!), 
	 * if possible. */
	public void setDirection(Direction newDirection) throws GameActionException
	   {control.setDirection(newDirection);}
	
	/** Picks up the flag, if possible. */
    public void pickupFlag() throws GameActionException
       {control.pickupFlag();}
    
    /** Deposits the flag this robot is holding, if possible. */
    public void depositFlag() throws GameActionException {
		control.depositFlag();
	}

    /** Tries to transfer the given amount of energon. Calls
     * control.transferEnergon which does checks for various exceptions.
     * @param amount
     * @throws GameActionException if the transfer is not allowed.
     */
    public void transferEnergon(double amount) throws GameActionException {
    	control.transferEnergon(amount);
    }
 
    /** Broadcasts a message, using its byte size. */
    public void broadcastMessage(Message msg){
    	 // The size is read from the message itself, so a null message fails here before it
    	 // reaches the controller.
    	 control.broadcastMessage(msg, msg.getNumBytes());
     }
    
   
    /** Moves the unit forward if possible. */
	public void moveForward() throws GameActionException {
		control.moveForward();
	}
	
	/** Moves the unit backwards if possible. */
	public void moveBackward() throws GameActionException {
		control.moveBackward();
	}
    
	/** Attacks a ground target at the given square. Check canAttackSquare() 
     * to see whether you can attack there.
	 */
	public void attackGround(MapLocation targetLoc) throws GameActionException {
    	control.attackGround(targetLoc);
    }
	
	/** Attacks an air target at the given square. */
	public void attackAir(MapLocation targetLoc) throws GameActionException {
    	control.attackAir(targetLoc);
    }
	
	
	/**
	 * The amount is passed on unchanged; the controller decides whether the mine can be laid and
	 * throws if not.
	 */
	public void layMine(double amount) throws GameActionException{
		control.layMine(amount);
	}

	/**
	 * The controller decides whether the spawn is allowed and throws GameActionException if not.
	 */
	public void spawn(RobotType type) throws GameActionException {
		control.spawn(type);
	}
	
	/* Returns the team of this unit. */
	public static Team getTeam()
	{return getRobot().getTeam();}

	/** Returns the robot type of this unit. */
	public static RobotType getType()
	{return getRobot().getRType();}

	/** Returns the location of this unit. */
    public static MapLocation getLocation() {
    	try {
			return getRobot().getLocation();
		} catch (GameActionException g) {
			// A failure to read this robot's own state becomes a RuntimeException. The same
			// pattern is used in the getters that follow.
			reallybad();
		}
		// reallybad always throws, so this return is never reached; Java requires a return on
		// every path.
		return null;
	}

	/** Returns the energon (health) level of this unit. */
	public static double getEnergonLevel()
	{
    	try {
			return getRobot().getEnergonLevel();
		} catch (GameActionException g) {
			reallybad();
		}
		// Unreachable, like the other fallback values below; -1 is not a real energon level.
		return -1;
	}
	
	/**  Is currently performing a move, attack, etc. (i.e. not idle).
	 */
    public static boolean isActive()  
    {
    	try {
			return getRobot().isActive();
		} catch (GameActionException g) {
			reallybad();
		}
		return false;
	}
	
	/**  Returns the action we're currently performing;
	    ActionType.IDLE if the unit is not active. */
	    public static ActionType getCurrentAction() 
	{
			try {
				return getRobot().getCurrentAction();
			} catch (GameActionException g) {
				reallybad();
			}
			return null;
	}

	/** Returns the direction this unit is facing. */
	public static Direction getDirection() {
		try {
			return getRobot().getDirection();
		} catch (GameActionException g) {
			reallybad();
		}
		return null;
	}
	

	/** Returns the number of rounds until this unit becomes idle again. */
	public static int getRoundsUntilIdle()
	{
    	try {
			return getRobot().getRoundsUntilIdle();
		} catch (GameActionException g) {
			reallybad();
		}
		return -1;
	}

	/** Returns the damage that the unit's weapon is capable of. */
    public static double getAttackPower()
	{return getRobot().getRType().attackPower();}

	/**
	 * Taken from the robot type, unlike Clock.getBytecodesPerRound, which asks the controller
	 * using this robot's id.
	 */
	public static int getBytecodesPerRound()
	{return getRobot().getRType().bytecodesPerRound();}

	/**  Test whether or not the player can move in a given direction. */
	public static boolean canMove(Direction dir)
	{
    	try {
			return getRobot().canMove(dir);
		} catch (GameActionException g) {
			reallybad();
		}
		return false;
	}

	/** Returns whether this unit with this type of robot can attack an air target. */
	public static boolean canAttackAir()
	{return getRobot().getRType().canAttackAir();}

	/** Returns whether this unit with this type of robot can attack a ground target. */
	public static boolean canAttackGround()
	{return getRobot().getRType().canAttackGround();}
	
	/**  Can this player see this map location?
	 */
	public static boolean canSenseSquare(MapLocation loc)
		{
    	try {
			return getRobot().canSenseSquare(loc);
		} catch (GameActionException g) {
			reallybad();
		}
		return false;
	}
	
	/**  Can this player see this object? 
	 */
	public static boolean canSenseObject(GameObject obj){
    	try {
			return getRobot().canSenseObject(obj);
		} catch (GameActionException g) {
			reallybad();
		}
		return false;
	}

	/** Returns whether this unit can attack this location with this
	 * unit's weapon. */
	public static boolean canAttackSquare(MapLocation loc)
	   {
    	try {
			return getRobot().canAttackSquare(loc);
		} catch (GameActionException g) {
			reallybad();
		}
		return false;
	}
	
	
	
	/*
	 * Called when querying this robot's own state fails, which should never happen.
	 */
	private static void reallybad(){
		// Always throws, so no caller continues past it.
		throw new RuntimeException("REALLY BAD EXCEPTION: please " +
				"report this to the 6.370 devs.");
	}


}
