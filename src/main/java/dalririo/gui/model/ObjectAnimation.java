package dalririo.gui.model;

import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.Team;
import dalririo.engine.comm.GameEvent;
import dalririo.gui.util.ObjectTimeMap;

/**
 * The animation of one game object, built from its NewGameObjectEvent and kept up to date by the
 * object's later events, round by round, so that any round can be drawn again.
 */
public abstract class ObjectAnimation extends Animation
{
	private ObjectType _type;
	private Team _team;
	/** the square the object stands on, from each round on */
	protected ObjectTimeMap _location;
	/** the MovingAttribute of a move under way, or null */
	protected ObjectTimeMap _moving = new ObjectTimeMap();

	protected ObjectAnimation (GameEvent.NewGameObjectEvent event) {
		_type = event._type;
		_team = event._team;
		// The starting square holds from the object's first round until a later event replaces it.
		_location = new ObjectTimeMap(event._loc);
	}

	/**
	 * @return a RobotAnimation for a robot, a MineAnimation for a mine.
	 */
	public static ObjectAnimation forEvent (GameEvent.NewGameObjectEvent event) {
		if (event._type == ObjectType.MINE) {
			return new MineAnimation(event);
		}
		return new RobotAnimation(event);
	}

	public ObjectType getType () {
		return _type;
	}

	public Team getTeam () {
		return _team;
	}

	/**
	 * @return the square the object stands on in that round (a moving object's destination).
	 */
	public MapLocation getLocation (float roundNum) {
		return (MapLocation) _location.get(GameModel.roundFloor(roundNum));
	}

	/**
	 * Takes in the object's MoveEvent or UpdateGameObjectEvent of that round.
	 */
	public void update (int roundNum, GameEvent evt) {
		if (evt instanceof GameEvent.MoveEvent) {
			GameEvent.MoveEvent move = (GameEvent.MoveEvent) evt;
			// The location jumps to the destination at once; the slide is drawn from _moving.
			_location.put(roundNum, move.newLoc);
			// A move with zero delay still lasts one round, so its slide is drawn.
			_moving.put(roundNum, Math.max(1, move.delayRounds),
				new MovingAttribute(move.oldLoc, move.newLoc, roundNum, Math.max(1, move.delayRounds)));
		} else if (evt instanceof GameEvent.PropertiesEvent) {
			_location.put(roundNum, ((GameEvent.PropertiesEvent) evt)._loc);
		}
	}

	/**
	 * Pixel position, sliding from square to square while a move is under way.
	 */
	public float getSpriteX (float roundNum) {
		return getSpritePosition(roundNum, true);
	}

	public float getSpriteY (float roundNum) {
		return getSpritePosition(roundNum, false);
	}

	protected abstract GameGrid getGrid ();

	private float getSpritePosition (float roundNum, boolean x) {
		int intRound = GameModel.roundFloor(roundNum);
		// Null when no move spans this round, and the object then sits on its square.
		MovingAttribute move = (MovingAttribute) _moving.get(intRound);
		GameGrid grid = getGrid();
		if (move == null) {
			MapLocation loc = getLocation(intRound);
			return x ? grid.getMapTileX(loc.x()) : grid.getMapTileY(loc.y());
		}
		float progress = move.getProgress(roundNum);
		MapLocation from = move.getFromSquare();
		MapLocation to = move.getToSquare();
		if (x) {
			// The position is interpolated in tile units: from x 3 to x 5 at progress 0.5 gives
			// tile 4.
			return grid.getMapTileX(from.x() + (to.x() - from.x()) * progress);
		}
		return grid.getMapTileY(from.y() + (to.y() - from.y()) * progress);
	}
}
