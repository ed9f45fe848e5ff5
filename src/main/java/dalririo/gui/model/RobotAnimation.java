/*
 * Adds a robot's facing direction and its attacks to the location and move tracking it inherits,
 * each kept per round in an ObjectTimeMap. update first lets the superclass record moves and
 * positions, then takes direction from property events and attack spans from attack events.
 * setAnimationContext must run before drawing, since getGraphicsList and getGrid read the art
 * loader and the grid from the stored context.
 */
package dalririo.gui.model;

import java.util.Collections;
import java.util.List;

import dalririo.common.Direction;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.engine.comm.GameEvent;
import dalririo.gui.graphics.Sprite;
import dalririo.gui.graphics.SpriteFace;
import dalririo.gui.util.ObjectTimeMap;

/**
 * A robot: where it stands and moves, which way it faces, and its attacks.
 */
public class RobotAnimation extends ObjectAnimation
{
	/**
	 * Starts from the creation event's direction, so rounds before any property event still have a
	 * facing.
	 */
	private ObjectTimeMap _direction;
	private ObjectTimeMap _attacking = new ObjectTimeMap();
	private AnimationContext _context;
	private Sprite _sprite = new Sprite();
	private List _graphicsList = Collections.singletonList(_sprite);

	/** rounds per cycle of the robot's frames */
	public static final float ANIMATION_PERIOD = 8f;

	public RobotAnimation (GameEvent.NewGameObjectEvent event) {
		super(event);
		_direction = new ObjectTimeMap(event._direction);
	}

	public Direction getFacingDirection (int roundNum) {
		return (Direction) _direction.get(roundNum);
	}

	/**
	 * @return the attack under way in that round, or null.
	 */
	public AttackingAttribute getAttacking (int roundNum) {
		return (AttackingAttribute) _attacking.get(roundNum);
	}

	public void update (int roundNum, GameEvent evt) {
		super.update(roundNum, evt);
		if (evt instanceof GameEvent.PropertiesEvent) {
			_direction.put(roundNum, ((GameEvent.PropertiesEvent) evt)._direction);
		} else if (evt instanceof GameEvent.AttackEvent) {
			GameEvent.AttackEvent attack = (GameEvent.AttackEvent) evt;
			// A zero or negative delay still gives the attack a one-round span.
			int duration = Math.max(1, attack.getDelayRounds());
			// AirAttackEvent is checked as a kind of AttackEvent, and any other attack counts as
			// ground.
			int type = evt instanceof GameEvent.AirAttackEvent ? AttackingAttribute.TYPE_AIR : AttackingAttribute.TYPE_GROUND;
			_attacking.put(roundNum, duration, new AttackingAttribute(attack.getTargetLoc(), type, roundNum, duration));
		}
	}

	protected int initZIndex () {
		return ((RobotType) getType()).isAirborne() ? ZINDEX_AIR : ZINDEX_GROUND;
	}

	public void setAnimationContext (AnimationContext context) {
		_context = context;
	}

	protected GameGrid getGrid () {
		return _context.getGrid();
	}

	public List getGraphicsList (float roundNum) {
		RobotType type = (RobotType) getType();
		Direction dir = getFacingDirection(GameModel.roundFloor(roundNum));
		// A sprite name is the lower-cased type plus a "d" for a diagonal facing, so a diagonal
		// SENTRY becomes "sentryd".
		String name = type.toString().toLowerCase() + (dir.isDiagonal() ? "d" : "");
		int frames = type == RobotType.SENTRY ? 8 : 4;
		// If the phase is 0.5 for a SENTRY, 0.5 × 8 gives frame 4, and after the +1 below the
		// lookup is "teama/sentryd32_f05" for team A.
		int frame = (int) (getPhase(ANIMATION_PERIOD, roundNum) * frames);
		String lookupString = (getTeam() == Team.A ? "teama" : "teamb") + "/" + name + "32_f0" + (frame + 1);
		_sprite.setFace((SpriteFace) _context.getArtLoader()._jonTest.get(lookupString));
		// diagonal images are drawn already turned by 45 degrees
		float angle = getGrid().getDirectionAngle(dir);
		_sprite.setRotateDegrees(dir.isDiagonal() ? angle - 45 : angle);
		float y = getSpriteY(roundNum);
		if (type.isAirborne()) {
			// Airborne robots are drawn half a tile above their square.
			y -= _context.getArtLoader().getTileSize() / 2;
		}
		// Both coordinates come from ObjectAnimation, which slides the sprite between squares
		// during a move, so it is placed again on every frame.
		_sprite.setX(getSpriteX(roundNum));
		_sprite.setY(y);
		return _graphicsList;
	}
}
