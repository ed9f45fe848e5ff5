/*
 * Falcon behavior. It first scans pending messages for a VALID_MESSAGE and turns toward the enemy
 * flag it carries. Each loop pass then takes one action in priority order: attack an air enemy
 * straight ahead, face an adjacent orthogonal enemy, spawn when no enemy is near, step toward a
 * sensed enemy or wander, or wait when energon is low. Any exception is printed and costs a yield.
 */
package testplayers.taketwo;

import dalririo.common.Direction;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.player.Message;
import dalririo.player.Robot;

public class FalconPlayer extends DemoPlayer
{
    public void run() 
    {

        // Any exception ends the message scan, leaving enemyFlag as set so far.
        try //read the enemy flag location from pending messages
        {
            Message m;
            while((m = getNextMessage()) != null)
            {
                if(m.ints != null && m.ints.length > 0 && m.ints[0] == VALID_MESSAGE)
                {
                    enemyFlag = m.locations[0];
                    setDirection(directionTo(enemyFlag));
                }
            } 
        } catch(Exception e) {}

        l1: for(;;) 
        {
            try
            {
            
                // When facing diagonally, r is null and no attack is tried this pass.
                Robot r = (getDirection().isDiagonal()) ? null 
                : getRobotAtLocation(getLocation().add(getDirection()), AIR); 
                //since we won't be attacking diagonally we may as well not check
                if(r != null && r.getTeam() != getTeam()) 
                {
                    attack();
                    continue;
                }

                MapLocation senseEnemy = null;
                Robot[] senses = senseNearbyRobots(AIR); //First look for nearby enemy robots
                // Scans from the end, so senseEnemy finishes as the lowest-index enemy unless an
                // adjacent one triggers a turn first.
                for(int i = senses.length-1; i > -1; i--)
                {
                    if(senses[i].getTeam() != getTeam()) 
                    {
                        senseEnemy = senses[i].getLocation();
                        Direction d = getLocation().directionToAdjacent(senseEnemy);
                        // After the turn the loop restarts, so the next pass finds the enemy ahead
                        // and attacks.
                        if(d != Direction.NONE && !(d.isDiagonal())) //turn towards an enemy if adjacent to it
                        {    
                            setDirection(d);
                            continue l1;
                        }
                    }
                }

                // Spawning needs no sensed enemy, energon above 30, a free square ahead and fewer
                // than 17 falcons.
                if(senseEnemy == null && getEnergonLevel() > 30 && canMove(getDirection()) && getUnitCount(RobotType.FALCON) < 17)
                {
                    spawn();
                    continue;
                }

                if(getEnergonLevel() > 10)
                {
                    if(senseEnemy != null) //this will work since the previous loop already determined direction
                    {
                        // Moves only when already facing the enemy; otherwise this pass is spent
                        // turning.
                        if(!turnTo(directionTo(senseEnemy))) 
                        {
                            moveForward();
                        }  
                    }
                    else
                    {
                        if(canMove(getDirection()))
                        {
                            moveForward();
                        }
                        else //rotate one or two steps left or right at random
                        {
                            Direction d = getDirection();
                            // The cases fall through: 0 rotates left twice, 1 left once, 2 right
                            // twice and 3 right once.
                            switch((int)(4*Math.random()))
                            {
                                case 0: d = d.rotateLeft();
                                case 1: d = d.rotateLeft();
                                    break;
                                case 2: d = d.rotateRight();
                                case 3: d = d.rotateRight();
                                    break;
                            }
                            setDirection(d);   
                        }
                    }
                }
                else
                {
                    // With energon at 10 or less, the falcon only waits.
                    yield(); 
                }
            } 
            catch(Exception e)
            {
                e.printStackTrace();
                yield();
            }
       }
    }
}
