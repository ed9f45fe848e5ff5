package dalririo.engine.objects;

import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.Team;

/**
 * GameObject
 */
public abstract class GameObject {
	
	/**
	 * IDs are shared by every subclass and count from 1, so objects of different games can carry
	 * the same id.
	 */
	private static int nextID = 1; 
	private int id;
	private MapLocation loc;
	
	private Team team;

	/**
	 * Creates a game object at the given location.
	 * @param initLoc the initial location of the object
	 */
	public GameObject(MapLocation initLoc, Team team) {
		this.id = nextID++;
		this.loc = initLoc;
		this.team = team;
	}
	
	// Resets the ID counter and rebuilds the sensor maps.
	public static void reset() {
		nextID = 1;
		// The sensor maps are built from 32 dummy robots, which take IDs 1 to 32, so objects made
		// after a reset start at 33.
		Robot.setupSensorMaps();
	}
	
	/**
	 * Changes an object's current location.
	 * @param newLoc new location of the object
	 */
	public final void setLocation(MapLocation newLoc) {
		this.loc = newLoc;
	}
	
	public Team getTeam() {
		return team;
	}

	/**
	 * Gets the object's current location.
	 * @return location
	 */
	public MapLocation getLocation() {
		return loc;
	}
	
	/**
	 * Getter for id.
	 * 
	 * @return the unique integer id of this object
	 */
	public int getID() {
		return this.id;
	}
	
	/**
	 * Called once every round.
	 */
	public void process() {
	}
	
	public abstract boolean isAirborne();
	public abstract ObjectType getType();
	
	public boolean equals(Object obj) {
		// Equality and hash depend on id alone.
		return obj instanceof GameObject && ((GameObject)obj).id == id;
	}
	public int hashCode() {
		return id;
	}
}
