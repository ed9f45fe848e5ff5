/*
 * Wraps a flag object by its id; the base constructor reads its team and type from the game
 * controller.
 */
package dalririo.player;

import dalririo.common.GameActionException;

public class Flag extends GameObject
{
	/////////////////////////////////////////////////
	//////****** OFF-LIMITS METHODS ********* ///////
	/////////////////////////////////////////////////

	Flag(int id) throws GameActionException
	{
		super(id);
	}
	
}
