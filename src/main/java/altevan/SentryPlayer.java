/*
 * Drives a ground sentry. It first drains its queued messages, taking the location from any
 * message whose first int equals VALID_MESSAGE as the enemy flag target. It then loops forever,
 * choosing one action per pass in priority order: attack an enemy directly ahead, turn toward an
 * adjacent enemy, fetch the home flag, pick up a sensed enemy flag, then spawn, carry a flag home,
 * chase the enemy flag or back off. State kept across passes is grabTeamFlag and the inherited
 * enemyFlag. Any exception ends the pass with a yield, and the outer loop starts a new pass.
 */
package altevan;

import dalririo.common.Direction;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.player.Message;
import dalririo.player.Robot;
import testplayers.taketwo.DemoPlayer;

public class SentryPlayer extends DemoPlayer {

    /**
     * Updated only while the home square can be sensed, so a sentry that moves out of range keeps
     * its last decision about fetching the flag.
     */
    boolean grabTeamFlag = false;

    @Override
    public void run() {
        /**
         * listen for the enemy flag location
         */
        Message m = null;
        while ((m = this.getNextMessage()) != null) if (m.ints != null && m.ints.length > 0 && m.ints[0] == VALID_MESSAGE) enemyFlag = m.locations[0];

        /**
         * begin normal.
         */
        while (true) try {
            // Labelled so that the enemy scan below can abandon the rest of the pass right after
            // turning.
            round:
            while (true) {
                // Set for any away-team ground robot sensed, even one that is not adjacent. It
                // blocks spawning and flag deposits later in the pass.
                boolean senseEnemy = false;
                // When facing a diagonal, no robot is looked up, so only orthogonal targets can be
                // attacked.
                Robot r = getDirection().isDiagonal() ? null : this.getRobotAtLocation(this.getLocation().add(this.getDirection()), GROUND);
                if (r != null && r.getTeam() != this.getTeam()) {
                    this.attack();
                } else {
                    //  Turn to face an adjacent away-team robot.
                    Robot[] senses = this.senseNearbyRobots(GROUND);
                    // Scans from the end of the array. The first enemy found orthogonally adjacent
                    // wins the turn, while diagonal or distant enemies only set senseEnemy.
                    for (int i = senses.length - 1; i > -1; i--) if (senses[i].getTeam() != this.getTeam()) {
                        senseEnemy = true;
                        Direction d = this.getLocation().directionToAdjacent(senses[i].getLocation());
                        if (d != Direction.NONE && !d.isDiagonal()) {
                            this.setDirection(d);
                            continue round;
                        }
                    }

                    //  Grab the home flag if it's not taken.
                    MapLocation home = this.senseTeamFlag();
                    if (this.canSenseSquare(home)) this.grabTeamFlag = this.getRobotAtLocation(home, GROUND) == null;
                    if (this.grabTeamFlag) {
                        Direction d = this.getLocation().directionToAdjacent(home);
                        if (d != Direction.NONE) {
                            if (this.turnTo(d)) continue; //  if not orientated, continue.
                            this.pickupFlag();
                            continue;
                        } else this.chase(home);
                    }

                    //  Grab the enemy flag.
                    if (this.senseEnemyFlag() != null) {
                        // A sensed flag overrides the location taken from the startup messages.
                        this.enemyFlag = this.senseEnemyFlag();
                        Direction d = this.getLocation().directionToAdjacent(this.enemyFlag);
                        if (d != Direction.NONE) {
                            if (this.turnTo(d)) continue; //  if not orientated, continue.
                            this.pickupFlag();
                            continue;
                        }
                    }

                    //  If we're holding our own team's flag, spawn reinforcements or wait.
                    if (this.getFlagTeam() == this.getTeam())
                        if (this.getEnergonLevel() > 64.0 && this.canMove(this.getDirection()) && this.getUnitCount(RobotType.SENTRY) < 8) this.spawn(); else this.yield();
                    else if (this.getFlagTeam() != null) {
                        //  Deposit the flag near home only when no enemies are visible.
                        if (!senseEnemy && this.getLocation().distanceSquaredTo(home) < 9) {
                            if (this.turnTo(this.directionTo(home))) continue; //  if not orientated, continue.
                            this.depositFlag();
                        }
                        // Also runs on the pass that deposits the flag, not only while the sentry
                        // is still farther than squared distance 9 from home.
                        this.chase(home);
                        continue;
                    } else if (!senseEnemy && this.getEnergonLevel() > 25.0 && this.canMove(this.getDirection()) && this.getUnitCount(RobotType.SENTRY) < 17) this.spawn(); else if (this.getEnergonLevel() > 30.0) this.chase(this.enemyFlag); else if (this.damagedCheck()) this.setDirection(this.getDirection().opposite());
                    else this.yield();
                }
            }
        } catch (Exception e) {
            // After the yield, the outer loop re-enters the try and starts a fresh pass.
            this.yield();
        }
    }

}
