/*
 * Base class for the flag-game robots: subclasses supply processMsg and run, and this class
 * handles messages, tracks the enemy flag and moves while avoiding squares whose coordinates are
 * both even. handleMsg puts each queued message into the shared msg field and then calls
 * processMsg, so processMsg must read msg. Most actions first call sleep() to wait until the robot
 * is idle. Reports carry a type tag in the top four bits of the first int and a sequence id in the
 * low 28 bits.
 */
package testplayers.flagplayer;

import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.player.AbstractRobotPlayer;
import dalririo.player.Clock;
import dalririo.player.Message;

public abstract class FlagPlayer extends AbstractRobotPlayer{

	static final int SENTRY = 0x10000000;
	static final int FALCON = 0x20000000;
	static final int TANK = 0x30000000;
	static final int BOMBER = 0x40000000;
	
	static final int ID = 0x0fffffff;

	Message msg;
	
	int nTeamFlagBroadcast = 0;
	boolean evadeLeft = true;
	int dx, dy;
	MapLocation enemyFlag = null;
	// this isn't used
	public boolean enemyFlagSafe = false;  
	boolean clearpath;
	char stage = 0;
	
	void sleep(){
		while(isActive()){ yield(); }
	}
	public MapLocation trySenseEnemyFlag(){
		MapLocation loc = senseEnemyFlag();
		// Keeps the remembered spot only while that square is out of sensing range; seeing the
		// square empty resets it to null.
		if(enemyFlag != null && loc == null && !canSenseSquare(enemyFlag)){
			// doesn't know if flag is there, so give old flag location
			return enemyFlag;
		}else{
			enemyFlag = loc;
			return loc;
		}
	}
	/**
	 * Starting far in the past lets the first message go out at once; after that, a broadcast in
	 * round 100 holds back the next one until round 121.
	 */
	int latestBroadcast = -1000;
	public void broadcastMessage(Message msg){
		if(msg != null){
			if(Clock.getRoundNum() - latestBroadcast > 20){
				super.broadcastMessage(msg);
				latestBroadcast = Clock.getRoundNum();
			}
		}
	}
	void broadcastEnemyFlag(boolean safe){
		if(enemyFlag != null){
			msg = new Message();
			msg.ints = new int[1];
			// This sets the SENTRY, FALCON and BOMBER bits. The id sent is the current
			// count, which then increases, and receivers accept only ids above their own count.
			msg.ints[0] = SENTRY | FALCON | BOMBER | (++nTeamFlagBroadcast);
			msg.locations = new MapLocation[1];
			msg.locations[0] = enemyFlag;
			if(safe){
				msg.strings = new String[1];
				msg.strings[0] = "safe";
			}
			broadcastMessage(msg);
		}
	}
	final boolean handleMsg(){
		msg = getNextMessage();
		if(msg == null)
			return false;
		boolean b = false;
		do{
			b |= processMsg();
		}while((msg = getNextMessage()) != null);
		return b;
	}
	abstract boolean processMsg();
	boolean safe(MapLocation loc){
		// Unsafe only when both coordinates are even: (2,4) is unsafe and (2,3) is safe.
		return loc.x()%2!=0||loc.y()%2!=0;
	}
	boolean myCanMove(Direction dir){
		if(!canMove(dir)){
			return false;
		}
		MapLocation loc = getLocation().add(dir);
		return safe(loc);
	}
	boolean faceSpace(){
		Direction tmp;
		clearpath = myCanMove(tmp = getDirection());
		sleep();
		if(!clearpath){
			tmp = evadeLeft ? tmp.rotateLeft() : tmp.rotateRight();
			// Turns one step at a time toward the evasion side; getting back round to the current
			// heading means no safe move exists.
			while(!myCanMove(tmp)){
				tmp = evadeLeft ? tmp.rotateLeft() : tmp.rotateRight();
				if(tmp == getDirection()){
					return false;
				}
			}
			setDirection(tmp);
		}else{
			// A clear path straight ahead flips evadeLeft, so later detours alternate sides.
			evadeLeft = !evadeLeft;
		}
		return true;
	}
	int lastMove = 0;
	void myMoveForward(){
		if(faceSpace()){
			try {
				sleep();
				moveForward();
			} catch (GameActionException e) {
				dmsg(e);
			}
		}
	}
	public void moveBackward(){
		Direction tmp = getDirection();
		while(!canMove(tmp.opposite())){
			tmp = evadeLeft ? tmp.rotateLeft() : tmp.rotateRight();
			if(tmp == getDirection()){
				return;
			}
		}
		setDirection(tmp);
		try {
			sleep();
			super.moveBackward();
		} catch (GameActionException e) {
			dmsg(e);
		}
	}
	void approach(MapLocation loc){
		orientTo(loc);
		myMoveForward();
	}
	void orientTo(MapLocation loc){
		if(loc != null){
			Direction tmp = approxDirectionTo(loc);
			if(getDirection() != tmp){
				setDirection(tmp);
			}
		}
	}
	void orientFrom(MapLocation loc){
		if(loc != null){
			Direction tmp = approxDirectionTo(loc).opposite();
			if(getDirection() != tmp){
				setDirection(tmp);
			}
		}
	}
	/**
	 * Waits until idle before turning, and drops any failure.
	 */
	public void setDirection(Direction d){
		sleep();
		try {
			super.setDirection(d);
		} catch (GameActionException e) {
			dmsg(e);
		}
	}
	
	// debug
	public static void printTime(){
	}
	
	private Direction [] tryDir = new Direction[3];
	/**
	 * Picks from the two axis directions and the diagonal that point into the target's quadrant
	 * (dy >= 0 maps to SOUTH), choosing the neighbour with the smallest squared distance, with
	 * ties keeping the earlier one. For dx=3, dy=1 the scores are 5, 9 and 4, so SOUTH_EAST wins.
	 */
	Direction approxDirectionTo(MapLocation loc){
		MapLocation myLoc = getLocation();
		dx = loc.x()-myLoc.x();
		dy = loc.y()-myLoc.y();
		if(dx >= 0 && dy >= 0){
			tryDir[0] = Direction.EAST;
			tryDir[1] = Direction.SOUTH;
			tryDir[2] = Direction.SOUTH_EAST;
		}
		else if(dx < 0 && dy >= 0){
			tryDir[0] = Direction.WEST;
			tryDir[1] = Direction.SOUTH;
			tryDir[2] = Direction.SOUTH_WEST;
		}
		else if(dx >= 0 && dy < 0){
			tryDir[0] = Direction.EAST;
			tryDir[1] = Direction.NORTH;
			tryDir[2] = Direction.NORTH_EAST;
		}
		else if(dx < 0 && dy < 0){
			tryDir[0] = Direction.WEST;
			tryDir[1] = Direction.NORTH;
			tryDir[2] = Direction.NORTH_WEST;
		}
		Direction theDir = tryDir[0];
		int dist = loc.distanceSquaredTo(myLoc.add(tryDir[0])), newDist;
		newDist = loc.distanceSquaredTo(myLoc.add(tryDir[1])); if(newDist < dist){theDir = tryDir[1]; dist = newDist;}
		newDist = loc.distanceSquaredTo(myLoc.add(tryDir[2])); if(newDist < dist){theDir = tryDir[2];}
		return theDir;

	}
	public abstract void run();
	void dmsg(String s){
	}
	void dmsg(GameActionException e){
	}
}
