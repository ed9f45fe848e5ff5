package dalririo.gui.graphics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLDrawable;

/**
 * Manages ByteImages.
 */
public class ImageManager {
    /**
     * Maps each ByteImage to its GL texture id; keys use ByteImage identity since it does not
     * override equals.
     */
    private Map _boundTextures = new HashMap();

    /**
     * call at OpenGL pipeline level to cause the given image to become the current texture
     * loads the image to the GL if necessary.
     * image must be displayed by the same GL context which created it.
     * @param drawable - the drawable from the pipeline
     * @param img - image to load
     */
    public void bindImage(GLDrawable drawable, ByteImage img) {
        int texID;
        // The cache is not tied to a context, so using one manager across GL contexts would bind
        // ids from the wrong one.
        Integer texInteger = (Integer)_boundTextures.get(img);
        if(texInteger != null) {
            // image already loaded
            texID = texInteger.intValue();
        } else {
            // need to load new image
            texID = img.loadToGL(drawable);
            // add to cache
            _boundTextures.put(img, new Integer(texID));
        }
        drawable.getGL().glBindTexture(GL.GL_TEXTURE_2D, texID);
    }
    
    /**
     * @return a GraphicEvent that , when drawn, has the effect of unloading the given image.
     */
    public GraphicEvent unloadImageEvent(ByteImage img) {
        return new UnloadImageEvent(img);
    }

    /**
     * Call in OpenGL pipeline to remove the OpenGL hardware resources
     * associated with the given image.
     * @param drawable the drawable in which the image is currently loaded
     * @param img the image to unload
     */
    public void unloadImage(GLDrawable drawable, ByteImage img) {
        Integer texInteger = (Integer)_boundTextures.get(img);
        int []id = new int[1];
        // An image that was never loaded is ignored.
        if(texInteger != null) {
            id[0] = texInteger.intValue();
            drawable.getGL().glDeleteTextures(1, id);
            _boundTextures.remove(img);
        }
    }

    /**
     * Call in OpenGL pipeline to remove all OpenGL hardware resources
     * associated with images in this cache.
     * @param drawable the drawable in which the images are currently loaded
     */
    public void unloadAllImages(GLDrawable drawable) {
        // Deletes every cached texture in the current context and forgets them, so later binds
        // reload from pixels.
        Iterator it = _boundTextures.values().iterator();
        GL gl = drawable.getGL();
        int id[] = new int[1];
        while (it.hasNext()) {
            Integer texInteger = (Integer)it.next();
            id[0] = texInteger.intValue();
            gl.glDeleteTextures(1, id);
        }
        _boundTextures.clear();
    }
    
    /**
     * Defers the unload until the event is drawn, when a GL context is current.
     */
    private class UnloadImageEvent extends GraphicEvent {
        private ByteImage _image;
        
        public UnloadImageEvent(ByteImage image) {
            _image = image;
        }

        /* (non-Javadoc)
         * @see dalririo.gui.graphics.GraphicEvent#fire(net.java.games.jogl.GLDrawable)
         */
        public void fire(GLDrawable drawable) {
            unloadImage(drawable, _image);
        }
    }
}
