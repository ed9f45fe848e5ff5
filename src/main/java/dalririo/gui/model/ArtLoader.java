package dalririo.gui.model;

import java.util.HashMap;
import java.util.Map;

import dalririo.common.Direction;
import dalririo.common.ObjectType;
import dalririo.common.RobotType;
import dalririo.gui.graphics.ByteImage;
import dalririo.gui.graphics.ImageManager;
import dalririo.gui.graphics.SpriteFace;

/**
 * This class loads all the graphics needed by the game.
 */
public class ArtLoader
{
    /**
     * Returns a number indicating the number of pixels a tile is on the
     * side.
     */
    public int getTileSize()
    {
        return _tileSize;
    }

    /**
        @return the terrain faces, as specified by terrain-05.png, of
        32x32 pixels each. Rows 4..7 hold the border tiles, if present.
    */
    public SpriteFace[][] getTerrain()
    {
        return _terrain;
    }

    /**
     * @return the objects32.png faces that overlay the terrain, of 38x38
     * pixels each.
     */
    public SpriteFace[][] getObjects()
    {
        return _objects;
    }

    public SpriteFace[][] getEffectsFaces()
    {
        return _effects;
    }

    public AnimStripMap getEffectsMap()
    {
        return _effectsMap;
    }
    
    /** @param style should be "TeamA", "TeamB", or "TEST"
     */
    public RobotArt getRobotArt(String style)
    {
        return (RobotArt)_robots.get(style);
    }
    
    /**
        Return true if the terrain includes border tiles.
    */
    public boolean              hasTerrainBorders()
    {
        return (_terrainBorders != null);
    }
    
    /**
        Returns a tile to be used on the edge of an interior terrain
        region, keyed on the four adjacent tiles around the center.
    */
    public SpriteFace           getTerrainBorder(   boolean upLeft,
                                                    boolean upRight,
                                                    boolean downLeft,
                                                    boolean downRight )
    {
        // Valid only when hasTerrainBorders() is true; otherwise _terrainBorders is null and this
        // throws.
        return (_terrainBorderFaces[_terrainBorders.getTileNum(upLeft, upRight, downLeft, downRight)]);
    }

    public class RobotArt extends AnimStripMap
    {
        RobotArt(ByteImage image)
        {
            // Rows of 38x38 faces; rows 0..7 hold the eight directions and row 9 holds the
            // direction-free faces.
            SpriteFace    faces[][] = SpriteFace.createArray(_manager, image, 38, 38, 3);
            
            // Place for animations in all 8 directions
            Direction dir = Direction.SOUTH;
            // Starts at SOUTH and rotates right each pass, so row i holds direction i steps
            // clockwise from south.
            for ( int i = 0; i < 8; ++i )
            {
                // Put animation strips
                this.putAnimStrip(RobotType.SENTRY, "sit", dir, new AnimStrip(faces[i], 0, 1));
                this.putAnimStrip(RobotType.TANK, "sit", dir, new AnimStrip(faces[i], 1, 1));
                this.putAnimStrip(RobotType.FALCON, "sit", dir, new AnimStrip(faces[i], 2, 1));
                this.putAnimStrip(RobotType.BOMBER, "sit", dir, new AnimStrip(faces[i], 3, 1));
                
                dir = dir.rotateRight();
            }

            // And animations that don't involve direction
            this.putAnimStrip(ObjectType.FLAG, "flag", null, new AnimStrip(faces[9], 2, 1));
            this.putAnimStrip(RobotType.SENTRY, "ebar", null, new AnimStrip(faces[9], 3, 1));
            this.putAnimStrip(RobotType.TANK, "ebar", null, new AnimStrip(faces[9], 3, 1));
            this.putAnimStrip(RobotType.FALCON, "ebar", null, new AnimStrip(faces[9], 3, 1));
            this.putAnimStrip(RobotType.BOMBER, "ebar", null, new AnimStrip(faces[9], 3, 1));
        }
    }

    /**
     * A class that maps onto animation strips by object type, action, and
     * direction.
     */
    public static class AnimStripMap
    {
        // Maps objects to MAPS - yes this is getting laborious - from action's to AnimStrips
        private Map _animStripMap = new HashMap();

        /**
            Creates a mapping. If direction is null, a default is used that matches all directions.
        */
        void putAnimStrip(Object thing, Object action, Object direction, AnimStrip strip)
        {
            // A null direction is stored under OMNI, which getAnimStrip falls back to for any
            // direction.
            if ( direction == null )
                direction = Direction.OMNI;

            Map actionMap = _animStripMap;
            if ( actionMap.get(thing) == null )
                actionMap.put(thing, new HashMap());
            actionMap = (Map)actionMap.get(thing);

            if ( actionMap.get(action) == null )
                actionMap.put(action, new HashMap());

            Map directionMap = (Map)actionMap.get(action);
            directionMap.put(direction, strip);
        }

