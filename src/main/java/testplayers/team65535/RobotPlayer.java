/*
 * Entry class that builds the sentry or falcon behaviour for this robot's type and hands run over
 * to that object's loop.
 */
package testplayers.team65535;

import dalririo.common.RobotType;
import dalririo.player.AbstractRobotPlayer;

public class RobotPlayer extends AbstractRobotPlayer {
	
	DemoPlayer player;

    public RobotPlayer() {
    	if (getType() == RobotType.SENTRY) {
    		player = new SentryPlayer();
    	} else if (getType() == RobotType.FALCON) {
    		player = new FalconPlayer();
    	}
    }

    public void run() {
        player.run();
    }
}
