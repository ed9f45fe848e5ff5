/*
 * Splits on whether getFlagTeam() equals its own team. If so, it wanders, spawns sentries,
 * broadcasts the enemy flag and lays mines. If not, it runs a stage machine that finds the enemy
 * flag, takes it and carries it back toward its own flag.
 */
package testplayers.flagplayer;

import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;

public class SentryPlayer extends FlagPlayer{
	static final char GETFLAG = 0;
	static final char RETURN = 1;
	static final char GETINFO = 2;
	boolean processMsg(){
		// Retries depositing until it succeeds and then yields forever, so this call never
		// returns.
		if(getFlagTeam() == getTeam() && msg.strings != null && msg.strings[0].equals("safe")){
			while(true){
				faceSpace();
				try {
					depositFlag();
				} catch (GameActionException e) {
					dmsg(e);
					continue;
				}
				while(true){
					yield();
				}
			}
		}
		if(msg.ints != null && (msg.ints[0]&SENTRY) != 0 && (msg.ints[0]&ID) > nTeamFlagBroadcast && msg.locations != null){
			enemyFlag = msg.locations[0];
			nTeamFlagBroadcast = (msg.ints[0] & ID);
			return true;
		}else{
			return false;
		}
	}
	void mySpawn(RobotType type){
		// With a cost of 30 and energon at 16 the check passes (32 > 30), and then it waits for
		// energon above 30.
		if(getUnitCount(type) < 20 && 2*getEnergonLevel() > type.spawnCost()){
			while(getEnergonLevel() <= type.spawnCost()){
				yield();
			}
			if(faceSpace()){
				try {
					super.spawn(type);
				} catch (GameActionException e) {
				}
			}
		}
	}
	boolean faceRandom(){
		MapLocation loc = getLocation().randomNeighbor();
		setDirection(getLocation().directionToAdjacent(loc));
		return safe(loc);
	}
	void myLayMine(){
	    if(getEnergonLevel() > 10){
			try {
				// The cast binds before the division, so energon of 25.7 lays 25/2 = 12.
				layMine((int)getEnergonLevel()/2);
			} catch (GameActionException e) {
				dmsg(e);
			}
	    }
	}
	void runFlag(){
		while(true){
			handleMsg();
			mySpawn(RobotType.SENTRY);
			trySenseEnemyFlag();
			broadcastEnemyFlag(false);
			// When the random neighbour is unsafe, it lays a mine instead of moving.
			if(faceRandom()){
				myMoveForward();
			}else{
				myLayMine();
			}

		}
	}
	void runNoFlag(){
		while(true){
			boolean b = handleMsg();
			// Starts at GETFLAG (0), and RETURN follows a successful pickup.
			switch(stage){
			case GETFLAG:
				if(trySenseEnemyFlag() == null){
					dmsg("switch to GETINFO");
					stage = GETINFO;
				}else{
					if(b){
						broadcastMessage(msg);
					}
					getEnemyFlag();
				}
				break;
			case GETINFO:
				if(enemyFlag != null){
					stage = GETFLAG;
				}else{
					approach(senseTeamFlag());
				}
				break;
			case RETURN:
				broadcastEnemyFlag(true);
				MapLocation dest = senseTeamFlag();
				orientTo(dest);
				try {
					if(canAttackSquare(dest) && getGroundRobotAtLocation(dest) == null){
						sleep();
						pickupFlag();
					}else{
						myMoveForward();
					}
				} catch (GameActionException e) {
					dmsg(e);
				}
				break;
			}
		}
	}
	public void run() {
	    if(getFlagTeam() == getTeam()){
	    	runFlag();
	    }else{
	    	runNoFlag();
	    }
	}
	void getEnemyFlag(){
		orientTo(enemyFlag);
		if(canAttackSquare(enemyFlag)){
			sleep();
			try {
				// Clears the flag square of ground robots, then picks up only if the flag is still
				// sensed there.
				while(getGroundRobotAtLocation(enemyFlag) != null){
					attackGround(enemyFlag);
					sleep();
				}
			} catch (GameActionException e) {
				dmsg("sucks");
			}
			if(enemyFlag.equals(senseEnemyFlag())){
				try {
					pickupFlag();
					stage = RETURN;
				} catch (GameActionException e) {
					dmsg("sucks 2");
				}
			}
		}else{
			myMoveForward();
		}
	}
}
