package altevan;

import java.util.Random;

import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.player.AbstractRobotPlayer;
import dalririo.player.Robot;

/**
 * Each round runs the instincts in priority order, and the first one that acts ends the round.
 */
public class RobotPlayer extends AbstractRobotPlayer {

	Random _random;
	
	public RobotPlayer() {
		_random = new Random();
	}
	
	public void run() {    	
		
		// The loop never exits: a GameActionException only aborts the current round, is logged,
		// and the next round starts.
		while (true) {
			
    		try {
    			oneRound();
    		}
			catch (GameActionException e) {
			
				System.out.println("GAC: "+e.getMessage());
			}
    		
		}
		
	}
	
	void oneRound() throws GameActionException {
		
		// Every round starts with a yield, so even a round in which nothing acts costs at least
		// one turn.
		yield();
		
		// always pickup enemy and team flags if we can
		if (pickupFlagsInstinct()) return;
		
		// always kill the other team if we can
		if (attackInstinct()) return;
		
		// spawn more initially
		if (spawnInstinct()) return;
		
		if (travelInstinct()) return;
	}
	
	boolean pickupFlagsInstinct() throws GameActionException {

		// Airborne robots never pick up flags.
		if (getRobot().getRType().isAirborne()) return false;
		
		MapLocation myLoc = getLocation();
		myLoc.add(getDirection());

		MapLocation teamFlagLoc = senseTeamFlag();
		MapLocation enemyFlagLoc = senseEnemyFlag();
		
		// The team flag is tried before the enemy flag.
		if (tryPickup(teamFlagLoc)) return true;
		if (enemyFlagLoc != null) {
			if (tryPickup(enemyFlagLoc)) return true;
		}
		
		return false;
	}
	
	/**
	 * Squared distance 1 means one orthogonal step. Diagonal neighbours are at distance 2, so they
	 * never qualify.
	 */
	boolean tryPickup(MapLocation flagLoc) throws GameActionException {

		MapLocation myLoc = getLocation();
		
		// can't pickup far away flag
		if (myLoc.distanceSquaredTo(flagLoc) == 1) {
			while (isActive()) yield();
			
			// The robot faces the flag first, because pickupFlag() takes no location.
			setDirection(approximateDirectionTo(flagLoc));

			// don't try if someone is standing there
			if (getGroundRobotAtLocation(flagLoc) == null) {
				while (isActive()) yield();
				pickupFlag();
				return true;
			}
		}

		return false;
	}