        /**
            Returns a mapping, or null if none.
            @param thing a RobotType or ObjectType
            @param action, e.g., "sit", etc.
            @param direction the desired direction, or null if don't care
            (see putAnimStrip)
        */
        public AnimStrip getAnimStrip(Object thing, Object action, Object direction)
        {
            Map actionMap = _animStripMap;

            actionMap = (Map)actionMap.get(thing);
            if ( actionMap == null )
                return null;

            Map directionMap = (Map)actionMap.get(action);
            if ( directionMap == null )
                return null;

            if ( direction == null )
                direction = Direction.OMNI;

            Object obj = directionMap.get(direction);
            // Falls back to the OMNI strip when there is no strip for the exact direction; this is
            // still null if neither exists.
            if ( obj == null )
                obj = directionMap.get(Direction.OMNI);
            
            return (AnimStrip)obj;
        }
    }
    
    /**
     * A class that represents an array of faces for an action.
     */
    public class AnimStrip {        
        private SpriteFace[]    _array;
        private int             _offset;
        private int             _length;

        AnimStrip(SpriteFace[] array, int offset, int length)
        {
            _array = array;
            _offset = offset;
            _length = length;
        }

        /**
         * Copies the chosen frames into a new array so that frames may repeat or reorder; e.g.
         * {0,1,2,3,1,2,3,4,5} gives a strip of 9 faces from 6 source faces.
         */
        AnimStrip(SpriteFace[] array, int offset, int[] frames)
        {
            _array = new SpriteFace[frames.length];
            _offset = 0;
            _length = frames.length;
            for ( int i = 0; i < _length; ++i )
                _array[i] = array[offset + frames[i]];
        }
    
        /**
         * @return the number of faces that make up this animation.
         */
        public int getLength()
        {
            return _length;
        }

        /**
         * @param index is a value 0..numFaces-1.
         */
        public SpriteFace getFace(int index)
        {
            return _array[_offset + index];
        }

        /**
         * Returns the face based on a fraction into the animation.
         *
         * @param fraction a value 0..0.999...
         */
        public SpriteFace getFace(float fraction)
        {
            // Fraction must stay below 1.0; 1.0 gives index _length, one past the strip.
            return getFace((int)(fraction * _length));
        }
    }

    // Private class used to represent a set of 16 tiles, keyed on border definitions.
    private static class TileSet
    {
        // bit numbers as follows, bit 0 is top-left tile
        // 0  1  2  3
        // 5  6  7  8
        // 10 11 12 13
        // 15 16 17 18
        TileSet(int bitmap)
        {
            // The bitmap is read as a 5-wide grid of bits, so each 2x2 window at (row,col) spans
            // bits row*5+col, +1, +5 and +6.
            _bitmap = bitmap;
            
            // Build index
            for ( int row = 0; row < 4; ++row )
            {
                for ( int col = 0; col < 4; ++col )
                {
                    byte thisNum = (byte)((row * 4) + col);
                    // The four corner bits of this tile's 2x2 window form a 4-bit key (upLeft=1,
                    // upRight=2, downLeft=4, downRight=8).
                    int bitmapNum = shapeFromBooleans(  getBit(row, col),
                                                        getBit(row, col + 1),
                                                        getBit(row + 1, col),
                                                        getBit(row + 1, col + 1));
                    // Keys that no tile produces keep the default 0, and a key produced twice
                    // keeps the later tile.
                    _lookup[bitmapNum] = thisNum;      
                }
            }
        }
        
        private int shapeFromBooleans(  boolean upLeft,
                                        boolean upRight,
                                        boolean downLeft,
                                        boolean downRight )
        {
            int bitmapNum = 0;
            
            if ( upLeft )
                bitmapNum |= 1;
            if ( upRight )
                bitmapNum |= 2;
            if ( downLeft )
                bitmapNum |= 4;
            if ( downRight )
                bitmapNum |= 8;
                
            return bitmapNum;
        }
        
        private boolean getBit(int row, int col)
        {
            // Row stride is 5, not 4, so neighbouring windows share their edge bits.
            return (((_bitmap >> (row * 5 + col)) & 1) != 0);
        }
        
        int getTileNum( boolean upLeft,
                        boolean upRight,
                        boolean downLeft,
                        boolean downRight )
        {
            int bitmapNum = shapeFromBooleans(upLeft, upRight, downLeft, downRight);
            return _lookup[bitmapNum];
        }
        
        private int       _bitmap;
        private byte[]    _lookup = new byte[16];
    }

    private ImageManager    _manager = new ImageManager();
    private SpriteFace[][]  _terrain;
    private SpriteFace[][]  _objects;
    private SpriteFace[][]  _effects;
    private AnimStripMap  _effectsMap;
    private Map             _robots;
    private int             _tileSize;
    private TileSet         _terrainBorders;
    private SpriteFace[]    _terrainBorderFaces;
    
