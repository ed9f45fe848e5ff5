/*
 * Picks behaviour by robot type: a sentry hands control to SentryPlayer, and any other unit turns
 * south-east, steps forward five times, then yields forever. Before each action it yields while
 * isActive() holds.
 */
package testplayers.defense;

import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.RobotType;
import dalririo.player.AbstractRobotPlayer;
import dalririo.player.Clock;

public class RobotPlayer extends AbstractRobotPlayer {
	AbstractRobotPlayer player;
	public RobotPlayer(){
		System.out.println(Clock.getRoundNum());
		if(getType() == RobotType.SENTRY){
			player = new SentryPlayer();
		}
	}

	public void run() {
		if(getType() == RobotType.SENTRY){
			player.run();
		}else{
			try{
				while(isActive()){ yield(); }
				setDirection(Direction.SOUTH_EAST);
				for(int i = 0; i < 5; i++){
					while(isActive()){ yield(); }
					moveForward();
				}
				while(true){
					yield();
				}
			}catch(GameActionException gae){
			}
		}
	}
	
}
