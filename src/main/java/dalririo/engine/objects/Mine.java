package dalririo.engine.objects;

import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.Team;
import dalririo.engine.GameWorld;

/**
 * Mine
 */
public class Mine extends GameObject {
	
	/** The amount of energon the mine will release upon exploding. */
	private double power;
	
	/** How many rounds until this mine explodes.  -1 if not triggered. */
	private int roundsTillExplosion = -1;
	
	/**
	 * Set once by trigger() and never cleared.
	 */
	private boolean triggered;
	
	/** reference to the game world */
	private GameWorld world;

	/**
	 * Create a new Mine.
	 * @param gameWorld the GameWorld object a mine will be added to
	 * @param loc the location to place the mine
	 * @param power the amount of energon a mine will release when it explodes
	 */
	public Mine(GameWorld gameWorld, MapLocation loc, double power) {
		super(loc, Team.NEUTRAL);
		this.world = gameWorld;
		this.power = power;
		triggered = false;
	}
	
	public double getPower() {
		return power;
	}
	
	public void increasePower(double amt) {
		power += amt;
	}
	
	public boolean isAirborne() {
		return false;
	}
	
	public boolean isTriggered() {
		return triggered;
	}
	
	public int getRoundsTillExplosion() {
		return roundsTillExplosion;
	}

	public ObjectType getType() {
		return ObjectType.MINE;
	}
	
	public String toString() {
		return "Mine"+getID();
	}
	
	public void trigger() {
		// A second trigger does not restart the countdown.
		if (!triggered) {
			roundsTillExplosion = 5;
			triggered = true;
		}
	}
	
	public void process() {
		super.process();
		
		if (triggered) {
			// The count runs 5, 4, 3, 2, 1, 0, so the mine explodes on the fifth process call
			// after triggering. Later calls drive the count negative, so explodeMine runs only
			// once.
			roundsTillExplosion--;
			if (roundsTillExplosion == 0) {
				world.explodeMine(this);
			}
		}
	}
}
