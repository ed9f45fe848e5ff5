/*
 * Wraps a mine by id, reading its energon level from the game controller on each call rather than
 * caching it.
 */
package dalririo.player;

import dalririo.common.GameActionException;

/** A mine on the map. */
public class Mine extends GameObject{

	Mine(int id)  throws GameActionException{
		super(id);
	}
	
	public double getEnergonLevel() throws GameActionException {
		return getControl().getMineEnergonLevel(this.getID());
	}

}
