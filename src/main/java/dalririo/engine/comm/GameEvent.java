/*
 * Defines the serializable events the engine reports to clients, grouped per round in RoundEvent.
 * Match-level events carry the terrain, a map location, a map shrink or the winner. The rest
 * extend GameObjectEvent and name their object only by its integer ID, so the object itself is not
 * written to the stream. PropertiesEvent copies an object's visible state when it is built, so
 * later changes to the object do not alter an event already made.
 */
package dalririo.engine.comm;

import java.io.Serializable;
import java.util.HashMap;

import dalririo.common.Direction;
import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.Team;
import dalririo.common.TerrainType;
import dalririo.engine.objects.Flag;
import dalririo.engine.objects.GameObject;
import dalririo.engine.objects.Robot;

public class GameEvent implements Serializable {

	/**
	 * MatchServer writes this directly to the stream before any round, and
	 * GameClient.receiveMatchData expects it as the first object read.
	 */
	public static class MatchDataEvent extends GameEvent {
		public TerrainType[][] terrain;
		public int width;
		public int height;
		public int maxRounds;
		public String imagePath;


		public MatchDataEvent(TerrainType[][] data, int w, int h, int maxR, String ip) {
			this.terrain = data;
			this.width = w;
			this.height = h;
			this.maxRounds = maxR;
			this.imagePath = ip;
		}

		public String toString() {
			return "Terrain matrix event (dimensions = "+width+"x"+height+")";
		}
	}

	/**
	 * eventType is a free label used only in toString, so type "X" at location L prints "X event
	 * at L".
	 */
	public static class LocationEvent extends GameEvent {
		public MapLocation location;
		public String eventType;

		public LocationEvent(MapLocation loc, String type) {
			this.location = loc;
			this.eventType = type;
		}

		public String toString() {
			return eventType+" event at "+location;
		}
	}

	public static class ShrinkMapEvent extends GameEvent {
		public ShrinkMapEvent() {
			
		}
		
		public String toString() {
			return "Sudden death: map shrink event";
		}
	}

	public static class GameOverEvent extends GameEvent {
		/**
		 * Null means a tie, as toString shows: null prints "game over: tie", otherwise "game over:
		 * <team> wins".
		 */
		public Team winner;
		public GameOverEvent(Team winningTeam) {
			this.winner = winningTeam;
		}
		public String toString() {
			return "game over: "+(winner==null?"tie":winner.toString()+" wins");
		}
	}

	public static abstract class GameObjectEvent extends GameEvent {
		/**
		 * Only the ID is kept, taken from getID when built from an object, so clients match events
		 * to objects by this number.
		 */
		private int objID;
		public int getObjectID() {
			return objID;
		}
		public GameObjectEvent(GameObject obj) {
			this.objID = obj.getID();
		}
		public GameObjectEvent(int id) {
			this.objID = id;
		}
	}

	public static abstract class PropertiesEvent extends GameObjectEvent {
		private HashMap properties;

		public MapLocation _loc = null;
		public ObjectType _type = null;
		public Team _team = null;
		public Direction _direction = null;
		/**
		 * These defaults mean "not set": only robots fill in direction, energon and flag below, so
		 * for any other object they stay null and -1.
		 */
		public double _energon = -1;
		public Team _flag = null;

		public PropertiesEvent(GameObject obj) {
			super(obj);
			_loc = obj.getLocation();
			_type = obj.getType();
			_team = obj.getTeam();
			if(obj.getType().isRobot()) {
				_direction = ((Robot)obj).getDirection();
				_energon = ((Robot)obj).getEnergonLevel();
				// A robot carrying no flag reports Team.NEUTRAL; otherwise the team of the flag it
				// carries.
				if(((Robot)obj).getFlag()== null) {
					_flag = Team.NEUTRAL;
				} else {
					_flag = ((Robot)obj).getFlag().getTeam();
				}
			}
		}

	}


