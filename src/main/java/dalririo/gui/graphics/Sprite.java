package dalririo.gui.graphics;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLDrawable;

/**
 * A Sprite represents an image of a robot or
 * other game object anywhere on the field. If you animate the robots moving 
 * around the display, you will create updated and re-rendered Sprites
 */
public class Sprite implements Graphic {
    /**
     * the face of the sprite
     */
    private SpriteFace _face;
    
    /**
     * the x coordinate of the sprite's center
     */
    private float _x;
    
    /**
     * the y coordinate of the sprite's center
     */
    private float _y;
    
    /**
     * the number of degrees to rotate the sprite around its center
     */
    private float _rotateDegrees;

    /**
     * the value of scaling to apply to the sprite
     */
    private float _scale;

    /**
     * the value specifying the sprite's opacity (0 to 1)
     */
    private float _opacity = 1.0f;

    /**
     * Constructs a <code>Sprite</code> with no current face.
     */
    public Sprite() {
        // A sprite made without a face throws on drawGL or on getWidth/getHeight until setFace is
        // called.
        this(null);
    }
    
    /**
     * Creates a <code>Sprite</code> with a given sprite face.
     * 
     * @param face the sprite face
     */
    public Sprite(SpriteFace face) {
        this(face, 0, 0);
    }
    
    /**
     * Creates a <code>Sprite</code> with a given sprite face and position.
     * 
     * @param face the sprite face
     * @param x the x coordinate of the sprite's center
     * @param y the y coordinate of the sprite's center
     */
    public Sprite(SpriteFace face, float x, float y) {
        this(face, x, y, 0f, 1f);
    }
    
    /**
     * Creates a <code>Sprite</code> with a given sprite face, position, and rotation
     * degrees.
     * 
     * @param face the sprite face
     * @param x the x coordinate of the sprite's center
     * @param y the y coordinate of the sprite's center
     * @param rotateDegrees the number of degrees to rotate the sprite
     */
    public Sprite(SpriteFace face, float x, float y, float rotateDegrees) {
        this(face, x, y, rotateDegrees, 1f);
    }
    
    /**
     * Creates a <code>Sprite</code> with the given parameter values.
     * 
     * @param face the sprite face
     * @param x the x coordinate of the sprite's center
     * @param y the y coordinate of the sprite's center
     * @param rotateDegrees the number of degrees to rotate the sprite
     * @param scale the amount of scale to apply
     */
    public Sprite(SpriteFace face, float x, float y, float rotateDegrees, float scale) {
        _face = face;
        _x = x;
        _y = y;
        _rotateDegrees = rotateDegrees;
        _scale = scale;
    }
    
    /**
     * Gets the face of the sprite.
     * 
     * @return the sprite face
     */
    public SpriteFace getFace() {
        return _face;
    }
    
    /**
     * Sets the face of the sprite.
     * 
     * @param face the sprite face
     */
    public void setFace(SpriteFace face) {
        _face = face;
    }
    
    /**
     * Gets the x coordinate of the sprite's center.
     * 
     * @return the x coordinate
     */
    public float getX() {
        return _x;
    }
    
    /**
     * Sets the x coordinate of the sprite's center.
     * 
     * @param x the x coordinate
     */
    public void setX(float x) {
        _x = x;
    }
    
    /**
     * Gets the y coordinate of the sprite's center.
     * 
     * @return the y coordinate
     */
    public float getY() {
        return _y;
    }
    
    /**
     * Sets the y coordinate of the sprite's center.
     * 
     * @param y the y coordinate
     */
    public void setY(float y) {
        _y = y;
    }
    
    /**
     * Gets the number of degrees to rotate the sprite.
     * 
     * @return the degrees
     */
    public float getRotateDegrees() {
        return _rotateDegrees;
    }
    
    /**
     * Sets the number of degrees to rotate the sprite.
     * 
     * @param rotateDegrees the number of degrees
     */
    public void setRotateDegrees(float rotateDegrees) {
        _rotateDegrees = rotateDegrees;
    }
        
    /**
     * Gets the value of scaling to apply to the sprite as it is drawn.
     * 
     * @return the scale
     */
    public float getScale() {
        return _scale;
    }
    
    /**
     * Sets the value of scaling to apply to the sprite as it is drawn.
     * 
     * @param scale the scale
     */
    public void setScale(float scale) {
        _scale = scale;
    }
    
    /**
     * Sets the sprite's opacity. 
     * 
     * @param opacity the opacity as a value from 0.0 to 1.0
     */
    public void setOpacity(float opacity) {
        _opacity = opacity;
    }
    
    /**
     * Gets the sprite's opacity.
     * 
     * @return the opacity as a value from 0.0 to 1.0
     */
    public float getOpacity() {
        return _opacity;
    }
    
    /**
     * Gets the sprite width in pixels.
     * 
     * @return the width in pixels
     */
    public float getWidth() {
        return _face.getWidth();
    }
    
    /**
     * Gets the sprite height in pixels.
     * 
     * @return the height in pixels
     */
    public float getHeight() {
        return _face.getHeight();
    }
    
    public void drawGL(GLDrawable drawable) {
        GL gl = drawable.getGL();
        // The face's texture must be bound before glBegin, since binding is not allowed inside a
        // begin/end pair.
        getFace().bindImage(drawable);
        // White keeps texture colours unchanged; only alpha is modulated by opacity.
        gl.glColor4f(1.0f, 1.0f, 1.0f, _opacity);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPushMatrix();
        // Transforms apply in reverse order to the vertices: size, then scale, then rotate about
        // the centre, then move to (x, y).
        gl.glTranslatef(getX(), getY(), 0f /* no z translation */);
        gl.glRotatef(getRotateDegrees(), 0.0f, 0.0f, 1.0f);
        gl.glScalef(getScale(), getScale(), 1.0f /* no z scaling */);
        // A 40x20 face at scale 1 makes the unit quad span 40 by 20 units.
        gl.glScalef(getWidth() / 2f /* the quad spans -1..1, so halve the size */, getHeight() / 2f, 1.0f /* no z scaling */);
        gl.glBegin(GL.GL_QUADS);
        // Each texCoord index is paired with the corner it is emitted before; reordering would
        // flip or rotate the image.
        getFace().texCoord(gl, SpriteFace.TOP_LEFT);
        gl.glVertex2f(-1.0f, -1.0f);
        getFace().texCoord(gl, SpriteFace.BOTTOM_LEFT);
        gl.glVertex2f(-1.0f,  1.0f);
        getFace().texCoord(gl, SpriteFace.BOTTOM_RIGHT);
        gl.glVertex2f( 1.0f,  1.0f);
        getFace().texCoord(gl, SpriteFace.TOP_RIGHT);
        gl.glVertex2f( 1.0f, -1.0f);
        gl.glEnd();
        gl.glPopMatrix();
    }
}
