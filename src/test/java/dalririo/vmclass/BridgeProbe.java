/*
 * A robot player that runs inside the VM for BridgeTest on duel.map and prints what the bridge
 * hands it, one line per check, for BridgeTest to match. It yields while isActive() returns true,
 * then reports its location, flag and team and makes two calls that fail. Team A senses the other
 * robot and broadcasts a message, and team B yields once and reads that message. Afterwards it
 * yields forever, so run never returns.
 */
package dalririo.vmclass;

import dalririo.common.Direction;
import dalririo.common.GameActionException;
import dalririo.common.MapLocation;
import dalririo.common.Team;
import dalririo.player.AbstractRobotPlayer;
import dalririo.player.Clock;
import dalririo.player.Message;
import dalririo.player.Robot;

/** Runs inside RoboVM in BridgeTest on duel.map; prints what the bridge hands it. */
public class BridgeProbe extends AbstractRobotPlayer {
    public void run() {
        while (isActive())
            yield();
        System.out.println("at " + getLocation() + " flag " + senseTeamFlag() + " team " + getTeam());
        try {
            // BridgeTest expects this call to throw a GameActionException with error code 30 for
            // team A's robot.
            setDirection(Direction.NONE);
        } catch (GameActionException e) {
            System.out.println("caught " + e.getErrorCode());
        }
        try {
            // BridgeTest expects a null argument to arrive as a NullPointerException inside the
            // VM, at least for team B's robot.
            spawn(null);
        } catch (NullPointerException e) {
            System.out.println("null spawn");
        } catch (GameActionException e) {
            System.out.println("wrong " + e.getErrorCode());
        }
        if (getTeam() == Team.A) {
            Robot[] near = senseNearbyGroundRobots();
            try {
                // near[0] is assumed to exist; getLocation can throw a GameActionException, which
                // is printed as "wrong".
                System.out.println("senses " + near.length + " at " + near[0].getLocation());
            } catch (GameActionException e) {
                System.out.println("wrong " + e.getErrorCode());
            }
            Message m = new Message();
            m.ints = new int[] {42};
            m.locations = new MapLocation[] {getLocation()};
            // Reading the round number before and after the broadcast shows how many rounds it
            // used; BridgeTest expects 1.
            int before = Clock.getRoundNum();
            broadcastMessage(m);
            System.out.println("rounds used " + (Clock.getRoundNum() - before));
        } else {
            // Team B yields once before taking its next message, and BridgeTest expects that
            // message to be there.
            yield();
            Message m = getNextMessage();
            System.out.println("got " + m.ints[0] + " " + m.locations[0]);
        }
        while (true)
            yield();
    }
}
