package dalririo.gui.graphics;

import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLU;

/**
 * Loads an image into packed 0xAARRGGBB pixels and uploads it as a mipmapped OpenGL texture;
 * _textureFormat picks the internal format requested from GL.
 */
public class ByteImage extends PixelArray {
    /**
     * Holds the RGBA buffer built by prebuffer() until the next loadToGL consumes it, so the
     * conversion can be done off the GL thread.
     */
    private ByteBuffer _prebuffer = null;
    
    public static final int FORMAT_RGBA8 = GL.GL_RGBA8;
    public static final int FORMAT_RGB8 = GL.GL_RGB8;
    public static final int FORMAT_RGB4 = GL.GL_RGB4;
    
    private int _textureFormat = FORMAT_RGBA8;
    
    public ByteImage(String resource) {
        // The stream is resolved relative to this class's package unless the path starts with a
        // slash; a missing resource gives a null stream.
        create(getClass().getResourceAsStream(resource));
    }
    
    public ByteImage(InputStream input) {
        create(input);
    }
    
    public ByteImage(BufferedImage img) {
        create(img);
    }
    
    public ByteImage(ByteImage img) {
        // Shares the pixel-copy constructor, then also carries the texture format, which the
        // PixelArray overload leaves at FORMAT_RGBA8.
        this((PixelArray) img);
        _textureFormat = img._textureFormat;
    }
    
    /**
     * Copy constructor
     * XXX: should this be public?
     */
    public ByteImage(PixelArray pix) {
        _width = pix._width;
        _height = pix._height;
        // FIXME: potential performance problem
        _pixels = (int[]) pix._pixels.clone();
    }
    
    private ByteImage() {
        /* do nothing */
    }
    
    /** Default is FORMAT_RGBA8. */
    public void setTextureFormat(int format) {
        _textureFormat = format;
    }
    
    public static ByteImage getHalfResImage(ByteImage img) {
        ByteImage newImage = getHalfResImage((PixelArray) img);
        newImage._textureFormat = img._textureFormat;
        return newImage;
    }
    
    /**
     * Box-filters each 2x2 block into one pixel; an odd width or height drops the last column or
     * row, e.g. 5x3 becomes 2x1.
     */
    public static ByteImage getHalfResImage(PixelArray pix) {
        ByteImage img = new ByteImage();
        int width = pix._width / 2;
        int height = pix._height / 2;
        img._width = width;
        img._height = height;
        img._pixels = new int[width * height];
        
        int[] oldPixels = pix._pixels;
        
        for(int y = 0; y < height; y++) {
            for(int x = 0; x < width; x++) {
                // Source rows are pix._width pixels wide, an odd last column included, so this is
                // the top-left of the block at (2x, 2y).
                int baseIndex = y * 2 * pix._width + x * 2;
                
                int pix1 = oldPixels[baseIndex];
                int pix2 = oldPixels[baseIndex + 1];
                int pix3 = oldPixels[baseIndex + pix._width];
                int pix4 = oldPixels[baseIndex + pix._width + 1];
                
                int newPix = 0;
                // Average the four pixels; the low two bits of every channel are
                // dropped so the sums cannot carry into the neighbouring channel, and the
                // unsigned shift keeps alpha from sign-extending.
                newPix += (pix1 & 0xfcfcfcfc) >>> 2;
                // Each quarter is at most 0x3f per channel, so four of them sum to at most 0xfc
                // and never carry; the result is slightly darker, by up to 3 per channel.
                newPix += (pix2 & 0xfcfcfcfc) >>> 2;
                newPix += (pix3 & 0xfcfcfcfc) >>> 2;
                newPix += (pix4 & 0xfcfcfcfc) >>> 2;
                
                img._pixels[width * y + x] = newPix;
            }
        }
        return img;
    }

    private void create(InputStream input) {
        BufferedImage img = null;
        // The stream is closed whether or not it could be read; an IOException propagates unchecked.
        try (InputStream in = input) {
            img = ImageIO.read(in);
        } catch(IOException io) {
            throw new RuntimeException(io);
        }
        // ImageIO.read returns null for an unrecognised format, which then fails in
        // create(BufferedImage) on getWidth.
        create(img);
    }

    /**
     * colorize a copy of this image's pixels with given RGB frac values
     * @param redFrac the red amount to colorize (0 to 1)
     * @param greenFrac the green amount to colorize (0 to 1)
     * @param blueFrac the blue amount to colorize (0 to 1)
     * @return a colorized copy of this ByteImage
     */
    public ByteImage colorize(float redFrac, float greenFrac, float blueFrac) {
        ByteImage image = new ByteImage(this);
        for(int i=0; i<image._pixels.length; i++) {
            image._pixels[i] = colorize(image._pixels[i], redFrac, greenFrac, blueFrac);
        }
        return image;
    }

    /**
     * replace the blue pixels of a copy of this image with given RGB
     * @param redFrac the red amount to colorize (0 to 1)
     * @param greenFrac the green amount to colorize (0 to 1)
     * @param blueFrac the blue amount to colorize (0 to 1)
     * @return a copy of this ByteImage with its blue pixels replaced
     */
    public ByteImage replaceBlue(float redFrac, float greenFrac, float blueFrac) {
        ByteImage image = new ByteImage(this);
        for(int i=0; i<image._pixels.length; i++) {
            image._pixels[i] = replaceBlue(image._pixels[i], redFrac, greenFrac, blueFrac);
        }
        return image;
    }
    
