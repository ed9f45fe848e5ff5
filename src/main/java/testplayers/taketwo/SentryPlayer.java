/*
 * Ground sentry behavior. It reads the enemy flag from pending VALID_MESSAGE broadcasts, then
 * repeats a priority list. It attacks a ground enemy ahead, faces an adjacent orthogonal enemy,
 * and fetches its own flag when the home square is empty. It picks up an adjacent enemy flag and
 * branches on getFlagTeam to spawn, wait or carry home. Otherwise it spawns, chases the enemy flag
 * or backs off when damaged. Most branches end with continue, so each pass takes at most one main
 * action.
 */
package testplayers.taketwo;

import dalririo.common.Direction;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.player.Message;
import dalririo.player.Robot;

public class SentryPlayer extends DemoPlayer
{ 

    /**
     * Updated only while the home square is sensed, so the last value holds when it is out of
     * view.
     */
    boolean grabTeamFlag;

    public SentryPlayer() 
    {
        grabTeamFlag = false;
    }

    public void run()
    {
        Message m;
        while((m = getNextMessage()) != null)
        {
            if(m.ints != null && m.ints.length > 0 && m.ints[0] == VALID_MESSAGE)
            {
                enemyFlag = m.locations[0];
            }
        }
        l1: for(;;)
        {
            try
            {
                // Facing diagonally skips the lookup, so no attack is tried.
                Robot r = (getDirection().isDiagonal()) ? null 
                : getRobotAtLocation(getLocation().add(getDirection()), GROUND);
                if(r != null && r.getTeam() != getTeam()) 
                {
                    attack();
                    continue;
                }
                boolean senseEnemy = false;
                Robot[] senses = senseNearbyRobots(GROUND);
                // Any enemy marks senseEnemy, which later blocks spawning and depositing; an
                // adjacent orthogonal enemy also triggers a turn and a fresh pass.
                for(int i = senses.length-1; i > -1; i--)
                {
                    if(senses[i].getTeam() != getTeam()) 
                    {
                        senseEnemy = true;
                        Direction d = getLocation().directionToAdjacent(senses[i].getLocation());
                        if(d != Direction.NONE && !(d.isDiagonal()))
                        {
                            setDirection(d);
                            continue l1;
                        }
                    }
                }
               
                MapLocation home = senseTeamFlag();
                if(canSenseSquare(home))
                {
                    // True when no ground robot stands on the home flag square.
                    grabTeamFlag = (getRobotAtLocation(home, GROUND)) == null;
                }
                
                if(grabTeamFlag) 
                {
                    // directionToAdjacent accepts diagonals here. One pass turns, and a later pass
                    // picks up.
                    Direction d = getLocation().directionToAdjacent(home);
                    if(d != Direction.NONE)
                    {
                        if(turnTo(d)) continue;
                        pickupFlag();
                        continue;
                    }
                    // With no continue after chase, the same pass also runs the enemy-flag checks
                    // below.
                    chase(home);
                }
                
                if(senseEnemyFlag() != null)
                {
                    enemyFlag = senseEnemyFlag();
                    Direction d = getLocation().directionToAdjacent(enemyFlag);
                    if(d != Direction.NONE)
                    {
                        if(turnTo(d)) continue;
                        pickupFlag();
                        continue;
                    }
                }
                if(getFlagTeam() == getTeam())
                {
                    // With getFlagTeam equal to its own team, the sentry spawns (energon above 64,
                    // under 8 sentries) or waits.
                    if(getEnergonLevel() > 64 && canMove(getDirection()) && getUnitCount(RobotType.SENTRY) < 8)
                    {
                        spawn();
                        continue;
                    }
                    yield();                       
                    continue;
                }
                if(getFlagTeam() != null) //flag gone!
                {
                    // A squared distance under 9 covers offsets of up to 2 on each axis (for
                    // example 2 and 2 gives 8). The sentry then still chases home.
                    if(!senseEnemy && getLocation().distanceSquaredTo(home) < 9)
                    {
                        if(turnTo(directionTo(home))) continue;
                        depositFlag();
                    }
                    chase(home); //head home
                    continue;
                }
                // Spawns below 17 sentries with energon above 25 when no enemy was sensed.
                if(!senseEnemy && getEnergonLevel() > 25 && canMove(getDirection()) && getUnitCount(RobotType.SENTRY) < 17)
                {
                    spawn();
                    continue;
                }
                if(getEnergonLevel() > 30)
                {
                    // While the enemy flag is unknown, the sentry goes on ahead looking for it.
                    chase(enemyFlag != null ? enemyFlag : getLocation().add(getDirection()));
                    continue;
                }
                // Low energon: the sentry reverses only if it lost energon since the last check,
                // and otherwise waits.
                if(damagedCheck())
                {
                    setDirection(getDirection().opposite());
                    continue;
                }
                yield();
            } 
            catch(Exception e)
            {
                yield();
            }
        }
    }
}
