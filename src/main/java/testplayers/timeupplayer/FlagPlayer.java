/*
 * Shared base for the sentry, tank and falcon players. Its action wrappers wait until the robot is
 * idle, print game errors instead of throwing them, and turn around blocked squares. Messages pack
 * type bits into the top four bits of one int, with a sequence number below. nTeamFlagBroadcast
 * holds the highest number sent or accepted, so a robot acts only on newer news. handleMsg feeds
 * each queued message to the subclass's processMsg through the msg field, and broadcastMessage
 * throttles sends.
 */
package testplayers.timeupplayer;

import java.io.PrintStream;

import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.player.AbstractRobotPlayer;
import dalririo.player.Clock;
import dalririo.player.Message;

public abstract class FlagPlayer extends AbstractRobotPlayer {
	
	/**
	 * The type bits overlap: TANK equals SENTRY | FALCON, so a test against TANK matches any
	 * message that has either of those bits.
	 */
	static final int SENTRY = 0x10000000;
	static final int FALCON = 0x20000000;
	static final int TANK =   0x30000000;
	static final int BOMBER = 0x40000000;
	/**
	 * Mask for the low 28 bits, which hold the sequence number.
	 */
	static final int ID =  0x0FFFFFFF;
	Message msg;
	int nTeamFlagBroadcast = 0;
	boolean evadeLeft = true;
	int dx, dy; //temporary vars
	MapLocation enemyFlag = null;
	public boolean enemyFlagSafe = false;
	boolean clearpath;
	/**
	 * Current state of the subclass's stage machine; each subclass defines its own values.
	 */
	char stage = 0;
	
	void sleep() {
        while (isActive())
        	yield();
	}
	
	/**
	 * Keeps the remembered square only when the flag is not sensed and that square is out of
	 * sensing range. Otherwise it takes the sensed value, which is null when the flag is gone from
	 * a square the robot can see.
	 */
	public MapLocation trySenseEnemyFlag() {
		MapLocation loc = senseEnemyFlag();
		if (enemyFlag != null)
			if (loc == null)
				if (!canSenseSquare(enemyFlag))
					return enemyFlag;				
		return enemyFlag = loc;
	}

	/**
	 * Starts far below zero so the first broadcast goes out at once. After that, a send needs more
	 * than 20 rounds since the last one, so after a send at round 0 the next can go at round 21.
	 */
	int latestBroadcast = -1000;
	public void broadcastMessage(Message msg) {
		if (msg != null)
			if (Clock.getRoundNum() - latestBroadcast > 20) {
				super.broadcastMessage(msg);
				latestBroadcast = Clock.getRoundNum();
			}
	}
	
	
	void broadcastEnemyFlag() {
		msg = new Message();
		msg.ints = new int[1];
		// This sets all three type bits. The sequence number rises on every call, even when the
		// send is throttled.
		msg.ints[0] = SENTRY | FALCON | BOMBER | ++nTeamFlagBroadcast;
		msg.locations = new MapLocation[1];
		msg.locations[0] = enemyFlag;
		broadcastMessage(msg);
	}

	final boolean handleMsg()  {
		// Returns false and leaves msg null when the queue is empty. Otherwise it processes every
		// queued message and returns whether any of them was new.
		if ((msg = getNextMessage())==null) {return false;}
		boolean newMsg = false;
		do {newMsg |= processMsg();} while ((msg = getNextMessage()) != null);
		return newMsg;
	}
	abstract boolean processMsg();//return true if a new valid message arrives
	
	/**
	 * Returns false once rotating a full circle finds no open direction. When the robot already
	 * faced an open square, the rotation side flips, so the next blocked turn sweeps the other
	 * way.
	 */
	boolean faceSpace() {
		clearpath = canMove(getDirection());
		sleep();
		while (!canMove(getDirection())) {
			//turn to face space
			Direction tmp = getDirection();
			while (!canMove(tmp)) {
				tmp = evadeLeft?tmp.rotateLeft():tmp.rotateRight();
				if (tmp == getDirection())
					return false;
			}
			setDirection(tmp);
			sleep();
		}
		if (clearpath)
			evadeLeft = !evadeLeft;
		return true;
	}
	
