/*
 * Keeps the match's terrain grid and, at the terrain layer, draws one sprite per square. The
 * sprite list is built in setAnimationContext and then returned unchanged for every round. Until
 * setAnimationContext has run, getGraphicsList returns null.
 */
package dalririo.gui.model;

import java.util.ArrayList;
import java.util.List;

import dalririo.common.TerrainType;
import dalririo.engine.comm.GameEvent;
import dalririo.gui.graphics.Sprite;

/**
 * The map's squares, one sprite each, built once per art loader: land from the first terrain
 * face, water from the second.
 */
public class QuickTerrain extends Animation
{
	private TerrainType[][] _terrain; // [x][y]
	private int _width, _height;
	private List _graphicsList;

	public QuickTerrain (GameEvent.MatchDataEvent matchData) {
		_terrain = matchData.terrain;
		_width = matchData.width;
		_height = matchData.height;
	}

	public int getTilesWide () {
		return _width;
	}

	public int getTilesHigh () {
		return _height;
	}

	protected int initZIndex () {
		return ZINDEX_TERRAIN;
	}

	public void setAnimationContext (AnimationContext context) {
		GameGrid grid = context.getGrid();
		_graphicsList = new ArrayList();
		for (int x = 0; x < _width; x++) {
			for (int y = 0; y < _height; y++) {
				// Any square that is not LAND takes face 1, so every other terrain type shares
				// that face.
				int face = _terrain[x][y] == TerrainType.LAND ? 0 : 1;
				// Only row 0 of the art loader's terrain faces is used, and each sprite sits at
				// the grid's pixel position for its square.
				_graphicsList.add(new Sprite(context.getArtLoader().getTerrain()[0][face],
					grid.getMapTileX(x), grid.getMapTileY(y)));
			}
		}
	}

	public List getGraphicsList (float roundNum) {
		return _graphicsList;
	}
}
