/*
 * Falcon that relays the enemy flag location. Its constructor blocks until a message gives that
 * location. run then rebroadcasts the last new message, flies back and forth between its own flag
 * and the enemy flag, and tries spawning after a countdown.
 */
package testplayers.timeupplayer;

import dalririo.common.GameActionException;
import dalririo.common.RobotType;
import dalririo.player.Message;

public class FalconPlayer extends FlagPlayer {
	
	static final char RELAY_MSG_FROM = 0;
	static final char RELAY_MSG_TO = 1;
	int spawn = 30;

	public FalconPlayer() {
		while (enemyFlag == null) {handleMsg();}
	}
	
	Message latestMsg = null;
	/**
	 * Accepts a message only when it has the FALCON bit and a sequence number above the last one
	 * seen. Tank messages carry this bit too, since TANK is 0x30000000.
	 */
	boolean processMsg() {
		if (msg.ints == null)
			return false;
		
		if ((msg.ints[0] & FALCON) != 0) {
			if ((msg.ints[0] & ID) > nTeamFlagBroadcast) {
				if (msg.locations == null)
					return false; //erroneous message
				enemyFlag = msg.locations[0];
				latestMsg = msg;
				nTeamFlagBroadcast = (msg.ints[0] & ID);
				return true;
			} //already processed message
			return false;
		}
		return false;
	}
	
	void trySpawn() {
		while (getEnergonLevel() <= RobotType.FALCON.spawnCost())
			yield();
			faceSpace();
			try {
				spawn(RobotType.FALCON);
			} catch (GameActionException e) {
				dmsg(e);
				spawn = 50;
			}
	}

	public void run()  {
		while (true) {
			handleMsg();
			broadcastMessage(latestMsg);
			// Fires when the count reaches 0, on the 31st pass. A failed spawn resets it to 50;
			// otherwise it stays below zero and no further spawn is tried.
			if (spawn-- == 0) {
				trySpawn();
			}
			switch (stage) {
			case 0:
				approach(senseTeamFlag());
				if (getLocation().equals(senseTeamFlag())) {
					stage = 1;
				} break;
			case 1:
				if (enemyFlag == null) {
					stage = 0;
					break;
				}
				approach(enemyFlag);
				if (getLocation().equals(enemyFlag)) {
					stage = 0;
				} break;
			}
		}

	}
}