	/**
	 * New and update events carry the same snapshot and differ only in class; a client tells first
	 * appearance from change by the class.
	 */
	public static class NewGameObjectEvent extends PropertiesEvent {
		public NewGameObjectEvent(GameObject obj) {
			super(obj);
		}

		public String toString() {
			return "new game object "+getObjectID();
		}
	}

	/**
	 * RoundEvent keeps only the latest of these per object ID within one round.
	 */
	public static class UpdateGameObjectEvent extends PropertiesEvent {
		public UpdateGameObjectEvent(GameObject obj) {
			super(obj);
		}

		public String toString() {
			return "update game object "+getObjectID();
		}
	}

	/**
	 * Built from the ID alone, so no property snapshot goes with a removal.
	 */
	public static class RemoveGameObjectEvent extends GameObjectEvent {
		public RemoveGameObjectEvent(int id) {
			super(id);
		}

		public String toString() {
			return "remove game object "+getObjectID();
		}
	}

	public static class MoveEvent extends GameObjectEvent {
		public MapLocation oldLoc, newLoc;
		public int delayRounds;

		public MoveEvent(int id, MapLocation ol, MapLocation nl,
				int dr) {
			super(id);
			this.oldLoc = ol;
			this.newLoc = nl;
			this.delayRounds = dr;
		}

		/**
		 * Both locations are turned to text, so a null oldLoc or newLoc makes toString throw
		 * NullPointerException.
		 */
		public String toString() {
			return "object["+getObjectID()+"] moved "+oldLoc.toString()+" --> "+newLoc.toString();
		}
	}

	public static class ChangeDirectionEvent extends GameObjectEvent {
		public Direction oldDir, newDir;

		public ChangeDirectionEvent(int id, Direction od, Direction nd) {
			super(id); 
			this.oldDir = od;
			this.newDir = nd;
		}

		public String toString() {
			return "object["+getObjectID()+"] new direction is: "+newDir;
		}
	}

	/**
	 * The target is a map location, not an object ID; the ground and air subclasses carry the same
	 * data and differ only in class, which tells the kind of attack.
	 */
	public static abstract class AttackEvent extends GameObjectEvent {

		private MapLocation targetLocation;
		private int delayRounds;

		public AttackEvent(int srcID, MapLocation target, int delay) {
			super(srcID);
			this.targetLocation = target;
			this.delayRounds = delay;
		}

		public MapLocation getTargetLoc() {
			return targetLocation;
		}
		
		public int getDelayRounds() {
			return delayRounds;
		}

		public String toString() {
			return "attack by game object "+getObjectID();
		}
	}

	public static class GroundAttackEvent extends AttackEvent {
		public GroundAttackEvent(int attackerID, MapLocation target, int delayRounds) {
			super(attackerID, target, delayRounds);
		}
	}

	public static class AirAttackEvent extends AttackEvent {
		public AirAttackEvent(int attackerID, MapLocation target, int delayRounds) {
			super(attackerID, target, delayRounds);
		}
	}

	public static class GameObjectActionEvent extends GameObjectEvent {
		public String actionType;

		public GameObjectActionEvent(GameObject obj, String action) {
			super(obj);
			this.actionType = action;
		}

		public String toString() {
			return actionType+" event: game object "+getObjectID();
		}
	}

	/**
	 * The object ID is that of the robot; the flag is recorded only by its team, kept in a
	 * package-private field that the subclasses' toString reads directly.
	 */
	public static abstract class FlagEvent extends GameObjectEvent {
		Team team;
		public FlagEvent(Robot r,Flag f) {
			super(r);
			team = f.getTeam();
		}

		public Team getFlagTeam() {
			return team;
		}

	}

	public static class PickupFlagEvent extends FlagEvent {
		public PickupFlagEvent(Robot r,Flag f) {
			super(r, f);
		}
		public String toString() {
			return team+" flag picked up by robot "+getObjectID();
		}
	}

	public static class DropFlagEvent extends FlagEvent {
		public DropFlagEvent(Robot r,Flag f) {
			super(r,f);
		}
		public String toString() {
			return team+" flag dropped by robot "+getObjectID();
		}
	}
}
