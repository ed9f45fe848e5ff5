/*
 * Loops forever, laying a mine of size 1 and then turning right one step, after first waiting for
 * energon of at least 1 and for the robot to be idle; failed actions are printed and the loop goes
 * on.
 */
package testplayers.defense;

import dalririo.common.GameActionException;
import dalririo.player.AbstractRobotPlayer;

public class SentryPlayer extends AbstractRobotPlayer {
	public SentryPlayer(){
	}
	public void run(){
		while(true){
			try {
				while(getEnergonLevel() < 1){
					yield();
				}
				while(isActive()){ yield(); }
				layMine(1);
				while(isActive()){ yield(); }
				setDirection(getDirection().rotateRight());
			} catch (GameActionException e) {
				System.out.println("GAE: " + e.getMessage());
			}
		}
	}
}
