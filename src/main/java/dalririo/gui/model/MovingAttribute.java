/*
 * Records a move from one map square to another over a round span, with startRound and duration
 * passed to ObjectAttribute.
 */
package dalririo.gui.model;

import dalririo.common.MapLocation;

public class MovingAttribute extends ObjectAttribute
{
	private MapLocation _from;
	private MapLocation _to;

	public MovingAttribute (MapLocation from, MapLocation to, int startRound, int duration) {
		super(startRound, duration);
		_from = from;
		_to = to;
	}

	public MapLocation getFromSquare () {
		return _from;
	}
	
	public MapLocation getToSquare () {
		return _to;
	}
}
