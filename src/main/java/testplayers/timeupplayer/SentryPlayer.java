/*
 * Sentry that stays in place. On each pass it faces the sensed enemy flag, spawns a tank when
 * energon allows, broadcasts the flag location, and attacks enemies on the square ahead.
 */
package testplayers.timeupplayer;

import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.player.Robot;

public class SentryPlayer extends FlagPlayer {
	
	static final char STAYPUT = 0;
	
	boolean processMsg() {
		if (msg.ints == null)
			return false;
		
		// A tank's safe message, 0x30000000 | n, also has this bit. Any newer matching message
		// makes the sentry deposit its flag, retrying until that works, and then yield for good.
		if ((msg.ints[0] & SENTRY) != 0) {
			if ((msg.ints[0] & ID) > nTeamFlagBroadcast) {
				while (true) {
					faceSpace();
					try {
						depositFlag();
						break;
					} catch (GameActionException e) {
						dmsg(e);
					}
				}
				while (true) {yield();}
			} //already processed message
		}
		return false;
	}
	
	public boolean trySpawn(RobotType type) {
		// Blocks until energon exceeds the cost, then spawns into the first open direction.
		while (getEnergonLevel() <= type.spawnCost())
			yield();
		faceSpace();
		try {
			super.spawn(type);
			return true;
		} catch (GameActionException e) {
			// An occupied square and too little energon are not printed.
			if (e.getErrorCode() != GameActionException.SQUARE_OCCUPIED && e.getErrorCode() != GameActionException.NOT_ENOUGH_ENERGON)
				dmsg(e);
		} return false;
	}

	public void run() {
		if (getFlagTeam() == null) {}
		
		while (true) {
			enemyFlag = senseEnemyFlag();
			orientTo(enemyFlag);
			switch (stage) {
			case STAYPUT:
				
				handleMsg();
				trySpawn(RobotType.TANK);
				broadcastEnemyFlag();
				MapLocation loc = getLocation().add(getDirection());
				sleep();
				try {
					//attack adjacent enemies. the bookkeeping is to avoid attacking allies
					Robot r;
					while ((r = getGroundRobotAtLocation(loc)) != null &&
							r.getTeam() != getTeam()) {
						attackGround(loc);
						sleep();
					}
				} catch (GameActionException e) {
					dmsg(e);
				} break;
			}
		}
	}
	
}
