/*
 * Tank that fetches the enemy flag using a stage machine driven by messages. It blocks until a
 * message gives the flag location, waits for news near its own flag, chases the enemy flag while
 * news keeps coming, and captures it once the square is clear. After the capture it heads for its
 * own flag. nEmptyMsg counts passes since the last new message.
 */
package testplayers.timeupplayer;

import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.player.Message;
import dalririo.player.Robot;

public class TankPlayer extends FlagPlayer {
	
	boolean crippled = false;
	Direction dir;
	int nEmptyMsg = 0;
	boolean preemptive = false;
	
	static final char GETFLAG = 0;
	static final char RETURN = 1;
	static final char GETINFO = 2;
	static final char PROTECT = 3;
	MapLocation dest;
	
	public TankPlayer() {
		while (enemyFlag == null) {handleMsg();}
	}
	
	//broadcast message indicating that the flag has been moved safely
	void broadcastFlagSafe() {
		msg = new Message();
		msg.ints = new int[1];
		// Receivers store locations[0], this tank's position, as the enemy flag, and switch to
		// PROTECT on the safe string.
		msg.ints[0] = TANK | ++nTeamFlagBroadcast;
		msg.strings = new String[1];
		msg.strings[0] = "safe";
		msg.locations = new MapLocation[1];
		msg.locations[0] = getLocation();
		broadcastMessage(msg);
	}
	
	public void run() {
		
		while (true) {
			//pre-logic info gathering
			if (handleMsg())
				nEmptyMsg = 0;
			else
				nEmptyMsg++;
			// When the flag is neither remembered nor sensed, the tank goes back to gathering
			// news.
			if (trySenseEnemyFlag() == null)
				stage = GETINFO;
			// PROTECT has no case here, so in that stage a pass only handles messages and senses
			// the flag.
			switch (stage) {
			case GETINFO:
				// A new message this pass sends it after the flag; otherwise it walks toward its
				// own flag.
				if (nEmptyMsg == 0) { //set stage to GETFLAG
					stage = GETFLAG;
					break;
				}
				approach(senseTeamFlag());
				break;
			case RETURN:
				// The flag is safe only once this tank holds it.
				if (getFlagTeam() == null && !captureFlag())
					break;
				broadcastFlagSafe();
				// Once the tank holds the flag, dest becomes its own flag square and tryPickupFlag
				// walks it there.
				dest = senseTeamFlag();
				if (getFlagTeam() != null) //has flag
					tryPickupFlag();
				break;
			case GETFLAG:
				
				// More than 25 passes without a new message send it back to GETINFO.
				if (nEmptyMsg > 25) {
					stage = GETINFO;
					break;
				}
				broadcastMessage(latestMsg);
				getEnemyFlag();
				break;
			}
		}
		
	}
	
	void attackFlag() { //broadcasting DOES NOT happen during this routine
		sleep();
		if (canAttackSquare(enemyFlag)) {
			try {
				attackGround(enemyFlag);
			} catch (GameActionException e) {
				dmsg(e);
			}
		} else {
			if (canSenseSquare(enemyFlag))
				moveBackward();
			else
				moveForward();
		}
	};
	
	/**
	 * Attacks whatever robot stands on the enemy flag square until the square is empty or holds an
	 * ally, then returns true. It returns false once the flag is no longer sensed, and backs away
	 * whenever the square can't be attacked.
	 */
	boolean killCarrier() { //stand in front of enemy flag, attacking anyone but ally carriers.
		while (true) {
			sleep();
			MapLocation loc = senseEnemyFlag();
			if (loc == null) { //flag vanished!
				return false;
			}
			Robot r = null;
			try {
				r = getGroundRobotAtLocation(loc);
			} catch (GameActionException gae) {
				//do nothing - off the map
			}
			if (r == null || r.getTeam() == getTeam()) {//carrier is free
				return true;
			}
			if (canAttackSquare(loc)) {				
				try {
					attackGround(loc);
				} catch (GameActionException e) {
					dmsg(e);
				}
			} else {
				moveBackward();
			}
		}
	}
	/**
	 * Repeats sensing the flag and stepping toward it until a pickup works; returns false as soon
	 * as the flag can't be sensed.
	 */
	boolean captureFlag() {
		do {
			dest = senseEnemyFlag();
			if (dest == null)
				return false;
		} while (!tryPickupFlag());
		return true;
	}
	/**
	 * One step of fetching dest. It picks up when dest is the square ahead; otherwise it steps
	 * toward dest and returns false, and a failed pickup also returns false.
	 */
	boolean tryPickupFlag() {
		orientTo(dest);
		sleep();
		if (getLocation().add(getDirection()).equals(dest)) {
			try {
				pickupFlag();
				dmsg("picked up a flag");
				return true;
			} catch (GameActionException e) {}
		} else {
			approach(dest); return false; 
		}
		return false;
	}
	
	/**
	 * The broadcast goes out together with the switch to RETURN, sharing the flag location.
	 */
	void getEnemyFlag() {
		orientTo(enemyFlag);
		if (canSenseSquare(enemyFlag) && killCarrier()) {
			broadcastEnemyFlag();
			stage = RETURN;
			return;
		} moveForward();
	}
	
	Message latestMsg = null;
	boolean processMsg() {
		// Sentry messages, whose type bits are 0x70000000, also match TANK here. A newer message
		// updates the flag location and the sequence number.
		if (msg.ints != null && (msg.ints[0] & TANK) != 0) {
			if ((msg.ints[0] & ID) > nTeamFlagBroadcast && msg.locations != null) {
				enemyFlag = msg.locations[0];
				nTeamFlagBroadcast = (msg.ints[0] & ID);
				
				if (msg.strings != null)
					if (msg.strings[0].equals("safe")) {
					stage = PROTECT;
				}
				latestMsg = msg;
				return true;
			}
		}
		// Any stale or unmatched message clears latestMsg, so after handleMsg it is set only if
		// the last queued message was new; broadcastMessage ignores null.
		latestMsg = null;
		return false;
	}

}
