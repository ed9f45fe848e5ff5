/*
 * Base class for this team's robots. Each action wrapper issues one game action and then yields
 * until the robot is idle, so callers can chain actions in order. Facing is kept in a cached field
 * that turnTo and setDirection keep in step. chase steers toward a square and follows walls, and
 * spawn passes the enemy flag location to the new robot by broadcast.
 */
package testplayers.team65535;

import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.player.AbstractRobotPlayer;
import dalririo.player.Message;

abstract class DemoPlayer extends AbstractRobotPlayer {
	
	/**
	 * Refers to the most recently built player object on this robot.
	 */
	static DemoPlayer me;
	
	/**
	 * Last known enemy flag square. It may be null, and spawn broadcasts it as it is.
	 */
	MapLocation enemyFlag;
	
	public DemoPlayer() {
		me = this;
		while (isActive()) yield();
	}

	public void attackGround() throws GameActionException {
		attackGround(getLocation().add(getDirection()));
		while (isActive()) yield();
	}

	public void attackAir() throws GameActionException {
		attackAir(getLocation().add(getDirection()));
		while (isActive()) yield();

	}

	public void moveForward() throws GameActionException {
		super.moveForward();
		while (isActive()) yield();
	}
	
	
	/**
	 * Cached facing, read when the object is built and then changed only by the setDirection
	 * override; turnTo compares against it without asking the game.
	 */
	Direction dir = getDirection();
	/**
	 * Returns true when it spent this step turning, and false when the robot already faces d.
	 */
	public boolean turnTo(Direction d) throws GameActionException {
		if (d == dir)
			return false;
		setDirection(d);
		return true;
	}
	public void setDirection(Direction d) throws GameActionException {
		dir = d;
		super.setDirection(d);
	}

	
	
	/**
	 * The broadcast comes after the spawn so that a new sentry, which drains its message queue
	 * before its main loop, can take the enemy flag location from it.
	 */
	public void spawn(RobotType t) throws GameActionException {
		super.spawn(t);
		while (isActive()) yield();
		Message m = new Message();
		m.ints = new int[]{VALID_MESSAGE};
		m.locations = new MapLocation[]{enemyFlag};
		broadcastMessage(m);
	}
	
	public Direction directionTo(MapLocation m) {
		MapLocation n = getLocation();
		int dx = m.x() - n.x();
		int dy = m.y() - n.y();
		// The angle in degrees divided by 45 is rounded to the nearest compass point: dx=1, dy=1
		// gives 1 (SOUTH_EAST), and dx=-1, dy=0 gives 4 (WEST by default).
		double d = Math.atan2(dy, dx);
		d *= 180/Math.PI;
		d /= 45;
		switch ((int)Math.round(d)) {
		case 0: return Direction.EAST;
		case 1: return Direction.SOUTH_EAST;
		case 2: return Direction.SOUTH;
		case 3: return Direction.SOUTH_WEST;
		case -1: return Direction.NORTH_EAST;
		case -2: return Direction.NORTH;
		case -3: return Direction.NORTH_WEST;
		default: return Direction.WEST;
		}
	}
	
	int wallDir = 0;
	/**
	 * Steps toward m when that square is open, turning first if needed, and redraws wallDir as 0
	 * or 1 after each direct step. When the direct step is blocked but the square ahead is free,
	 * it keeps going. Otherwise it rotates one point, right for even wallDir and left for odd, so
	 * it keeps circling the same way around a wall.
	 */
	public void chase(MapLocation m) throws GameActionException {
		if (canMove(directionTo(m))) {
			if (turnTo(directionTo(m)))
				return;
			wallDir = (int)(2 * Math.random());
			moveForward();
			return;
		}
		if (canMove(getDirection())) {
			moveForward();
			return;
		}
		if (wallDir % 2 == 0) {
			setDirection(getDirection().rotateRight());
		} else {
			setDirection(getDirection().rotateLeft());
		}
	}
	
	public abstract void run();
	
	public static int VALID_MESSAGE = 2390091;
}
