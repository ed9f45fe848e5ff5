/*
 * Builds the FlagPlayer that matches this robot's type (sentry, tank or falcon) and gives it
 * control through run.
 */
package testplayers.flagplayer;

import dalririo.common.RobotType;
import dalririo.player.AbstractRobotPlayer;

public class RobotPlayer extends AbstractRobotPlayer {
	FlagPlayer player;
	public RobotPlayer(){
		if(getType() == RobotType.SENTRY){
			player = new SentryPlayer();
		}else if(getType() == RobotType.TANK){
			player = new TankPlayer();
		}else if(getType() == RobotType.FALCON){
			player = new FalconPlayer();
		}
	}

	public void run() {
		player.run();
	}
	
}
