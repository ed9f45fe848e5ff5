/*
 * Shows a mine explosion that lasts 20 rounds at one fixed map location, growing and then fading
 * out over its life span. Its position is set once for each context, and every frame only the
 * face, scale and opacity change.
 */
package dalririo.gui.model;

import java.util.Collections;
import java.util.List;

import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.gui.graphics.Sprite;

public class MineExplosionAnimation extends FreeAnimation
{
	private MapLocation _loc;
	public static final int EXPLOSION_DURATION = 20;
	
	// drawing stuff:
	Sprite _sprite;
	List _graphicsList;
	ArtLoader.AnimStrip _animStrip;

	public MineExplosionAnimation (int round, MapLocation loc) {
		_lifeSpan = new LifeSpan(round, EXPLOSION_DURATION);
		_loc = loc;
		_sprite = new Sprite();
		_graphicsList = Collections.singletonList(_sprite);
	}

	protected int initZIndex () {
		return ZINDEX_GROUND_EXPLOSION;
	}
	
	public void setAnimationContext (AnimationContext context) {		
		_animStrip = context.getArtLoader().getEffectsMap().getAnimStrip(ObjectType.MINE, "explode", null);
		
		// The location never changes, so the position is set only when a context arrives.
		_sprite.setX(context.getGrid().getMapTileX(_loc.x()));
		_sprite.setY(context.getGrid().getMapTileY(_loc.y()));
	}

	public List getGraphicsList (float roundNum) {

		float prog = getProgress(roundNum);
		_sprite.setFace(_animStrip.getFace(prog));
		// Scale grows from 0.4 to 1.0 as progress goes from 0 to 1.
		_sprite.setScale(0.4f + 0.6f * prog);
				
		// fade out in the last 20%
		float opac;
		if (prog > 0.8f) {
			// Progress 0.9 gives opacity 0.5, falling to 0 as progress reaches 1.
			opac = 1.0f - ((prog - 0.8f) / 0.2f);
		} else {
			opac = 1.0f;
		}
		
		_sprite.setOpacity(opac);
		return _graphicsList;
	}
}