	boolean attackInstinct() throws GameActionException {
		
		Robot[] robots; 
		if (getRobot().getRType().isAirborne()) {
			robots = senseNearbyAirRobots();
		}
		else {
			robots = senseNearbyGroundRobots();
		}

		for (int i=0; i<robots.length; ++i) {
			
			Robot r = robots[i];
			// The same distance-1 rule applies here, so only orthogonally adjacent enemies are
			// attacked.
			if (r.getTeam() != getTeam() && getLocation().distanceSquaredTo(r.getLocation()) == 1) {
				
				while (isActive()) yield();
				setDirection(approximateDirectionTo(r.getLocation()));
				
				while (isActive()) yield();
				// The robot attacks the square it now faces, in the layer matching its own type.
				if (getRobot().getRType().isAirborne()) {
					attackAir(getLocation().add(getDirection()));
				}
				else {
					attackGround(getLocation().add(getDirection()));
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * _spawnType is chosen lazily and reset after each spawn. _spawned records that at least one
	 * spawn has happened.
	 */
	RobotType _spawnType = null;
	boolean _spawned = false;
	
	boolean spawnInstinct() throws GameActionException {
				
		// if we stole the flag, chill out
		if (carryingFlag() && _spawned) return false;
		
		// limit initial rush
		int spawnLimit = 14;
		// Spawning stops once sentries and falcons together number 14 or more.
		if (spawnLimit <= getUnitCount(RobotType.SENTRY) + getUnitCount(RobotType.FALCON)) return false;
		
		if (_spawnType == null) {
			if (getRobot().getRType().isAirborne()) {
				_spawnType = RobotType.FALCON;
			}
			else {
				_spawnType = RobotType.SENTRY;
			}
		}
		
		double myEnergon = getEnergonLevel();
		// Keeps a margin of 4 above the cost. For example, a cost of 10 needs more than 14
		// energon.
		if (myEnergon <= _spawnType.spawnCost() + 4) return false;
			
		while (isActive()) yield();
		spinFree();
		while (isActive()) yield();
		
		// The per-type cap of 10 is checked only after waiting and turning, so a round can turn
		// and still not spawn.
		if (getUnitCount(_spawnType) < 10) {
			spawn(_spawnType);
			
			_spawned = true;
			_spawnType = null;
			return true;
		}
		
		return false;
	}
	
	boolean travelInstinct() throws GameActionException {

		MapLocation dst;
		if (!carryingFlag()) {
			dst = senseTeamFlag();
		}
		else {
			// When carrying its own team's flag, the robot heads for the enemy flag, and stays put
			// while that can't be sensed.
			if (getFlagTeam() == getTeam()) {
				dst = senseEnemyFlag();
				if (dst == null) return false;
			}
			else {
				// if ambiguous
				dst = senseTeamFlag();
			}
		}
		return travel(dst);
	}

	/**
	 * Detour state. _oldDist is -1 while heading straight; otherwise it holds the squared distance
	 * at which the detour began. Changing the destination resets both fields.
	 */
	int _oldDist = -1;
	boolean _needYield = false;
	MapLocation _lastDst = null;
	
	boolean travel(MapLocation dstLoc) throws GameActionException {
		
		if (_lastDst == null || !_lastDst.equals(dstLoc)) {
			// if destination changed, then forget old distance
			_oldDist = -1;
			_needYield = false;
		}
		_lastDst = dstLoc;
		
		Direction dir = approximateDirectionTo(dstLoc);
		
		// Since squared distances are never negative, this test can only pass during a detour.
		if (getLocation().distanceSquaredTo(dstLoc) < _oldDist) {
			// if we got closer than when we started going around, head straight again
			_oldDist = -1;
		}
		
		if (canMove(dir) && _oldDist == -1) {

			_needYield = true;
			
			while (isActive()) yield();
			setDirection(dir);

			while (isActive()) yield();
			moveForward();
		}
		else {

			if (_oldDist == -1) {
				// if we're about to try and go around an obstacle
				_oldDist = getLocation().distanceSquaredTo(dstLoc);
			}
			
			// if you just tried to move but had to turn with teammates nearby,
			// wait a random while to let them pass
			if (!carryingFlag() && _needYield && countNearby() > 0) {
				// The robot waits between 0 and 199 extra yields.
				int numYield = _random.nextInt(200);
				while (numYield-- > 0) {
					yield();
				}
				_needYield = false;
			}
			
			// The robot turns right until the square ahead is free, then steps forward, and the
			// three left turns below swing it back toward its course. For example, one right turn
			// followed by three left turns leaves it two steps left of where it started.
			while (!canMove(getDirection())) {
				while (isActive()) yield();
				setDirection(getDirection().rotateRight());
			}
			
			// If the robot is still active after turning, it returns false without moving.
			if (isActive()) return false;
			
			moveForward();

			// try to rotate back to set course
			for (int j=0; j<3; ++j) {
				while (isActive()) yield();
				setDirection(getDirection().rotateLeft());
			}
		}
		
		return true;
	}	
	
	void debug_msg(String str) {
		System.out.println(str);
	}	

	boolean carryingFlag() {
		MapLocation teamFlag = senseTeamFlag();
		// Carrying is inferred from standing on the sensed team-flag location. Airborne robots
		// never count as carrying.
		return teamFlag.equals(getLocation()) && !getRobot().getRType().isAirborne();
	}
	
	// Picks a direction at random.
	private Direction randomDirection() {
		Random _rand = _random;
	    // nextInt(8) returns 0 to 7, so the throw below is never reached.
	    int dirIndex = _rand.nextInt(8);
	    if (0 == dirIndex) return Direction.NORTH;
	    if (1 == dirIndex) return Direction.NORTH_EAST;
	    if (2 == dirIndex) return Direction.EAST;
	    if (3 == dirIndex) return Direction.SOUTH_EAST;
	    if (4 == dirIndex) return Direction.SOUTH;
	    if (5 == dirIndex) return Direction.SOUTH_WEST;
	    if (6 == dirIndex) return Direction.WEST;
	    if (7 == dirIndex) return Direction.NORTH_WEST;
	    throw new RuntimeException("error in randomDirection()");
	}

	protected int countNearby() {

		int count = 0;				
		Team myTeam = getTeam();

		Robot[] robots;						
		if (getRobot().getRType().isAirborne()) {
			robots = senseNearbyAirRobots();
		}
		else {
			robots = senseNearbyGroundRobots();
		}
		
		for (int i=0; i<robots.length; ++i) {
			Robot r = robots[i];
			if (r.getTeam() == myTeam) {
				++count;
			}
		}
		
		return count;
	}
	
    /**
     * This scratch array is shared and is overwritten on every call.
     */
    private Direction[] tryDir = new Direction[3];
	/**
	* @param loc the target location
	* @return a quick approximation of the best direction to approach a target
	*/
    Direction approximateDirectionTo(MapLocation loc) {
    	
    	MapLocation myLoc = getLocation();
    	
    	// compute dx and dy
    	int dx = loc.x() - myLoc.x();
    	int dy = loc.y() - myLoc.y();
    	
    	// pick the three candidate directions for the target's quadrant
    	if (dx >= 0 && dy >= 0) {
    		tryDir[0] = Direction.EAST;
    		tryDir[1] = Direction.SOUTH;
    		tryDir[2] = Direction.SOUTH_EAST;
    	}
    	if (dx < 0 && dy >= 0) {
    		tryDir[0] = Direction.WEST;
    		tryDir[1] = Direction.SOUTH;
    		tryDir[2] = Direction.SOUTH_WEST;
    	}
    	if (dx >= 0 && dy < 0) {
    		tryDir[0] = Direction.EAST;
    		tryDir[1] = Direction.NORTH;
    		tryDir[2] = Direction.NORTH_EAST;
    	}
    	if (dx < 0 && dy < 0) {
    		tryDir[0] = Direction.WEST;
    		tryDir[1] = Direction.NORTH;
    		tryDir[2] = Direction.NORTH_WEST;
    	}
    	
    	// The candidate leaving the smallest squared distance wins, and ties keep the earlier one.
    	// For dx=3, dy=1: EAST gives 5, SOUTH gives 9, SOUTH_EAST gives 4, so SOUTH_EAST is
    	// chosen.
    	Direction theDir = tryDir[0];
    	int dist = loc.distanceSquaredTo(myLoc.add(tryDir[0]));
    	int newDist = loc.distanceSquaredTo(myLoc.add(tryDir[1]));
    	if (newDist < dist) {
    		theDir = tryDir[1];
    		dist = newDist;
    	}
    	newDist = loc.distanceSquaredTo(myLoc.add(tryDir[2]));
    	if (newDist < dist) {
    		theDir = tryDir[2];
    	}
    	
    	return theDir;
    }

    void spinFree() throws GameActionException {
		while (!canMove(getDirection())) {
			setDirection(getDirection().rotateRight());
		}
    }
}