    public ArtLoader load()
    {
        // Border lookup, tile positions and half-tile offsets elsewhere all depend on this value.
        _tileSize = 32;     // pixels per tile, on a side

        String      dir = "/resources/graphics/";

        // Load the terrain
        _terrain = SpriteFace.createArray(  _manager,
                                            new ByteImage(dir + "terrain-05.png"),
                                            _tileSize);

        // Load the interior terrain image tile set
        if ( _terrain.length > 4 )      // Actual image includes interior and border tiles
        {
            _terrainBorders = new TileSet(0x1934e66);
            _terrainBorderFaces = new SpriteFace[16];   // using rows 4..7 of the terrain file
            for ( int i = 0; i < 16; ++i )
                _terrainBorderFaces[i] = _terrain[4 + i / 4][i % 4];
        }
        else
        {
            _terrainBorders = null;
            _terrainBorderFaces = null;
        }
        
        // Load objects
        _objects = SpriteFace.createArray(  _manager,
                                            new ByteImage(dir + "objects32.png"),
                                            38, 38, 3);

        // And effects
        _effectsMap = new AnimStripMap();
        SpriteFace    faces[][] = SpriteFace.createArray( _manager,
                                                          new ByteImage(dir + "explosions.png"),
                                                          64, 64, 4);
        AnimStrip    mineExplode = new AnimStrip(faces[0], 0, 1);
        _effectsMap.putAnimStrip(ObjectType.MINE, "explode", null, mineExplode);

        // Load robots
        _robots = new HashMap();
        ByteImage    baseRobots = new ByteImage(dir + "robots-02.png");
        // All three styles are recoloured with the same values, so they currently look the same.
        _robots.put("TeamA", new RobotArt(baseRobots.replaceBlue(1.0f,1.0f,1.0f)));
        _robots.put("TeamB", new RobotArt(baseRobots.replaceBlue(1.0f,1.0f,1.0f)));
        _robots.put("TEST", new RobotArt(baseRobots.replaceBlue(1.0f,1.0f,1.0f)));

        _effects = SpriteFace.createArray(_manager,
                                          new ByteImage(dir + "effects32.png"),
                                          38, 38, 3);
        AnimStrip explosion = new AnimStrip(_effects[0], 0, new int[] { 0,1,2,3,1,2,3,4,5 });
        _effectsMap.putAnimStrip(RobotType.SENTRY, "explode", null, explosion);
        _effectsMap.putAnimStrip(RobotType.TANK, "explode", null, explosion);
        _effectsMap.putAnimStrip(RobotType.BOMBER, "explode", null, explosion);
        _effectsMap.putAnimStrip(RobotType.FALCON, "explode", null, explosion);
        
        AnimStrip mine = new AnimStrip(_objects[0], 0, 2);
        _effectsMap.putAnimStrip(ObjectType.MINE, "sit", null, mine);

        // Load new graphics
        _jonTest = new HashMap();
        // Arrays below are parallel by index; "flag" must stay last, because the diagonal skip
        // tests i >= 4.
        String[] names = new String[] { "falcon", "bomber", "tank", "sentry", "flag" };
        int[] numFrames = new int[] { 4, 4, 4, 8, 4 };
        int[] numAttackFrames = new int[] { 6, 0, 0, 4, 0 };
        String[] teams = new String[] { "teama", "teamb" };
        String[] diag = new String[] { "", "d" };
        for (int i = 0; i < names.length; i++)
        {
            for (int team = 0; team < teams.length; team++)
            {
                for (int f = 0; f < numFrames[i]; f++)
                {
                    for (int d = 0; d < diag.length; d++)
                    {
                        // Key example: "teama/falcond32_f03" for team A, diagonal falcon, frame 3;
                        // the "f0" prefix assumes single-digit frame numbers.
                        String n = names[i] + diag[d] + "32_f0" + (f + 1);
                        String k = teams[team] + "/" + n;
                        String filename = "/resources/graphics/jon/" + teams[team] + "/" + n + ".png";
                        ByteImage image = new ByteImage(filename);
                        _jonTest.put(k, new SpriteFace(_manager, image));
                        // Breaks after the plain image, so the flag loads no diagonal variant.
                        if (i >= 4) // flag doesn't have diagonal images
                            break;
                    }
                }
                for (int f = 0; f < numAttackFrames[i]; f++)
                {
                    String n = names[i] + "32_f0" + (f + 1);
                    String k = teams[team] + "/attack/" + n;
                    String filename = "/resources/graphics/jon/" + teams[team] + "/attack/" + n + ".png";
                    ByteImage image = new ByteImage(filename);
                    _jonTest.put(k, new SpriteFace(_manager, image));
                }
            }
        }
        // Only the first four names (robots) get dead images; the flag is excluded.
        for (int i = 0; i < 4; i++)
        {
            for (int d = 0; d < diag.length; d++)
            {
                String n = names[i] + diag[d] + "32";
                String k = "dead/" + n;
                String filename = "/resources/graphics/jon/dead/" + n + ".png";
                ByteImage image = new ByteImage(filename);
                _jonTest.put(k, new SpriteFace(_manager, image));
            }
        }
        for (int f = 0; f < 8; f++)
        {
            String n = "explode32_f0" + (f + 1);
            String k = "other/" + n;
            String filename = "/resources/graphics/jon/other/" + n + ".png";
            ByteImage image = new ByteImage(filename);
            _jonTest.put(k, new SpriteFace(_manager, image));
        }

        return this;
    }


    public Map            _jonTest;
}
