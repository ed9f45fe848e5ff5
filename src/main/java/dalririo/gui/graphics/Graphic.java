package dalririo.gui.graphics;

import net.java.games.jogl.GLDrawable;

/**
 * Interface for an object that knows how to draw itself.
 */
interface Graphic {
    /**
     * OpenGL-level drawing.
     */
    void drawGL(GLDrawable drawable);    
}
