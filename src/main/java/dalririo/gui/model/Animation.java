package dalririo.gui.model;

import java.util.Comparator;
import java.util.List;

public abstract class Animation
{
    public Animation()
    {
        // Each new animation takes the next ID from a shared static counter, so IDs follow
        // creation order; the increment is not synchronized.
        _uniqueID = _nextUniqueID++;
    }

    /**
     * @return True if the animation has a life span
     */
    public final boolean isTemporary()
    {
        return getLifeSpan() != null;
    }

    /**
     * @return the life span of this animation, or null if no such span exists
     */
    public LifeSpan getLifeSpan()
    {
        return _lifeSpan;
    }

    protected LifeSpan _lifeSpan = null;


    protected abstract int initZIndex();

    /**
     * @return the z-index of this animation
     */
    public final int getZIndex()
    {
        // -1 means not yet computed; initZIndex runs once on first use and the result is cached,
        // so it must not depend on state that changes later.
        if ( _zIndex < 0 )
            _zIndex = initZIndex();
        return _zIndex;
    }

    /**
        Returns a value 0.0-1.0 indicating the progress through the
        animation (via its lifespan).
        @return 0.0..1.0
    */
    public float getProgress(float round)
    {
        return LifeSpan.getProgress(getLifeSpan(), round);
    }

    /**
        Returns the fractional portion of the value divided by the period.
        @param period the length of one cycle
        @param value the position to compute the phase for
        @return a value 0..1 indicating the position within the cycle
     */
    static float getPhase(float period, float value)
    {
        // IEEEremainder rounds to the nearest integer, so the result lies in -0.5..0.5, not 0..1;
        // the negative case is shifted up below.
        float fraction = (float)Math.IEEEremainder(value/period, 1.0);
        // Example: period 16, value 28 gives 1.75, remainder -0.25, returned as 0.75.
        if ( fraction < 0.0f )
            fraction = fraction + 1.0f;
        return fraction;
    }

    /**
     * Sets the animation context.
     */
    public abstract void setAnimationContext(AnimationContext ctx);

    /**
     * Returns a list that contains graphic objects that represent the
     * animation.
     */
    public abstract List getGraphicsList(float roundNum);


    private int _zIndex = -1;


    public static final int ZINDEX_TERRAIN = 0;

        public static final int ZINDEX_MINE = 5;

    public static final int ZINDEX_GROUND_DEAD = 19;
        public static final int ZINDEX_GROUND = 20;
        public static final int ZINDEX_GROUND_ATTACK = 22;
        public static final int ZINDEX_GROUND_EXPLOSION = 23;

        public static final int ZINDEX_AIR_DEAD = 29;
        public static final int ZINDEX_AIR = 30;
        public static final int ZINDEX_AIR_ATTACK = 31;
        public static final int ZINDEX_AIR_EXPLOSION = 32;

    public static final int ZINDEX_FLAG = 40;

    /**
     * A comparator that compares animations according to their z-index.
     * Two animations having same z-index are compared by their animation
     * unique ID.
     */
    public static final Comparator ZINDEX_COMPARATOR = ZIndexComparator.SINGLETON;

    /**
     * Orders by z-index, then by creation order, so animations with equal z-index still compare
     * unequal and keep a stable draw order.
     */
    private static class ZIndexComparator implements Comparator
    {
        static ZIndexComparator SINGLETON = new ZIndexComparator();

        /**
         * Only this single instance counts as equal to the comparator.
         */
        public boolean      equals(Object obj)              { return obj == this; }

        public int          compare(Object obj1, Object obj2)
        {
            Animation   a1 = (Animation)obj1;
            Animation   a2 = (Animation)obj2;

            int  z1 = a1.getZIndex();
            int  z2 = a2.getZIndex();

            // Compare the z-indexes
            if ( z1 < z2 )
                return -1;
            else if ( z1 > z2 )
                return 1;


            // Compare the unique-IDs (creation order)
            if ( a1._uniqueID < a2._uniqueID )
                return -1;
            else if ( a1._uniqueID > a2._uniqueID )
                return 1;

            // Reached only when an animation is compared with itself, since unique IDs differ
            // otherwise.
            return 0;
        }
    }

    private long            _uniqueID;

    private static long     _nextUniqueID = 1;
}
