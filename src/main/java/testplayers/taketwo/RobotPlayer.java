package testplayers.taketwo;

import dalririo.common.RobotType;
import dalririo.player.AbstractRobotPlayer;

/**
 * Hands control to a player chosen by the robot type.
 */
public class RobotPlayer extends AbstractRobotPlayer
{
  DemoPlayer player;

  public RobotPlayer()
  {
    // Choice is made once at construction; only sentries and falcons are mapped to a player.
    if(getType() == RobotType.SENTRY)
    {
        player = new SentryPlayer();
    }
    else if (getType() == RobotType.FALCON)
    {
        player = new FalconPlayer();
    }
  }
  
  public void run()
  {
      player.run();
  }
  
}
