/*
 * Falcon that shuttles between its own flag and the last enemy-flag location it was sent, relaying
 * the latest accepted report on each loop. Its constructor blocks, draining messages, until some
 * report sets enemyFlag.
 */
package testplayers.flagplayer;

import dalririo.common.GameActionException;
import dalririo.common.RobotType;
import dalririo.player.Message;

public class FalconPlayer extends FlagPlayer{

	static final char RELAY_MSG_FROM = 0;
	static final char RELAY_MSG_TO = 1;
	int spawn = 30;
	public FalconPlayer(){
		while(enemyFlag == null){
			handleMsg();
		}
	}
	Message latestMsg = null;
	boolean processMsg(){

		// Takes only reports tagged for falcons whose id is above the highest seen so far, so
		// stale and repeated reports are dropped.
		if(msg.ints != null && (msg.ints[0]&FALCON) != 0 && (msg.ints[0]&ID) > nTeamFlagBroadcast && msg.locations != null){
			enemyFlag = msg.locations[0];
			latestMsg = msg;
			nTeamFlagBroadcast = (msg.ints[0] & ID);
			return true;
		}else{
			return false;
		}
	}
	void trySpawn(){
		while(getEnergonLevel() <= RobotType.FALCON.spawnCost()){
			yield();
		}
		faceSpace();
		try {
			spawn(RobotType.FALCON);
		} catch (GameActionException e) {
			dmsg(e);
			spawn = 50;
		}
	}
	public void run(){
		while(true){
			handleMsg();
			broadcastMessage(latestMsg);
			// The post-decrement means that, starting at 30, a spawn is first tried on the 31st
			// loop; a failed spawn resets the count to 50.
			if(spawn-- == 0)
				trySpawn();
			// stage 0: fly to own flag, stage 1: fly to enemy flag
			switch(stage){
			case 0:
				approach(senseTeamFlag());
				if(getLocation().equals(senseTeamFlag())){
					stage = 1;
				}
				break;
			case 1:
				if(enemyFlag == null){
					stage = 0;
				}else{
					approach(enemyFlag);
					if(getLocation().equals(enemyFlag)){
						stage = 0;
					}
				}
			}
		}
	}
}
