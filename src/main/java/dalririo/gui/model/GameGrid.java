package dalririo.gui.model;

import dalririo.common.Direction;

/**
 * A GameGrid is an immutable object that represents
 * a grid of tiles, where each tile has a width and
 * a height. The GameGrid can translate between map
 * coordinates and tile coordinates, and can also return
 * information related to directions, such as this
 * direction's rotation angle.
 */
public class GameGrid {

	private int _width;
	private int _height;
	private int _tileSize;
	private float _fullTileSize;
	private float _halfTileSize;

	public GameGrid (int width, int height, int tileSize) {

		_width = width;
		_height = height;
		_tileSize = tileSize;

		_fullTileSize = tileSize;
		// Half a tile is kept so map coordinates can be turned into tile centres without
		// recomputing it.
		_halfTileSize = _fullTileSize / 2f;
	}

	public int hashCode () {
		// Only width, height and tile size feed the hash, matching the three fields equals
		// compares; the float sizes come from the tile size.
		return _width * 13 + _height * 17 * 100 + _tileSize * 23 * 81;
	}

	public boolean equals (Object obj) {

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof GameGrid)) {
			return false;
		}

		GameGrid other = (GameGrid) obj;

		if (other._width != _width) {
			return false;
		}

		if (other._height != _height) {
			return false;
		}

		if (other._tileSize != _tileSize) {
			return false;
		}

		return true;
	}

	public int getTilesWide () {
		return _width;
	}

	public int getTilesHigh () {
		return _height;
	}

	public int getPixelWidth () {
		return _width * _tileSize;
	}

	public int getPixelHeight () {
		return _height * _tileSize;
	}

	public int getTileSize () {
		return _tileSize;
	}

	/**
	 * For use with MapLocation coordinates.
	 */
	public float getMapTileX (float mapX) {
		// Returns the pixel centre of the tile, not its corner: with a tile size of 32, map x 3
		// gives 32*3 + 16 = 112.
		return _fullTileSize * mapX + _halfTileSize;
	}

	/**
	 * For use with MapLocation coordinates.
	 */
	public float getMapTileY (float mapY) {
		return _fullTileSize * mapY + _halfTileSize;
	}


	/**
	 * Returns the angle required to transform an image
	 * that is facing east so that it faces the given
	 * direction.
	 */
	public float getDirectionAngle (Direction dir) {

		// angle increases clockwise, starting from east
		if (dir == Direction.EAST) {
			return 0f;

		} else if (dir == Direction.SOUTH) {
			return 90f;

		} else if (dir == Direction.WEST) {
			return 180f;

		} else if (dir == Direction.NORTH) {
			return 270f;

		} else if (dir == Direction.SOUTH_EAST) {
			return 45f;

		} else if (dir == Direction.SOUTH_WEST) {
			return 135f;

		} else if (dir == Direction.NORTH_WEST) {
			return 225f;

		} else if (dir == Direction.NORTH_EAST) {
			return 315f;

		} else {
			// Any direction not listed, including null, leaves the image unrotated.
			return 0f;
		}
	}

	/**
	 * Returns the dx for this direction.
	 */
	public int getDirectionX (Direction dir) {
		if (dir == Direction.EAST) {
			return 1;
		} 
		if (dir == Direction.SOUTH) {
			return 0;
		} 
		if (dir == Direction.WEST) {
			return -1;
		} 
		if (dir == Direction.NORTH) {
			return 0;
		} 
		if (dir == Direction.SOUTH_EAST) {
			return 1;
		} 
		if (dir == Direction.SOUTH_WEST) {
			return -1;
		} 
		if (dir == Direction.NORTH_WEST) {
			return -1;
		} 
		if (dir == Direction.NORTH_EAST) {
			return 1;
		} 
		// Directions not listed, including null, give no horizontal step.
		return 0;
	}

	/**
	 * Returns the dy for this direction.
	 */
	public int getDirectionY (Direction dir) {
		if (dir == Direction.EAST) {
			return 0;
		} 
		if (dir == Direction.SOUTH) {
			return 1;
		}
		if (dir == Direction.WEST) {
			return 0;
		}
		if (dir == Direction.NORTH) {
			return -1;
		}
		if (dir == Direction.SOUTH_EAST) {
			return 1;
		}
		if (dir == Direction.SOUTH_WEST) {
			return 1;
		}
		if (dir == Direction.NORTH_WEST) {
			return -1;
		}
		if (dir == Direction.NORTH_EAST) {
			return -1;
		}
		// Directions not listed, including null, give no vertical step.
		return 0;
	}
}
