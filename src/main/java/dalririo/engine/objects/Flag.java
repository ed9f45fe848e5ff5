/*
 * A team's flag, whose location follows the robot carrying it and reverts to its own stored
 * location once dropped. One flag per team is held in static fields; reset replaces both, so flags
 * fetched before a reset no longer match getTeamFlag.
 */
package dalririo.engine.objects;

import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.Team;

/**
 * Flag
 */
public class Flag extends GameObject {
	
	private Robot carrier;
	private boolean goneForever = false;
	public static Flag A = new Flag(Team.A);
	public static Flag B = new Flag(Team.B);

	public Flag(Team team) {
		super(null, team);
		this.goneForever = false;
	}
	
	public static void reset() {
		A = new Flag(Team.A);
		B = new Flag(Team.B);
	}
	
	public static final Flag getTeamFlag(Team team) {
		if (team == Team.A)
			return A;
		else if (team == Team.B)
			return B;
		return null;
	}
	
	/**
	 * Flag A is checked first, so if both flags share the location, A is returned.
	 */
	public static final Flag getFlagAtLocation(MapLocation loc) {
		if (A.getLocation().equals(loc))
			return A;
		if (B.getLocation().equals(loc))
			return B;
		return null;
	}
	
	public MapLocation getLocation() {
		if (carrier == null)
			return super.getLocation();

		return carrier.getLocation();
	}
	
	public boolean isAirborne() {
			return false;
	}

	public ObjectType getType() {
		return ObjectType.FLAG;
	}
	
	public void setCarrier(Robot rc) {
		carrier = rc;
	}
	
	public void removeForever() {
		goneForever = true;
	}
	
	public boolean isGoneForever() {
		return goneForever;
	}
	
	/**
	 * Clearing the carrier makes getLocation fall back to the location stored just above.
	 */
	public void drop(MapLocation loc) {
		setLocation(loc);
		carrier = null;
	}

	public String toString() {
		return "[Flag"+getID()+" "+getTeam()+" location:"+getLocation()+"]";
	}
}
