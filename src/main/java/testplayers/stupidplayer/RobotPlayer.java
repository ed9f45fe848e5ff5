/*
 * Wandering robot that prints once whether debug_check ran. It then loops forever, moving forward
 * and turning left a random number of times, and ignores every failed action or other exception.
 */
package testplayers.stupidplayer;

import dalririo.common.GameActionException;
import dalririo.player.AbstractRobotPlayer;

public class RobotPlayer extends AbstractRobotPlayer 
{
  boolean debugIsOn = false;

  public void debug_check()
  {
    debugIsOn = true;
  }

  public void run() 
  {
    debug_check();
    System.out.println("Are debug methods executed? " + debugIsOn);
    
    for (;;) 
    {
      try 
      {
        // Truncating Math.random()*10 gives 0 to 9; when it is 0, the loop is skipped.
        int r = (int)(Math.random()*10);
        for (int i=0; i<r; i++) {
          try {
            moveForward();
          } catch(GameActionException g) {
          }
        }
        r = (int)(Math.random()*10);
        for (int i=0; i<r; i++) {
          try {
            setDirection(getDirection().rotateLeft());
          } catch(GameActionException g) {
          }
        }
      } 
      catch (Exception e) 
      {
      }
    }
  }
}
