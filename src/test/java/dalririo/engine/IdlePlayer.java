package dalririo.engine;

import dalririo.player.AbstractRobotPlayer;

/** A team that does nothing, so tests act for its robots through GameActionController. */
public class IdlePlayer extends AbstractRobotPlayer {
    /**
     * Never returns and only yields, so its robots take no actions.
     */
    public void run() {
        while (true)
            yield();
    }
}
