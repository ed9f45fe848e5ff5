package dalririo.gui.graphics;

import net.java.games.jogl.GLDrawable;

/**
 * Base class for Graphic events that, when queued for drawing, perform some action
 * in an existing Graphics pipeline.
 */
public abstract class GraphicEvent implements Graphic {

    /* (non-Javadoc)
     * @see dalririo.gui.graphics.Graphic#drawGL(net.java.games.jogl.GLDrawable)
     */
    public void drawGL(GLDrawable drawable) {
        // Events run at the point in the draw list where they are queued, on the rendering thread.
        fire(drawable);
    }
    
    /**
     * Perform the event action.
     */
    public abstract void fire(GLDrawable drawable);
}
