/*
 * Tank player that first waits for teammates' messages to learn where the enemy flag is. Its run
 * loop then reads messages every round and steps through a stage machine. In GETFLAG it relays the
 * last accepted message and goes for the enemy flag by killing its carrier and picking the flag
 * up. In RETURN it announces its position while heading for its own team flag. In GETINFO it
 * approaches its own team flag until a message arrives. The message counter nTeamFlagBroadcast is
 * shared between processMsg, which accepts only larger IDs, and broadcastFlagSafe, which
 * increments it.
 */
package testplayers.flagplayer;

import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.player.Message;
import dalririo.player.Robot;

public class TankPlayer extends FlagPlayer {
	boolean crippled = false;
	Direction dir;
	/**
	 * Counts rounds in a row in which handleMsg returned false, and is reset to 0 on any true
	 * result.
	 */
	int nEmptyMsg = 0;
	boolean preemptive = false;
	
	static final char GETFLAG = 0;
	static final char RETURN = 1;
	static final char GETINFO = 2;
	static final char PROTECT = 3;
	
	/**
	 * Square that tryPickupFlag works toward; captureFlag sets it to the enemy flag, and RETURN
	 * sets it to the team flag.
	 */
	MapLocation dest;


	public TankPlayer() {
		// The constructor does not return until an accepted message has filled enemyFlag.
		while (enemyFlag == null)
			handleMsg();
	}
	
	void broadcastFlagSafe() {
		msg = new Message();
		msg.ints = new int[1];
		// The counter is incremented before it is used, so each broadcast's ID is one above the
		// last. For example, a count of 4 sends ID 5.
		msg.ints[0] = TANK | ++nTeamFlagBroadcast;
		msg.strings = new String[1];
		msg.strings[0] = "safe";
		msg.locations = new MapLocation[1];
		msg.locations[0] = getLocation();
		broadcastMessage(msg);
	}
	
	public void run() {
		while (true) {
			if (handleMsg())
				nEmptyMsg = 0;
			else
				nEmptyMsg++;
			
			// A null sensing result forces GETINFO before the switch, overriding whatever stage
			// was set.
			if (trySenseEnemyFlag() == null)
				stage = GETINFO;
			
			switch (stage) {
			
			case GETFLAG:
				// After 26 rounds in a row with no accepted message, the tank falls back to
				// GETINFO.
				if (nEmptyMsg > 25) {
					stage = GETINFO;
					break;
				}
				
				broadcastMessage(latestMsg);
				getEnemyFlag();
				break;
				
			case RETURN:
				broadcastFlagSafe();
				dest = senseTeamFlag();
				if (getFlagTeam() != null)
					tryPickupFlag();
				break;
			
			case GETINFO:
				// A single accepted message in this round puts the tank back into GETFLAG.
				if (nEmptyMsg == 0) {
					stage = GETFLAG;
					break;
				}
				approach(senseTeamFlag());
			}
		}
	}
	
	void attackFlag() {
		sleep();
		// Attacks the flag square when it is in reach, backs off when it can only sense it, and
		// otherwise advances.
		if (canAttackSquare(enemyFlag))
			try {
				attackGround(enemyFlag);
			} catch (GameActionException e) {
				dmsg(e);
			}
		else if (canSenseSquare(enemyFlag))
			moveBackward();
		else
			myMoveForward();
	}
	
	/* kill the carrier so that the bots can pick up flag */
	boolean killCarrier() {
		while (true) {
			sleep();
			// Each pass returns false once the enemy flag is no longer sensed, and true once no
			// ground robot, or a teammate, stands on it.
			MapLocation loc = senseEnemyFlag();
			if (loc == null)
				return false;
			Robot r = null;
			try {
				// If the query throws, r stays null and the carrier counts as gone.
				r = getGroundRobotAtLocation(loc);
			} catch(GameActionException gae) {}

			// if carrier is not assigned to enemy anymore or successfully killed, return.
			if (r == null || r.getTeam() == getTeam()) {
				return true;
			}
			if (canAttackSquare(loc)) {
				try {
					attackGround(loc);
				} catch (GameActionException e) {
					dmsg(e);
				}
			}
			else
				moveBackward();
		}
	}
	
	/* pick up the flag next to it */
	boolean captureFlag() {
		while (true) {
			// Re-senses the flag on every pass, so dest follows the flag if it moves.
			dest = senseEnemyFlag();
			if (dest == null)
				return false;
			if (tryPickupFlag())
				return true;
		}
	}
	
	boolean tryPickupFlag() {
		orientTo(dest);
		sleep();
		// Picks up only when the square directly ahead is dest; otherwise it approaches and
		// reports false.
		if (getLocation().add(getDirection()).equals(dest))
			try {
				pickupFlag();
				dmsg("picked up a flag");
				return true;
			} catch (GameActionException e) {
				return false;
			}
		else
			approach(dest);
		return false;
	}
	
	void getEnemyFlag() {
		orientTo(enemyFlag);
		if (canSenseSquare(enemyFlag))
			if (killCarrier() && captureFlag()) {
				broadcastEnemyFlag(true);
				stage = RETURN;
			}
			else
				myMoveForward();
		else
			myMoveForward();
	}
	
	
	Message latestMsg = null;
	@Override
	boolean processMsg() {
		// Test whether it's my message.
		if (msg.ints != null && (msg.ints[0] & TANK) != 0 && (msg.ints[0] & ID) > nTeamFlagBroadcast
				&& msg.locations != null) {
			enemyFlag = msg.locations[0];
			nTeamFlagBroadcast = msg.ints[0] & ID;
			if (msg.strings != null && msg.strings[0].equals("safe"))
				stage = PROTECT;
			latestMsg = msg;
			return true;
		}
		latestMsg = null;
		return false;
	}
}
