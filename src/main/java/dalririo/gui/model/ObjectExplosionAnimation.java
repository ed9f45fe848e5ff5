/*
 * Draws an explosion as one sprite. The constructor fixes the life span and the square.
 * setAnimationContext must run before the first getGraphicsList call, because it picks the
 * animation strip and places the sprite, and drawing reads that strip. Each frame then only
 * changes the sprite's face.
 */
package dalririo.gui.model;

import java.util.Collections;
import java.util.List;

import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.RobotType;
import dalririo.gui.graphics.Sprite;

/**
 * A robot blowing up where it stood.
 */
public class ObjectExplosionAnimation extends FreeAnimation
{
	/**
	 * Length of every explosion's life span, in rounds.
	 */
	public static final int EXPLOSION_DURATION = 10;

	private MapLocation _loc;
	private ObjectType _type;
	private Sprite _sprite = new Sprite();
	private List _graphicsList = Collections.singletonList(_sprite);
	private ArtLoader.AnimStrip _animStrip;

	public ObjectExplosionAnimation (int round, MapLocation loc, ObjectType type) {
		_lifeSpan = new LifeSpan(round, EXPLOSION_DURATION);
		_loc = loc;
		_type = type;
	}

	/**
	 * Only a robot type can be airborne, so a mine or any other non-robot object explodes on the
	 * ground layer.
	 */
	private boolean isAirborne () {
		return _type instanceof RobotType && ((RobotType) _type).isAirborne();
	}

	protected int initZIndex () {
		return isAirborne() ? ZINDEX_AIR_EXPLOSION : ZINDEX_GROUND_EXPLOSION;
	}

	public void setAnimationContext (AnimationContext context) {
		_animStrip = context.getArtLoader().getEffectsMap().getAnimStrip(_type, "explode", null);
		float y = context.getGrid().getMapTileY(_loc.y());
		// Airborne explosions are raised by half a tile, the same lift RobotAnimation gives
		// airborne robots, so the blast appears where the robot was drawn.
		if (isAirborne())
			y -= context.getArtLoader().getTileSize() / 2;
		_sprite.setX(context.getGrid().getMapTileX(_loc.x()));
		_sprite.setY(y);
	}

	public List getGraphicsList (float roundNum) {
		// The face is picked anew each frame from the progress through the span; the one sprite
		// and its list are reused.
		_sprite.setFace(_animStrip.getFace(getProgress(roundNum)));
		return _graphicsList;
	}
}
