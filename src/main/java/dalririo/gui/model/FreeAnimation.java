/*
 * Abstract Animation subtype that adds no state or behaviour; it redeclares the three abstract
 * methods its subclasses implement.
 */
package dalririo.gui.model;

import java.util.List;

public abstract class FreeAnimation extends Animation
{
    public FreeAnimation() {}

    //----------------------------------------------------------------------
    // Abstract methods
    //----------------------------------------------------------------------

    protected abstract int initZIndex();

    public abstract void setAnimationContext(AnimationContext ctx);

    public abstract List getGraphicsList(float roundNum);
}
