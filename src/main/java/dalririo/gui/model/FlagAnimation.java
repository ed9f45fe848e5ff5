/*
 * Draws a team's flag as a four-frame loop that is never temporary, because it sets no lifespan.
 * Its position for each round comes from a round-keyed map filled by setLocationProvider with
 * either a fixed MapLocation or an ObjectAnimation whose sprite the flag follows.
 * setAnimationContext must run before getGraphicsList, which reads the context for the art and the
 * grid.
 */
package dalririo.gui.model;

import java.util.Collections;
import java.util.List;

import dalririo.common.MapLocation;
import dalririo.common.Team;
import dalririo.gui.graphics.Sprite;
import dalririo.gui.graphics.SpriteFace;
import dalririo.gui.util.ObjectTimeMap;

public class FlagAnimation extends FreeAnimation
{
    Sprite                       _sprite;
    List                         _graphicsList;
    AnimationContext             _context;
    Team                         _team;

    // map from round to either MapLocation or ObjectAnimation
    ObjectTimeMap                _locationProvider;

    public FlagAnimation(Team t)
    {
        _sprite = new Sprite();
        _graphicsList = Collections.singletonList(_sprite);
        _locationProvider = new ObjectTimeMap();
        _team = t;
    }

    public Team getTeam()
    {
        return _team;
    }

    //----------------------------------------------------------------------
    // Abstract methods
    //----------------------------------------------------------------------

    protected int initZIndex()
    {
        return Animation.ZINDEX_FLAG;
    }

    public void setAnimationContext(AnimationContext context)
    {
        _context = context;
    }

    /**
     * Registers obj under startRound. The next getGraphicsList call reads this map at the whole
     * round number.
     */
    public void setLocationProvider(Object obj, int startRound)
    {
        _locationProvider.put(startRound, obj);
    }

    public List getGraphicsList(float roundNum)
    {
        // Loops every 16 rounds. At round 20, 20/16 = 1.25 gives phase 0.25 and frame 1, so the
        // key is flag32_f02. At round 28, the IEEE remainder of 1.75 is -0.25, which is shifted to
        // 0.75, giving frame 3 and key flag32_f04.
        float phase = getPhase(ANIMATION_PERIOD, roundNum);
        int frameNumber = (int) (phase * NUM_FRAMES);
        // Team.A maps to teama and every other team maps to teamb.
        String lookupString = (getTeam() == Team.A ? "teama" : "teamb") + "/" + "flag32_f0" + (frameNumber + 1);
        SpriteFace face = (SpriteFace)_context.getArtLoader()._jonTest.get(lookupString);
        _sprite.setFace(face);
        int intRound = GameModel.roundFloor(roundNum);

        Object locProvider = _locationProvider.get(intRound);

        // When the map gives nothing for this round, the flag is not drawn.
        if (locProvider == null)
            return Collections.EMPTY_LIST;

        // A MapLocation pins the flag to the top-left of that tile on the grid.
        if (locProvider instanceof MapLocation)
        {
            MapLocation myLoc = (MapLocation)locProvider;
            _sprite.setX(_context.getGrid().getMapTileX(myLoc.x()));
            _sprite.setY(_context.getGrid().getMapTileY(myLoc.y()));
        }
        else if (locProvider instanceof ObjectAnimation)
        {
            ObjectAnimation anim = (ObjectAnimation)locProvider;
            _sprite.setX(anim.getSpriteX(roundNum));
            _sprite.setY(anim.getSpriteY(roundNum));
        }
        else
        {
            // Only these two provider types are accepted; any other type throws.
            throw new RuntimeException("Unknown object location provider: " + locProvider.getClass().getName());
        }

        return _graphicsList;
    }

    public static final float ANIMATION_PERIOD = 16.0f; // rounds per animation cycle
    public static final int NUM_FRAMES = 4;

}
