package dalririo.engine.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import dalririo.common.ActionType;
import dalririo.common.Direction;
import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.engine.GameWorld;

/**
 * Robot
 */
public class Robot extends GameObject {
	
	/** The robot's type. */
	private RobotType type;
	
	/** How much energon the robot currently has. */
	private double energonLevel;
	
	/** Current direction of the robot. */
	private Direction heading;
	
	/** The current action the robot is engaged in. */
	private ActionType currentAction;
	
	/** How many rounds until the robot is able to engage in another action. */
	private int delayRounds;
	
	/** Queue of messages waiting for this robot. */
	private LinkedList messageQueue;

	/** The square of the broadcast distance. */
	private int broadcastDistSquared;
	
	private Flag flag;

	/**
	 * Creates & initializes a robot at the given location.
	 * @param robotType	Type of robot
	 * @param initLoc		Initial location of robot
	 */
	public Robot(RobotType robotType, MapLocation initLoc, Team team) {
		super(initLoc, team);
		
		this.type= robotType; 
		setEnergonLevel(type.startEnergon());
		delayRounds = 0;
		heading= Direction.NORTH;
		currentAction = ActionType.IDLE;
		messageQueue = new LinkedList();
		this.flag= null;
		
		// Squared once so range checks can compare squared distances without a square root. A
		// radius of 4 gives 16.
		broadcastDistSquared = type.broadcastRadius() * type.broadcastRadius();
		
		// point into sensor type
		if (robotType == RobotType.SENTRY) sensorIndex = 0;
		if (robotType == RobotType.FALCON) sensorIndex = 1;
		if (robotType == RobotType.BOMBER) sensorIndex = 2;
		if (robotType == RobotType.TANK) sensorIndex = 3;
	}
	
	/**
	 * Called once every round.
	 */
	public void process() {
		super.process();
		
		// With a delay of 3, the robot stays active through three process calls and goes idle on
		// the fourth. A delay of 0 goes idle on the next call.
		if (delayRounds > 0) {
			delayRounds--;
		} else {
			currentAction = ActionType.IDLE;
		}
	}
	
	/**
	 * Puts the robot into a state for the given action.
	 */
	public void engageAction(ActionType action) {
		currentAction= action;
		// Move delay depends on the current heading, so the heading must be set before moveTo.
		delayRounds= getDelayRounds(action);
	}

	/**
	 * Adds a message to this robot's message queue
	 */
	public void queueMessage(Object msg) {
		messageQueue.add(msg);
	}
	
	/**
	 * Gets the next message in this robot's message queue and removes it.
	 * @return the next message, or null if none are available
	 */
	public Object getNextMessage() {
		if (messageQueue.size() == 0) {
			return null;
		}
		// Messages are delivered first in, first out.
		return messageQueue.remove(0);
	}
	
	public void moveTo(MapLocation dstLoc) {
		setLocation(dstLoc);
		engageAction(ActionType.MOVING);
	}
	
	public void pickupFlag(Flag flg) {
		this.flag= flg;
		// Once it has a carrier, the flag's location follows this robot.
		flag.setCarrier(this);
	}
	
	public Flag depositFlag() {
		// Requires hasFlag(). The flag lands on the square one step along the current heading.
		flag.drop(getLocation().add(getDirection()));
		Flag tmp= flag;
		flag= null;
		return tmp;
	}
	
	/**
	 * additional methods override's GameObject's
	 */

	public ObjectType getType() {
		return type;
	}
	
	public RobotType getRType() {
		return type;
	}
	
	public boolean isAirborne() {
		return type.isAirborne();
	}
	
	public int getDelayRounds(ActionType action) {
		if (action == ActionType.MOVING) {
			if (getDirection().isDiagonal())
				return type.moveDelayDiagonal();
			else
				return type.moveDelayOrthogonal();
		} else if (action == ActionType.ATTACKING) {
			return type.attackDelay();
		} else if (action == ActionType.SPAWNING) {
			return type.spawnDelay();
		} else if (action == ActionType.WAKING) {
			return type.wakeDelay();
		} else if (action == ActionType.MINE_LAYING) { 
			return type.mineDelay();
		} else {
			// Unknown actions, including IDLE, throw here.
			throw new RuntimeException("Game Engine Error: dont know about this action type: "+action.toString());
		}
	}
	
	public boolean canLayMine() {
		return type.canLayMine();
	}
	
	/**
	 * Returns true iff has flag.
	 */
	public boolean canSenseMine() {
		return hasFlag();
	}

	public double getEnergonLevel() {
		return energonLevel;
	}

	public void setEnergonLevel(double amount) {
		// Only an upper cap is applied. decreaseEnergonLevel can take the level below zero.
		if (amount > this.getRType().maxEnergon()) 
			energonLevel = this.getRType().maxEnergon();
		else 
			energonLevel = amount;
	}

	public void increaseEnergonLevel(double amount, boolean canExceedFull) {
		if (canExceedFull)
			setEnergonLevel(energonLevel + amount);
		else {
			double full= getRType().fullEnergon();
			// This fills only up to fullEnergon, and a level already at or above full is left
			// unchanged. With full 50, 45 plus 10 gives 50.
			if (energonLevel < full) 
				energonLevel= Math.min(energonLevel + amount, full);
		}
	}

	public void decreaseEnergonLevel(double amount) {
		energonLevel -= amount;
	}

	public boolean isActive() {
		return currentAction != ActionType.IDLE;
	}

	public boolean isIdle() {
		return !isActive();
	}

	public ActionType getCurrentAction() {
		return currentAction;
	}
	
