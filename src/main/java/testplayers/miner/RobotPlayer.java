/*
 * Robot player whose run method returns immediately without acting.
 */
package testplayers.miner;

import dalririo.player.AbstractRobotPlayer;

public class RobotPlayer extends AbstractRobotPlayer {
	public void run() {
	}
}
