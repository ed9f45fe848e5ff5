/*
 * Entry class that builds the sentry, tank or falcon behaviour for this robot's type, all sharing
 * this package's base class, and hands run over to that object's loop.
 */
package testplayers.timeupplayer;

import dalririo.common.RobotType;
import dalririo.player.AbstractRobotPlayer;

public class RobotPlayer extends AbstractRobotPlayer {
	
	FlagPlayer player;
	
    public RobotPlayer() {
    	if (getType() == RobotType.SENTRY) {
    		player = new SentryPlayer();
    	} else if (getType() == RobotType.TANK) {
    		player = new TankPlayer();
    	} else if (getType() == RobotType.FALCON) {
    		player = new FalconPlayer();
    	}
    }

    public void run() {
    	player.run();
    }
}
