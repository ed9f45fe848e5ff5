/*
 * Shows a dead robot's body at a fixed tile for 60 rounds. setAnimationContext stores the grid and
 * art loader and places the sprite once. getGraphicsList then sets the rotation and picks the body
 * image from ArtLoader's dead-robot faces, so it must not be called before a context is set.
 */
package dalririo.gui.model;

import java.util.Collections;
import java.util.List;

import dalririo.common.Direction;
import dalririo.common.MapLocation;
import dalririo.common.RobotType;
import dalririo.gui.graphics.Sprite;
import dalririo.gui.graphics.SpriteFace;

/**
 * A marker that a dead robot should be drawn at this location, for
 * some time.
 */
public class DeadRobotAnimation extends FreeAnimation
{
    /**
     * Constructs an object that indicates a dead robot should appear for a
     * duration.
     */
    public DeadRobotAnimation(int round, MapLocation loc, RobotType type,
                              Direction dir)
    {
        // The lifespan makes the marker temporary, starting at the death round and lasting
        // DURATION rounds.
        _lifeSpan = new LifeSpan(round, DURATION);
        _loc = loc;
        _type = type;
        _dir = dir;
        _sprite = new Sprite();
        _graphicsList = Collections.singletonList(_sprite);
    }

    //----------------------------------------------------------------------
    // Abstract methods
    //----------------------------------------------------------------------

    protected int initZIndex()
    {
        // Airborne wrecks draw at 29 and ground wrecks at 19, each just below the live robots of
        // the same layer.
        if (_type.isAirborne())
            return ZINDEX_AIR_DEAD;
        return ZINDEX_GROUND_DEAD;
    }

    public void setAnimationContext(AnimationContext ctx)
    {
        _grid = ctx.getGrid();
        _art = ctx.getArtLoader();
        float x = ctx.getGrid().getMapTileX(_loc.x());
        float y = ctx.getGrid().getMapTileY(_loc.y());
        // Airborne wrecks are lifted by half an art tile, 16 pixels with 32-pixel tiles.
        if (_type.isAirborne())
            y -= _art.getTileSize() / 2;
        _sprite.setX(x);
        _sprite.setY(y);
    }

    public List getGraphicsList(float roundNum)
    {
        float myAngle = _grid.getDirectionAngle(_dir);
        // Diagonal directions use the separate diagonal art, which is rotated 45 degrees less than
        // the grid angle for that direction.
        if (_dir.isDiagonal())
            _sprite.setRotateDegrees(myAngle - 45);
        else
            _sprite.setRotateDegrees(myAngle);
        String robotName = _type.toString().toLowerCase();
        if (_dir.isDiagonal())
            robotName += "d";
        // For example, a tank facing a diagonal looks up dead/tankd32.
        String lookupString = "dead/" + robotName + "32";
        SpriteFace face = (SpriteFace)_art._jonTest.get(lookupString);
        // Throws when the type or direction has no loaded body image.
        if (face == null)
            throw new RuntimeException("Could not load " + lookupString);
        _sprite.setFace(face);
        return _graphicsList;
    }


    Sprite                      _sprite;
    List                        _graphicsList;

    private MapLocation         _loc;
    private RobotType           _type;
    Direction                   _dir;
    private GameGrid            _grid;
    ArtLoader                   _art;

    // How long the dead robot is shown
    public static final int     DURATION = 60; // rounds
}
