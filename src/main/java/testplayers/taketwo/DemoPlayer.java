/*
 * Base class for the taketwo players. It wraps engine actions so that moving, attacking and
 * spawning each wait out the active period before returning. It caches the facing in dir, so that
 * turning to the current facing costs only a yield. It also supplies steering helpers
 * (directionTo, chase) and ground/air selectors keyed by the GROUND and AIR flags. spawn
 * broadcasts VALID_MESSAGE with enemyFlag, which the subclasses read at the start of run.
 */
package testplayers.taketwo;

import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.player.AbstractRobotPlayer;
import dalririo.player.Message;
import dalririo.player.Robot;

public abstract class DemoPlayer extends AbstractRobotPlayer
{

    /**
     * Points at the most recently constructed player.
     */
    public static DemoPlayer me;

    /**
     * Energon seen at the last damagedCheck; it starts at 0.
     */
    double lastHealth;
    protected MapLocation enemyFlag;

    public DemoPlayer() 
    {
        me = this;
        while(isActive()) yield();
    }

    /**
     * True only if energon fell since the last call, and the baseline is updated either way. For
     * example, a reading of 40 followed by 35 returns true.
     */
    public boolean damagedCheck()
    {
        double d = getEnergonLevel();
        if(d < lastHealth) 
        {
            lastHealth = d;
            return true;
        }   
        lastHealth = d;
        return false;
    }
    
    public void attack() throws GameActionException
    {
        // Hits the square directly ahead, using an air attack for falcons and a ground attack for
        // every other type.
        MapLocation m = getLocation().add(getDirection());
        if(this instanceof FalconPlayer)
        {
            attackAir(m);
        }
        else
        {
            attackGround(m);
        }
        while(isActive()) yield();
    }
    
    //useful wrapper
    public Robot getRobotAtLocation(MapLocation m, boolean space) throws GameActionException
    {
        // Here space is true for ground and false for air, matching GROUND and AIR.
        if(!space) 
        {
            return getAirRobotAtLocation(m);
        }
        return getGroundRobotAtLocation(m);
    }
    
    //useful wrapper
    public Robot[] senseNearbyRobots(boolean space)
    {
        if(!space)
        {
            return senseNearbyAirRobots();
        }
        return senseNearbyGroundRobots();
    }
    
    public void moveForward() throws GameActionException
    {
        super.moveForward();
        while(isActive()) yield();
    }
    
    /**
     * Facing cache, read at construction and updated only by setDirection below.
     */
    Direction dir = getDirection();

    public boolean turnTo(Direction d) throws GameActionException
    {
        if(d == dir)
        {
            // A false result means a turn was not needed; a true result means a turn used the
            // action.
            return false; //telling the caller it's okay to move
        }
        else 
        {
            setDirection(d);
            return true;
        }
    }

    public void setDirection(Direction d) throws GameActionException
    {
        // Asking for the facing already cached just yields a round instead of calling the engine.
        if(dir == d)
        {
            yield();
        }
        else
        {
            dir = d;
            super.setDirection(d);
        }
    }
    
    public void spawn() throws GameActionException
    {
        if(this instanceof FalconPlayer)
        {
            super.spawn(RobotType.FALCON);
        }
        else
        {
            super.spawn(RobotType.SENTRY);
        }
        // Rebases lastHealth after spawning, so the energon spent is not read as damage.
        damagedCheck();
        while(isActive()) yield();
        Message m = new Message();
        m.ints = new int[]{VALID_MESSAGE};
        m.locations = new MapLocation[] {enemyFlag};
        broadcastMessage(m);
    }
    
    //Gives you the Direction to a MapLocation using simple trig
    public Direction directionTo(MapLocation m)
    {
        MapLocation n = getLocation();
        int dx = m.x() - n.x();
        int dy = m.y() - n.y();
        // Angle in degrees over 45, rounded to the nearest compass point. Example: dx 2, dy 1 gives
        // 26.6/45, so 1, SOUTH_EAST; dx -1, dy 0 gives 4, WEST.
        double d = Math.atan2(dy,dx);
        d *= (180 / Math.PI);
        d /= 45;
        // The rounded value runs from -4 to 4, and both -4 and 4 (dx negative, dy near zero) land
        // on the WEST default.
        switch((int)Math.round(d))
        {
            case -3: return Direction.NORTH_WEST;
            case -2: return Direction.NORTH;
            case -1: return Direction.NORTH_EAST;
            case 0: return Direction.EAST;
            case 1: return Direction.SOUTH_EAST;
            case 2: return Direction.SOUTH;
            case 3: return Direction.SOUTH_WEST;
            default: return Direction.WEST;
        }
    }

    /**
     * Its parity picks which way to rotate when blocked. It is re-rolled only when chase steps
     * toward the target, so it stays fixed while following a wall.
     */
    int wallDir = 0;
    public void chase(MapLocation m) throws GameActionException
    {
        // Takes one action per call: turn or step toward m if that square is free, else step ahead
        // if possible, else rotate once.
        if(canMove(directionTo(m)))
        {
            if(turnTo(directionTo(m)))
            {
                return;
            }
            wallDir = (int)(2*Math.random());
            moveForward();
        }
        else if(canMove(getDirection()))
        {
            moveForward();
        }
        else 
        {
            if(wallDir % 2 == 0)
            {
                setDirection(getDirection().rotateRight());
            }
            else 
            {
                setDirection(getDirection().rotateLeft());
            }
        }
    }

    public abstract void run();
    
    /**
     * Marker in ints[0] that identifies spawn broadcasts carrying the enemy flag.
     */
    public static int VALID_MESSAGE = 2390091;
    
    public static final boolean GROUND = true;
    public static final boolean AIR = false;

}