	public Direction getDirection() {
		return heading;
	}
	
	public void setDirection(Direction dir) {
		heading= dir;
	}
	
	public int getRoundsUntilIdle() {
		return delayRounds;
	}
	
	public boolean hasFlag() {
		return flag != null;
	}
	
	/** Returns the flag, if carrying one.  Null otherwise. */
	public Flag getFlag() {
		return flag;
	}
	
	public boolean inBroadcastRange(GameObject obj) {
		return getLocation().distanceSquaredTo(obj.getLocation()) <= broadcastDistSquared;
	}
	
	// Static Sensor functions & fields
	
	static Map[] sensorSquareMaps = new Map[4];
	/**
	 * One map per robot type, keyed by Direction. Each value lists offsets from (0,0) and is the
	 * same list for every robot of that type and heading.
	 */
	private int sensorIndex;
	
    public List getSensorSquares() {	
    	return (List)sensorSquareMaps[sensorIndex].get(getDirection());
    }
    
    public static void setupSensorMaps() {
      for (int i = 0; i < 4; i++) {
    	Direction dir= Direction.NORTH;
        // Eight headings, starting at NORTH and rotating right.
        sensorSquareMaps[i] = new HashMap(8);
        for (int d = 0; d < 8; d++) {
           createSensorList(i, dir);
           dir = dir.rotateRight();
        }
      }
    }
    
    private static void createSensorList(int robotIndex, Direction dir) {
      final int max_range = 6;
      RobotType rtype= null;
        
      if (robotIndex == 0) rtype = RobotType.SENTRY;
      if (robotIndex == 1) rtype = RobotType.FALCON;
      if (robotIndex == 2) rtype = RobotType.BOMBER;
      if (robotIndex == 3) rtype = RobotType.TANK;

      // The dummy sits at (0,0), so the squares it senses are offsets. Each call uses up one
      // GameObject id.
      Robot dummy = new Robot(rtype, new MapLocation(0,0), Team.A);
      dummy.setDirection(dir);
      List locLis = new ArrayList();
      // Only offsets within 6 on each axis are scanned, so any sensor reach beyond that is not
      // listed.
      for (int x = -max_range; x <= max_range; x++)
        for (int y = -max_range; y <= max_range; y++) {
           MapLocation testLoc = new MapLocation(x, y);
           if (dummy.inSensoryRange(testLoc)) locLis.add(testLoc);
        }
      sensorSquareMaps[robotIndex].put(dir, locLis);
    }

    public boolean inSensoryRange(MapLocation loc) {

      // loc is myLoc
      if (getLocation().equals(loc)) {
    	  // A robot always senses its own square.
    	  return true; 
      }
      
      // "simple check" for range in radius
      if (!simpleRangeRadius(type.sensorRadius(), getLocation(), loc)) {
    	  return false;
      }
      
      // more sophisticated check for angle in type
      if (!(type.sensorAngle() >= 359.0))
    	  if (!inAngleRange(loc, type.sensorCosHalfTheta())) {
    		  return false;
    	  }
      
      return true;
    }
    
    public boolean inAttackRange(MapLocation loc) {
      
      // "simple check" for left out radius
      if (type.attackRadiusMin() > 0)
        if (simpleRangeRadiusExclusive(type.attackRadiusMin(), getLocation(), loc)) return false;
      
      // "simple check" for range in radius
      if (!simpleRangeRadius(type.attackRadiusMax(), getLocation(), loc)) return false;
        
      // more sophisticated check for angle in type
      if (!(type.attackAngle() >= 359.0))
    	  if (!inAngleRange(loc, type.attackCosHalfTheta())) return false;
      
      return true;
    }
    
    public static boolean simpleRangeRadius(int r, MapLocation loc1, MapLocation loc2) {
      return loc1.distanceSquaredTo(loc2) <= r * r;
    }
    public static boolean simpleRangeRadiusExclusive(int r, MapLocation loc1, MapLocation loc2) {
        return loc1.distanceSquaredTo(loc2) < r * r;
      }

    private MapLocation origin = new MapLocation(0,0);
    public boolean inAngleRange(MapLocation target, double cosHalfTheta) {

    	MapLocation dirVec = origin.add(getDirection());
    	int dirX = dirVec.x();
    	int dirY = dirVec.y();
    	
        final MapLocation myLoc = getLocation();
        final int dx = target.x() - myLoc.x();
        final int dy = target.y() - myLoc.y();

        final int dot = dirX * dx + dirY * dy;
        // A target more than 90 degrees off the heading fails here, whatever cosHalfTheta is.
        if (dot < 0) return false;
        final int factor = (dirX * dirX + dirY * dirY) * (dx * dx + dy * dy);

        // This compares squared cosines to avoid square roots. With heading vector (1,0) and
        // target offset (2,1), dot is 2 and factor is 5. At cos squared 0.5, rhs is 2.5, and 4
        // passes.
        final double rhs = cosHalfTheta * cosHalfTheta * factor;

        // The 1e-5 slack keeps squares lying exactly on the edge of the cone from failing through
        // rounding.
        return dot*dot >= rhs - 1e-5;
    }
    
    public boolean canMove(Direction dir, GameWorld world) {
      // Only the adjacent square in dir is checked, using this robot's airborne status.
      return world.isFreeLocation(getLocation().add(dir), isAirborne());
    }
	
	public String toString() {
		if (getTeam() == Team.A)
			return getType().toString()+"_A"+getID();
		else
			return getType().toString()+"_B"+getID();
	}

}
