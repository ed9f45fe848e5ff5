package dalririo.gui.graphics;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLDrawable;

/**
 * draws a rectangle, axis-aligned.
 * 
 * rectangle defined by two corner points. Call setRect with desired values
 * to make a 2D rectangle
 */
public class RectangleGraphic implements Graphic {

    /**
     * x-coordinate of the first corner point
     */
    private float _x1; 
    
    /**
     * y-coordinate of the first corner point
     */
    private float _y1;

    /**
     * x-coordinate of the opposite corner point
     */
    private float _x2;
    
    /**
     * y-coordinate of the opposite corner point
     */
    private float _y2;
    
    /**
     * amount of red for the rectangle's color
     */
    private float _red;
    
    /**
     * amount of green for the rectangle's color
     */
    private float _green;
    
    /**
     * amount of blue for the rectangle's color
     */
    private float _blue;
    
    /**
     * alpha value for the rectangle (0.0 - 1.0)
     */
    private float _opacity = 1.0f;
    
    /**
     * Constructs a <code>RectangleGraphic</code> with a given rectangle and color.
     * 
     * @param x1 the x coordinate of the first corner
     * @param y1 the y coordinate of the first corner
     * @param x2 the x coordinate of the opposite coordinate
     * @param y2 the y coordinate of the opposite coordinate
     */
    public RectangleGraphic(float x1, float y1, float x2, float y2,
            float red, float green, float blue) {
        
        _x1 = x1;
        _y1 = y1;
        _x2 = x2;
        _y2 = y2;
        _red = red;
        _green = green;
        _blue = blue;
    }

    /**
     * Sets the rectangle's opacity. 
     * 
     * @param opacity the opacity as a value from 0.0 to 1.0
     */
    public void setOpacity(float opacity) {
        _opacity = opacity;
    }
    
    /**
     * Gets the rectangle's opacity.
     * 
     * @return the opacity as a value from 0.0 to 1.0
     */
    public float getOpacity() {
        return _opacity;
    }
    
    /**
     * Sets the rectangle's size and position.
     * 
     * @param x1 the x coordinate of the first corner
     * @param y1 the y coordinate of the first corner
     * @param x2 the x coordinate of the opposite coordinate
     * @param y2 the y coordinate of the opposite coordinate
     */
    public void setRect(float x1, float y1, float x2, float y2) {
        _x1 = x1;
        _y1 = y1;
        _x2 = x2;
        _y2 = y2;
    }
    
    /**
     * Sets the rectangle's color.
     * 
     * @param red the amount of red
     * @param green the amount of green
     * @param blue the amount of blue
     */
    public void setColor(float red, float green, float blue) {
        _red = red;
        _green = green;
        _blue = blue;
    }
    
    /**
     * Gets the x coordinate of the first corner.
     * 
     * @return the x (the first coordinate of the first corner that was specified)
     */
    public float getX1() {
        return _x1;
    }
    
    /**
     * Sets the x coordinate of the first corner.
     * 
     * @param x1 the x coordinate
     */
    public void setX1(float x1) {
        _x1 = x1;
    }
    
    /**
     * Gets the y coordinate of the first corner.
     * 
     * @return the y ( the second coordinate of the first corner that was specified)
     */
    public float getY1() {
        return _y1;
    }
    
    /**
     * Sets the y coordinate of the first corner.
     * 
     * @param y1 the y coordinate
     */
    public void setY1(float y1) {
        _y1 = y1;
    }
    
    /**
     * Gets the x coordinate of the opposite corner.
     * 
     * @return the x (the first coordinate of the opposite corner that was specified)
     */
    public float getX2() {
        return _x2;
    }
    
    /**
     * Sets the x coordinate of the opposite corner.
     * 
     * @param x2 the x coordinate
     */
    public void setX2(float x2) {
        _x2 = x2;
    }
   
    /**
     * Gets the y coordinate of the opposite corner.
     * 
     * @return the y (the second coordinate of the opposite corner that was specified)
     */
    public float getY2() {
        return _y2;
    }
    
    /**
     * Sets the y coordinate of the opposite corner.
     * 
     * @param y2 the y coordinate
     */
    public void setY2(float y2) {
        _y2 = y2;
    }
    
    /**
     * Gets the amount of red.
     * 
     * @return the amount of red (0.0 - 1.0)
     */
    public float getRed() {
        return _red;
    }
    
    /**
     * Sets the amount of red.
     * 
     * @param red the amount of red (0.0 - 1.0)
     */
    public void setRed(float red) {
        _red = red;
    }
    
    /**
     * Gets the amount of green.
     * 
     * @return the amount of green (0.0 - 1.0)
     */
    public float getGreen() {
        return _green;
    }
    
    /**
     * Sets the amount of green.
     * 
     * @param green the amount of green (0.0 - 1.0)
     */
    public void setGreen(float green) {
        _green = green;
    }
    
    /**
     * Gets the amount of blue.
     * 
     * @return the amount of blue (0.0 - 1.0)
     */
    public float getBlue() {
        return _blue;
    }
    
    /**
     * Sets the amount of blue.
     * 
     * @param blue the amount of blue (0.0 - 1.0)
     */
    public void setBlue(float blue) {
        _blue = blue;
    }

    /* (non-Javadoc)
     * @see dalririo.gui.graphics.Graphic#drawGL(net.java.games.jogl.GLDrawable)
     */
    public void drawGL(GLDrawable drawable) {

        GL gl = drawable.getGL();

        // Opacity only has effect if blending is enabled by the caller.
        gl.glColor4f(_red, _green, _blue, _opacity);

        gl.glMatrixMode(GL.GL_MODELVIEW);
        // The push/pop pair keeps the modelview matrix unchanged for later graphics, even though
        // nothing here transforms it.
        gl.glPushMatrix();

        // Texturing is off during the quad so the flat colour is not multiplied by a bound
        // texture, then turned back on.
        gl.glDisable(GL.GL_TEXTURE_2D);
        // Corners are used as given, so x1 greater than x2 still draws the same rectangle with
        // reversed winding.
        gl.glBegin(GL.GL_QUADS);
        gl.glVertex2f(_x1, _y1);
        gl.glVertex2f(_x2, _y1);
        gl.glVertex2f(_x2, _y2);
        gl.glVertex2f(_x1, _y2);
        gl.glEnd();

        gl.glEnable(GL.GL_TEXTURE_2D);
        
        gl.glPopMatrix();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("<RectangleGraphic");
        buf.append(" x1=");
        buf.append(_x1);
        buf.append(" y1=");
        buf.append(_y1);
        buf.append(" x2=");
        buf.append(_x2);
        buf.append(" y2=");
        buf.append(_y2);
        buf.append(" red=");
        buf.append(_red);
        buf.append(" green=");
        buf.append(_green);
        buf.append(" blue=");
        buf.append(_blue);
        // Opacity is not included in the text.
        buf.append(">");
        return buf.toString();
    }
}
