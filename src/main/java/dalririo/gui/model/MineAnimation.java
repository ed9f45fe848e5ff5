/*
 * Draws a mine as one sprite at the centre of the tile at its current location. The sprite's face
 * comes from the mine's "sit" strip at a phase that repeats every FLASH_PERIOD rounds.
 * setAnimationContext must run before getGraphicsList, since the strip and the grid both come from
 * the context.
 */
package dalririo.gui.model;

import java.util.Collections;
import java.util.List;

import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.engine.comm.GameEvent;
import dalririo.gui.graphics.Sprite;

/**
 * An object animation for a mine.
 */
public class MineAnimation extends ObjectAnimation {

	Sprite _sprite;	
	List _graphicsList; 
	ArtLoader.AnimStrip _mineAnim;
	
	AnimationContext _context;

	public static final float FLASH_PERIOD = 30f;


	public MineAnimation (GameEvent.NewGameObjectEvent event) {
		super(event);
		_sprite = new Sprite();
		_graphicsList = Collections.singletonList(_sprite);
	}

	protected int initZIndex () {
		return ZINDEX_MINE;
	}

	public void setAnimationContext (AnimationContext context) {
		_context = context;
		// The strip is fetched again each time a new context arrives, such as after the art loader
		// changes.
		_mineAnim = _context.getArtLoader().getEffectsMap().getAnimStrip(ObjectType.MINE, "sit", null);
	}


	protected GameGrid getGrid () {
		return _context.getGrid();
	}

	public float getSpriteX (float roundNum) {
		MapLocation myLoc = getLocation(roundNum);
		// Gives the tile centre: with tile size 32, x 3 gives 32*3+16 = 112.
		return _context.getGrid().getMapTileX(myLoc.x());
	}

	public float getSpriteY (float roundNum) {
		MapLocation myLoc = getLocation(roundNum);
		return _context.getGrid().getMapTileY(myLoc.y());
	}

	public List getGraphicsList (float roundNum) {
		
		float phase = getPhase(FLASH_PERIOD, roundNum);	
		
		_sprite.setX(getSpriteX(roundNum));
		_sprite.setY(getSpriteY(roundNum));
		_sprite.setFace(_mineAnim.getFace(phase));
		
		// Opacity is set back to full on every frame.
		_sprite.setOpacity(1f);
		return _graphicsList;
	}
}
