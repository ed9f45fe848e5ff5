package dalririo.player;

import dalririo.common.ActionType;
import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;

public class Robot extends GameObject{

	private RobotType _rtype;
	
	Robot(int id) throws GameActionException{
		super(id);	
		// The cast requires the object's type to be a RobotType; any other type throws
		// ClassCastException during construction.
		_rtype = (RobotType)getType();
	}
	
	/**
	 * Fixed at construction and never re-read.
	 */
	public RobotType getRType(){ return _rtype;}

	/** Returns this unit's energon (health) level. */
	public double getEnergonLevel() throws GameActionException {
		return getControl().getRobotEnergonLevel(this.getID());
	}

	/** Is this robot currently performing an action? */
	public boolean isActive() throws GameActionException {
		// Anything but IDLE counts as active; each call queries the controller afresh.
		return getCurrentAction() != ActionType.IDLE;
	}
	
	/** Returns the action we're currently performing. */
	public ActionType getCurrentAction() throws GameActionException {
		return getControl().getRobotAction(this.getID());
	}

	/** Returns the direction this robot is facing. */
	public Direction getDirection() throws GameActionException {
		return getControl().getRobotDirection(this.getID());
	}

	/** Number of MORE rounds until this unit becomes idle again. */
	public int getRoundsUntilIdle() throws GameActionException
	{
		return getControl().getRobotRoundsUntilIdle(this.getID());
	}
	
	/** Can this particular player move in a certain direction. */  
	public boolean canMove(Direction dir) throws GameActionException {
		// NONE and OMNI never count as movable and are rejected without asking the controller.
		if(dir == Direction.NONE || dir == Direction.OMNI) return false;
		return getControl().canRobotMove(this.getID(), dir);
	}

	/** Can this particular robot sense whatever is on this map square?
	 * @throws GameActionException */
	public boolean canSenseSquare(MapLocation mapLoc) throws GameActionException {
		return getControl().canRobotSenseSquare(this.getID(), mapLoc);
	}
	
	public boolean canSenseObject(GameObject obj) throws GameActionException{
		return getControl().canRobotSenseObject(this.getID(), obj.getID());
	}
	
	/** Can this unit actually use its attack on this map square? */
	public boolean canAttackSquare(MapLocation mapLoc) throws GameActionException {
		return getControl().canRobotAttackSquare(this.getID(), mapLoc);
	}

}
