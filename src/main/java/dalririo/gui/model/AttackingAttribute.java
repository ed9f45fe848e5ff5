package dalririo.gui.model;

import dalririo.common.MapLocation;

/**
 * Defines the attribute of a robot attacking the ground or air.
 */
public class AttackingAttribute extends ObjectAttribute
{
    /**
     * @param type TYPE_GROUND or TYPE_AIR
     */
    public AttackingAttribute(  MapLocation target,
                                int type,
                                int startRound,
                                int duration )
    {
        super(startRound, duration);
        _target = target;
        _type = type;
    }

    /**
     * @return the location being attacked
     */
    public MapLocation getTarget() {
        return _target;
    }

    /**
     * Returns TYPE_GROUND or TYPE_AIR, which AttackAnimation uses to pick its z-index.
     */
    public int getType() {
        return _type;
    }

    public static final int TYPE_GROUND = 1;
    public static final int TYPE_AIR = 2;

    private MapLocation         _target;
    public int                 _type;
}
