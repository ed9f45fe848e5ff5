package testplayers.megatron;

import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.player.AbstractRobotPlayer;

public class RobotPlayer extends AbstractRobotPlayer {


  public void run() {
    while (true) {
      try {
        oneRound();
      } catch (GameActionException e) {
        // An occupied square and too little energon are not printed; others are, and the loop
        // always continues.
        if (e.getErrorCode() != GameActionException.SQUARE_OCCUPIED &&
            e.getErrorCode() != GameActionException.NOT_ENOUGH_ENERGON) {
          System.out.println("GAC: " + e.getMessage());
        }
      }
    }
  }

  void oneRound() throws GameActionException {
    // Start the round by waiting for a non-active round.
    while (isActive()) yield();

    // Try to spawn a new robot
    tryToSpawn();

    // Wait until we are not active again.
    while (isActive()) yield();

    // Try to go where we think flag is
    moveTowardFlag();
  }

  void moveTowardFlag() throws GameActionException {
    // This is where we want to go.
    MapLocation flag = senseTeamFlag();
    MapLocation dest;
    if (carryingFlag()) {
      dest = senseEnemyFlag();
    } else {
      dest = flag;
    }
    Direction dir = approximateDirectionTo(dest);
    setDirection(dir);
    if (canMove(dir)) {
      while (isActive()) yield();
      moveForward();
    } else {
      // spin a random number of times until we are facing a free square
      while (!canMove(getDirection())) {
        spinRandom();
      }
      while (canMove(getDirection())) {
        while (isActive()) yield();
        moveForward();
      }
    }
  }

  boolean carryingFlag() {
    MapLocation flag = senseTeamFlag();
    // True only when the team flag reports our own square and this robot is on the ground.
    return (flag.equals(getLocation()) &&
            !getRobot().getRType().isAirborne());
  }

  void tryToSpawn() throws GameActionException {
    spinFree();
    // Choose a RobotType
    int r = (int)(Math.random() * 4);
    RobotType type;
    if (r < 1.0) {
      type = RobotType.SENTRY;   // 0
    } else if (r < 2.0) {
      type = RobotType.TANK  ;   // 1
    } else if (r < 3.0) {
      type = RobotType.FALCON;   // 2
    } else {
      type = RobotType.BOMBER;   // 3
    }
    // If we don't have enough energon, wait until this robot has more of it
    if (getEnergonLevel() <= type.spawnCost()) {
      double goal = Math.min(getRobot().getRType().fullEnergon(),
                             getEnergonLevel() + type.spawnCost() / 4.0);
      while (getEnergonLevel() < goal) {
        yield();
      }
    } else {
      // We can spawn!  But only do it if the new robot stays on the ground or in the air like us.
      if (type.isAirborne() == getRobot().getRType().isAirborne()) {
        while (isActive()) yield();
        spawn(type);
      }
    }
  }

  void spinFree() throws GameActionException {
      // spin until we are facing a free square
    while (!canMove(getDirection())) {
      while (isActive()) yield();
      setDirection(getDirection().rotateRight());
    }
  }

  void spinRandom() throws GameActionException {
    // spin a random number of times
    double d = Math.random() * 8;
    // Rotates ceil(d) times, 1 to 8 for d above 0; d of 2.3 gives 3 turns.
    for (double x=0.0; x<d; x++) {
      while (isActive()) yield();
      setDirection(getDirection().rotateRight());
    }
  }

  // Like dest.subtract(getLocation()), but simpler.
  // Just about one of the directions in the right direction
  private Direction[] tryDir = new Direction[3];
  Direction approximateDirectionTo(MapLocation loc) {
      MapLocation myLoc = getLocation();
      int dx = loc.x() - myLoc.x();
      int dy = loc.y() - myLoc.y();
      if (dx>=0 && dy>=0) {
          tryDir[0] = Direction.EAST;
          tryDir[1] = Direction.SOUTH;
          tryDir[2] = Direction.SOUTH_EAST;
      } else if (dx<0 && dy>=0) {
          tryDir[0] = Direction.WEST;
          tryDir[1] = Direction.SOUTH;
          tryDir[2] = Direction.SOUTH_WEST;
      }  else if (dx>=0 && dy<0) {
          tryDir[0] = Direction.EAST;
          tryDir[1] = Direction.NORTH;
          tryDir[2] = Direction.NORTH_EAST;
      }  else if (dx<0 && dy<0) {
          tryDir[0] = Direction.WEST;
          tryDir[1] = Direction.NORTH;
          tryDir[2] = Direction.NORTH_WEST;
      }
      
      // Now the fun part: Which of these directions gets me CLOSEST to where
      // I want to be?
      Direction theDir = tryDir[0];
      // Ties keep the earlier candidate, horizontal first. Example: target 3 east and 1 south
      // scores EAST 5, SOUTH 9, SOUTH_EAST 4, so SOUTH_EAST wins.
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



}
