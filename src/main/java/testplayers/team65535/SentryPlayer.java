/*
 * Sentry loop for this team. It first takes the enemy flag location from any team broadcast, then
 * on each pass does the first action that fits, in order of priority. In turn it attacks an enemy
 * in front, faces an adjacent enemy, goes for its own team's flag when nothing stands on it, and
 * picks up a sensed enemy flag. Otherwise, depending on which flag it carries, it spawns sentries,
 * takes the flag home, or goes hunting.
 */
package testplayers.team65535;

import dalririo.common.Direction;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.player.Message;
import dalririo.player.Robot;

public class SentryPlayer extends DemoPlayer {
	
	/**
	 * Updated only while the home flag square can be sensed, so the last reading is kept when that
	 * square is out of range.
	 */
	boolean grabTeamFlag = false;
	
	public void run() {
    	Message m;
    	// Drains the whole queue, and the last message carrying VALID_MESSAGE wins.
    	while ((m = getNextMessage()) != null) {
    		if (m.ints != null && m.ints.length > 0 && m.ints[0] == VALID_MESSAGE) {
    			enemyFlag = m.locations[0];
    		}
    	}
        while (true) {
            try {
            	Robot r = getGroundRobotAtLocation(getLocation().add(getDirection()));
            	if (r != null && r.getTeam() != getTeam()) {
            		attackGround();
            		continue;
            	}
            	boolean senseEnemy = false;
            	Robot[] senses = senseNearbyGroundRobots();
            	Direction d;
            	// Scans from the last sensed robot down to the first and stops at the first enemy
            	// standing next to it. Setting senses to null tells the check below to start the
            	// next pass.
            	for (int i = senses.length-1; i > -1; i--) {
            		if (senses[i].getTeam() != getTeam()) {
            			senseEnemy = true;
            			d = getLocation().directionToAdjacent(senses[i].getLocation());
            			if (d != Direction.NONE) {
            				setDirection(d);
            				senses = null;
            				break;
            			}
            		}
            	}
            	if (senses == null)
            		continue;
            	MapLocation home = senseTeamFlag();
            	if (canSenseSquare(home)) {
            		grabTeamFlag = getGroundRobotAtLocation(home) == null;
            	}
            	if (grabTeamFlag) {
            		d = getLocation().directionToAdjacent(home);
            		if (d != Direction.NONE) {
            			if (turnTo(d))
            				continue;
            			pickupFlag();
            			continue;
            		}
            		chase(senseTeamFlag());
            	}
            	if (senseEnemyFlag() != null) {
            		enemyFlag = senseEnemyFlag();
            		d = getLocation().directionToAdjacent(senseEnemyFlag());
            		if (d != Direction.NONE) {
            			if (turnTo(d))
            				continue;
            			pickupFlag();
            			continue;
            		}
            	}
            	
            	// While holding its own team's flag, it spawns sentries while energon is above 64
            	// and there are fewer than eight of them; otherwise it waits a round.
            	if (getFlagTeam() == getTeam()) {
            		if (getEnergonLevel() > 64
            				&& canMove(getDirection())
            				&& getUnitCount(RobotType.SENTRY) < 8) {
            			spawn(RobotType.SENTRY);
            			continue;
            		}
            		yield();
            		continue;
            	} else if (getFlagTeam() != null) {
            		if (!senseEnemy 
            				&& getLocation().distanceSquaredTo(home) < 9) {
            			if (turnTo(directionTo(home)))
            				continue;
            			depositFlag();
            		}
            		chase(senseTeamFlag());
            		continue;
            	}
            	// Without a flag the energon bar for spawning drops to 40, with the same cap of
            	// eight sentries.
            	if (getEnergonLevel() > 40
            			&& canMove(getDirection())
            			&& getUnitCount(RobotType.SENTRY) < 8) {
            		spawn(RobotType.SENTRY);
            		continue;
            	}
            	if (getEnergonLevel() > 10) {
            		// While the enemy flag is unknown, the sentry goes on ahead looking for it.
            		chase(enemyFlag != null ? enemyFlag : getLocation().add(getDirection()));
            		continue;
            	}
                yield();

            } catch (Exception e) {
            	yield();
            }
        }
    }
}