    // replace blue pixel with requested RGB
    private static int replaceBlue(int pixel, float redFrac, float greenFrac,
            float blueFrac) {
        float red, green, blue;
        float minVal = 1;
        float maxVal = 0;
        
        // Channels are scaled by 1/256, not 1/255, so 255 maps to about 0.996 and converting back
        // with *256 stays within 0..255.
        red = ((pixel >> 16) & 0xff) / 256f;
        if(red < minVal) minVal = red;
        if(red > maxVal) maxVal = red;
        
        green = ((pixel >> 8) & 0xff) / 256f;
        if(green < minVal) minVal = green;
        if(green > maxVal) maxVal = green;
        
        blue = ((pixel >> 0) & 0xff) / 256f;
        if(blue < minVal) minVal = blue;
        if(blue > maxVal) maxVal = blue;
        
        // Only pixels whose blue channel is the largest are recoloured; ties with red or green
        // count as blue, and pure grey qualifies too.
        if(blue < maxVal) {
            // not blue enough to change - answer original color
            return pixel;
        }

        // The pixel's own spread between brightest and darkest channel is kept, so shading
        // survives; e.g. min 0.2, max 0.6 with redFrac 1 gives red 0.6.
        float diffVal = maxVal - minVal;
        red = minVal + diffVal * redFrac;
        green = minVal + diffVal * greenFrac;
        blue = minVal + diffVal * blueFrac;
        
        // Alpha is carried over unchanged; fractions above 1 would push a channel past 0xff into
        // the next byte.
        int newPixel = pixel & 0xff000000;
        
        newPixel |= (int) (red * 256) << 16;
        newPixel |= (int) (green * 256) << 8;
        newPixel |= (int) (blue * 256) << 0;

        return newPixel;
    }
    
    // colorize given pixel with requested RGB values
    private static int colorize(int pixel, float redFrac, float greenFrac,
            float blueFrac) {
        float red, green, blue;
        float minVal = 1;
        float maxVal = 0;
        
        red = ((pixel >> 16) & 0xff) / 256f;
        if(red < minVal) minVal = red;
        if(red > maxVal) maxVal = red;
        
        green = ((pixel >> 8) & 0xff) / 256f;
        if(green < minVal) minVal = green;
        if(green > maxVal) maxVal = green;
        
        blue = ((pixel >> 0) & 0xff) / 256f;
        if(blue < minVal) minVal = blue;
        if(blue > maxVal) maxVal = blue;
        
        // Same recolouring as replaceBlue but applied to every pixel regardless of hue; a grey
        // pixel has zero spread and stays grey.
        float diffVal = maxVal - minVal;
        red = minVal + diffVal * redFrac;
        green = minVal + diffVal * greenFrac;
        blue = minVal + diffVal * blueFrac;
        
        int newPixel = pixel & 0xff000000;
        
        newPixel |= (int) (red * 256) << 16;
        newPixel |= (int) (green * 256) << 8;
        newPixel |= (int) (blue * 256) << 0;

        return newPixel;
    }
    

    private void create(BufferedImage img) {
        _width = img.getWidth();
        _height = img.getHeight();
        _pixels = new int[_width * _height];
        
        try {
            // Grabs into the default ARGB model with scan width _width, matching the PixelArray
            // row-major layout.
            new PixelGrabber(img, 0, 0, _width, _height, _pixels, 0, _width).grabPixels();
        } catch(InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }
    
    /** Calls toBuffer() if not already called. */
    public void prebuffer() {
        // A second call before loadToGL does nothing, so the buffer is built at most once per
        // upload.
        if(_prebuffer == null) {
            _prebuffer = toBuffer();
        }
    }
    
    public int loadToGL(GLDrawable drawable) {
        GL gl = drawable.getGL();
        GLU glu = drawable.getGLU();
        
        // create texture number
        int []textureNumArray = new int[1];
        gl.glGenTextures(1, textureNumArray);
        int textureNum = textureNumArray[0];
        
        // Bind the number we previously got to be the current texture.
        // All future OpenGL calls for GL_TEXTURE_2D will now modify
        // this texture.
        gl.glBindTexture(GL.GL_TEXTURE_2D, textureNum);

        // The prebuffer is used for one upload only; a later load of the same image rebuilds it
        // from _pixels.
        ByteBuffer buffer = _prebuffer;
        if(buffer != null) {
            _prebuffer = null; /* discard */
        } else {
            buffer = toBuffer();
        }
        
        // The buffer is always RGBA bytes; _textureFormat only selects how GL stores it.
        glu.gluBuild2DMipmaps(GL.GL_TEXTURE_2D, _textureFormat, _width, _height,
                GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, buffer);
        return textureNum;
    }
    
    private ByteBuffer toBuffer() {
        // Four bytes per pixel; the buffer is left with its position at the end, not flipped.
        ByteBuffer buffer = ByteBuffer.allocateDirect(_width * _height * 4);
        // Rows go bottom-up because OpenGL texture rows start at the bottom, the reverse of
        // PixelArray.
        for(int row = _height- 1; row >= 0; row--) {
            for(int col = 0; col < _width; col++) {
                int pixel = _pixels[row * _width + col];

                // rows are written bottom-up, each pixel as R, G, B, A bytes
                buffer.put((byte) ((pixel >> 16) & 0xff));
                buffer.put((byte) ((pixel >> 8) & 0xff));
                buffer.put((byte) ((pixel >> 0) & 0xff));
                // Alpha comes last to match the GL_RGBA layout handed to gluBuild2DMipmaps.
                buffer.put((byte) ((pixel >> 24) & 0xff));
            }
        }
        return buffer;
    }
}