	int lastMove = 0;
	/**
	 * Because faceSpace may rotate the robot, the step goes in the first open direction found, not
	 * always the one first faced.
	 */
	public void moveForward() {
		lastMove = Clock.getRoundNum();
		sleep();
		if (faceSpace()) {
			try {
				super.moveForward();
			} catch (GameActionException e) {
				dmsg(e);
			}
		}
	}
	
	/**
	 * Rotates until the square behind is open, gives up after a full circle, then backs up.
	 */
	public void moveBackward() {
		Direction tmp = getDirection();
		while (!canMove(tmp.opposite())) {
			//turn to face space
			tmp = evadeLeft?tmp.rotateLeft():tmp.rotateRight();
			if (tmp == getDirection())
				return;
		}
		setDirection(tmp);
		try {
			sleep();
			super.moveBackward();
		} catch (GameActionException e) {
			dmsg(e);
		}
	}
	
	void approach(MapLocation loc) {
		orientTo(loc);
		moveForward();
	}
	void orientTo(MapLocation loc) {
		if (loc != null) {
			Direction tmp = approxDirectionTo(loc);
			if (getDirection() != tmp)
				setDirection(tmp);
		}
	}
	
	void orientFrom(MapLocation loc) {
		if (loc != null) {
			Direction tmp = approxDirectionTo(loc).opposite();
			if (getDirection() != tmp)
				setDirection(tmp);
		}
	}
	
	/**
	 * Waits for the robot to be idle first, so it can follow other actions back to back.
	 */
	public void setDirection(Direction d) {
		sleep();
		try {
			super.setDirection(d);
		} catch (GameActionException e) {
			dmsg(e);
		}
	}
	
	public static void printTime() {
		PrintStream out = System.out;
		out.print("Round: ");
		out.print(Clock.getRoundNum());
		out.print("  Bytecode: ");
		out.println(Clock.getBytecodeNum());
	}
	private Direction[] tryDir = new Direction[3];
	/**
	 * Picks, from the two axis directions and the diagonal of the target's quadrant, the step that
	 * leaves the smallest squared distance, keeping the earlier one on ties. For dx=3 and dy=1 the
	 * steps leave EAST 5, SOUTH 9 and SOUTH_EAST 4, so it picks SOUTH_EAST. For dx=3 and dy=0 they
	 * leave 4, 10 and 5, so it picks EAST. A zero offset counts as positive, and the dx and dy
	 * fields keep the last offsets.
	 */
	Direction approxDirectionTo(MapLocation loc) {
		MapLocation myLoc = getLocation();
		dx = loc.x() - myLoc.x();
		dy = loc.y() - myLoc.y();
		if (dx >= 0 && dy >= 0) {
			tryDir[0] = Direction.EAST;
			tryDir[1] = Direction.SOUTH;
			tryDir[2] = Direction.SOUTH_EAST;
		} else if (dx < 0 && dy >= 0) {
			tryDir[0] = Direction.WEST;
			tryDir[1] = Direction.SOUTH;
			tryDir[2] = Direction.SOUTH_WEST;
		} else if (dx >= 0 && dy < 0) {
			tryDir[0] = Direction.EAST;			
			tryDir[1] = Direction.NORTH;
			tryDir[2] = Direction.NORTH_EAST;
		} else if (dx < 0 && dy < 0) {
			tryDir[0] = Direction.WEST;
			tryDir[1] = Direction.NORTH;
			tryDir[2] = Direction.NORTH_WEST;
		}
		
		Direction theDir = tryDir[0];
		int dist = loc.distanceSquaredTo(myLoc.add(tryDir[0]));
		int newDist = loc.distanceSquaredTo(myLoc.add(tryDir[1]));
		if (newDist < dist) {
			theDir = tryDir[1];
			dist = newDist;
		}
		newDist = loc.distanceSquaredTo(myLoc.add(tryDir[2]));
		if (newDist < dist) {
			theDir = tryDir[2];
		}
		return theDir;
	}
	
	public abstract void run() ;


	void dmsg(String s) {
		System.out.println(s);
	}
	void dmsg(GameActionException e) {
		System.out.println(e);
	}
}
