package dalririo.gui.graphics;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLDrawable;

/**
 * A <code>Sprite</code> that does not use alpha-blending.
 */
public class OpaqueSprite extends Sprite {

    /**
     * Constructs an OpaqueSprite.
     */
    public OpaqueSprite() {
        super();
    }

    /**
     * Constructs an OpaqueSprite with a given sprite face.
     * 
     * @param face the sprite face
     */
    public OpaqueSprite(SpriteFace face) {
        super(face);
    }

    /**
     * Constructs an OpaqueSprite with a given sprite face and position.
     * 
     * @param face the sprite face
     * @param x the x coordinate of the sprite's center
     * @param y the y coordinate of the sprite's center
     */
    public OpaqueSprite(SpriteFace face, float x, float y) {
        super(face, x, y);
    }

    /**
     * Constructs an OpaqueSprite with a given sprite face, position, and rotation
     * degrees.
     * 
     * @param face the sprite face
     * @param x the x coordinate of the sprite's center
     * @param y the y coordinate of the sprite's center
     * @param rotateDegrees the number of degrees to rotate the sprite
     */
    public OpaqueSprite(SpriteFace face, float x, float y, float rotateDegrees) {
        super(face, x, y, rotateDegrees);
    }

    /**
     * Constructs an OpaqueSprite with the given parameter values.
     * 
     * @param face the sprite face
     * @param x the x coordinate of the sprite's center
     * @param y the y coordinate of the sprite's center
     * @param rotateDegrees the number of degrees to rotate the sprite
     * @param scale the amount of scale to apply
     */
    public OpaqueSprite(SpriteFace face, float x, float y, float rotateDegrees, float scale) {
        super(face, x, y, rotateDegrees, scale);
    }
    
    /**
     * Draws the sprite without alpha-blending.
     * 
     * @param drawable the drawing context
     */
    public void drawGL(GLDrawable drawable) {
        GL gl = drawable.getGL();
        // Blending is enabled again afterwards whatever state it had before, so callers should
        // expect GL_BLEND on.
        gl.glDisable(GL.GL_BLEND);
        super.drawGL(drawable);
        gl.glEnable(GL.GL_BLEND);
    }
}
