/*
 * Draws one attack effect for a robot from a given round onward. The constructor reads the robot's
 * attacking attribute at that round, setAnimationContext fixes the sprite's position and rotation
 * once, and getGraphicsList picks the face each frame. Tanks get a half-opaque crosshair over the
 * target tile, falcons and sentries get a team attack frame beside the attacker, and other robot
 * types draw nothing. setAnimationContext must run before getGraphicsList, which reads the context
 * it stores.
 */
package dalririo.gui.model;

import java.util.Collections;
import java.util.List;

import dalririo.common.Direction;
import dalririo.common.MapLocation;
import dalririo.common.ObjectType;
import dalririo.common.RobotType;
import dalririo.common.Team;
import dalririo.gui.graphics.Sprite;
import dalririo.gui.graphics.SpriteFace;

public class AttackAnimation extends FreeAnimation
{
    public AttackAnimation(int startRound, RobotAnimation robotAnim)
    {
        _startRound = startRound;
        _robotAnim = robotAnim;
        _attribute = _robotAnim.getAttacking(startRound);
        // The animation starts at startRound and lasts as long as the attack attribute's own
        // lifespan, so it ends when the attack does.
        _lifeSpan = new LifeSpan(startRound, _attribute.getLifeSpan().getDuration());

        _srcLoc = _robotAnim.getLocation(startRound); // XXX _robotAnim.getSpriteX(startRound), etc
        _srcType = _robotAnim.getType();
        _targetLoc = _attribute.getTarget();
        _attackType = _attribute.getType();

        _sprite = new Sprite();
        _graphicsList = Collections.singletonList(_sprite);
    }

    //----------------------------------------------------------------------
    // Abstract methods
    //----------------------------------------------------------------------

    protected int initZIndex()
    {
        // Air attacks draw at 31, just above airborne robots at 30; all others draw at 22, just
        // above ground robots at 20.
        if (_attackType == AttackingAttribute.TYPE_AIR)
            return ZINDEX_AIR_ATTACK;
        return ZINDEX_GROUND_ATTACK;
    }

    public void setAnimationContext(AnimationContext context)
    {
        _context = context;
        // A tank's effect sits on the target tile, not on the tank, and gets no rotation.
        if (_srcType == RobotType.TANK)
        {
            GameGrid grid = _context.getGrid();
            float x = grid.getMapTileX(_targetLoc.x());
            float y = grid.getMapTileY(_targetLoc.y());
            // Lifts the crosshair by half a grid tile.
            y -= grid.getTileSize() / 2;
            _sprite.setX(x);
            _sprite.setY(y);
        }
        else
        {
            int halfTileSize = _context.getArtLoader().getTileSize() / 2;
            int x = (int)_robotAnim.getSpriteX(_startRound);
            int y = (int)_robotAnim.getSpriteY(_startRound);
            Direction dir = _robotAnim.getFacingDirection(_startRound);
            // Pushes the effect half an art tile (16 pixels with 32-pixel tiles) toward the side
            // the robot faces; diagonal directions leave it on the robot's own position.
            if (dir == Direction.NORTH)         y -= halfTileSize;
            else if (dir == Direction.SOUTH)    y += halfTileSize;
            else if (dir == Direction.EAST)     x += halfTileSize;
            else if (dir == Direction.WEST)     x -= halfTileSize;
            _sprite.setRotateDegrees(_context.getGrid().getDirectionAngle(dir));
            _sprite.setX(x);
            _sprite.setY(y);
        }

        // XXX Set bigger or bolder (width, etc) image. Also translucent?
        _crossHairs = context.getArtLoader().getEffectsFaces()[1][1];
    }

    public List getGraphicsList(float roundNum)
    {
        if (_srcType == RobotType.TANK)
        {
            // crosshairs
            _sprite.setFace(_crossHairs);
            _sprite.setOpacity(0.5f);
        }
        else
        {
            // The lowercased type name must match the lowercase names ArtLoader uses for its
            // attack image keys.
            String robotName = _srcType.toString().toLowerCase();
            float progress = _attribute.getProgress(roundNum);
            int[] frames; // must match names in ArtLoader
            int i;
            if (_srcType == RobotType.FALCON)
            {
                frames = new int[]{0, 1, 2, 3, 4, 5, 2, 3, 4, 5};
                // Scales progress onto the ten-entry table. For example, progress 0.45 gives slot
                // 4, which holds frame 4, so the key ends in f05. The modulo wraps a progress of
                // exactly 1.0 back to slot 0.
                i = frames[(int)(progress * frames.length) % frames.length];
            }
            else if (_srcType == RobotType.SENTRY)
            {
                frames = new int[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
                i = frames[(int)(progress * frames.length) % frames.length];
            }
            else
            {
                // for now...
                return Collections.EMPTY_LIST;
            }
            // Gives keys such as teamb/attack/sentry32_f03. Team.A maps to teama and every other
            // team maps to teamb.
            String lookupString = (_robotAnim.getTeam() == Team.A ? "teama" : "teamb") + "/" + "attack/" + robotName + "32_f0" + (i + 1);
            SpriteFace face = (SpriteFace)_context.getArtLoader()._jonTest.get(lookupString);
            // A missing key fails loudly instead of drawing with a null face.
            if (face == null)
                throw new RuntimeException("Could not load " + lookupString);
            _sprite.setFace(face);
            _sprite.setOpacity(0.8f);
        }
        return _graphicsList;
    }


    private MapLocation         _srcLoc;
    private ObjectType          _srcType;
    private MapLocation         _targetLoc;
    private int                 _attackType;
    /**
     * One sprite, wrapped in an immutable single-element list, is moved and re-faced in place, and
     * that same list is returned on every call.
     */
    Sprite                      _sprite;
    List                        _graphicsList;
    AnimationContext            _context;
    RobotAnimation              _robotAnim;
    AttackingAttribute          _attribute;
    int                         _startRound;
    private SpriteFace          _crossHairs;
}
