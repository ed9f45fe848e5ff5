/*
 * Describes one rectangular region of a ByteImage and works out its texture coordinates once, when
 * it is built. The createArray overloads cut an image into a grid of such faces, all sharing the
 * same image and manager. To draw, a caller calls bindImage, which passes the image to the
 * ImageManager, then calls texCoord for each corner just before emitting that vertex.
 */
package dalririo.gui.graphics;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLDrawable;

/**
 * A SpriteFace encapsulates an image and geometry parameters necessary
 * to draw a rectangle shaped sprite
 * Regardless of the dimensions, the vertices of the corners of the 
 * rectangle are numbered starting from the lower left corner and numbering 
 * counterclockwise.
 */
public class SpriteFace {
    ImageManager _manager;
    ByteImage _image;

    // Texture coordinates are computed once and stored here
    float _textureLeft, _textureBottom, _textureRight, _textureTop;
    /**
     * Pixel rectangle within the image, measured from the image's top-left corner.
     */
    int _leftPixel, _topPixel, _width, _height;

    public static final int BOTTOM_LEFT = 0;
    public static final int BOTTOM_RIGHT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int TOP_LEFT = 3;

    public static SpriteFace[][] createArray(ImageManager mngr,
                                             ByteImage img,
                                             int tileSize) {
        return createArray(mngr, img, tileSize, tileSize, 0);
    }
    public static SpriteFace[][] createArray(ImageManager mngr,
                                             ByteImage img,
                                             int tileSizeX,
                                             int tileSizeY,
                                             int padding) {
        // Integer division drops partial tiles: a 100-pixel-wide image with 32-pixel tiles gives 3
        // columns, and the last 4 pixels are never used.
        return createArray(mngr, img, tileSizeX, tileSizeY,
                           img.getWidth() / tileSizeX,
                           img.getHeight() / tileSizeY,
                           padding);
    }
    public static SpriteFace[][] createArray(ImageManager mngr,
                                             ByteImage img,
                                             int tileSizeX,
                                             int tileSizeY,
                                             int numWide,
                                             int numHigh) {
        return createArray(mngr, img, tileSizeX, tileSizeY, numWide, numHigh, 0);
    }
    public static SpriteFace[][] createArray(ImageManager mngr,
                                             ByteImage img,
                                             int tileSizeX,
                                             int tileSizeY,
                                             int numWide,
                                             int numHigh,
                                             int padding) {
        // Indexed as [row][col], so the first index runs down the image and the second runs
        // across.
        SpriteFace[][] array = new SpriteFace[numHigh][numWide];
        for (int row = 0; row < numHigh; row++) {
            for (int col = 0; col < numWide; col++) {
                // Padding trims each tile on all four sides. With 32-pixel tiles and padding 1,
                // column 2 starts at pixel 65 and is 30 pixels wide.
                array[row][col] =
                    new SpriteFace(mngr, img,
                                   tileSizeX * col + padding,
                                   tileSizeY * row + padding,
                                   tileSizeX - padding * 2,
                                   tileSizeY - padding * 2);
            }
        }
        return array;
    }

    public SpriteFace(ImageManager mngr, ByteImage img) {
        create(mngr, img, 0, 0, img.getWidth(), img.getHeight());
    }

    public SpriteFace(ImageManager mngr, ByteImage img,
                      int left, int top, int width, int height) {
        create(mngr, img, left, top, width, height);
    }

    private void create(ImageManager mngr, ByteImage img, int left, int top, int width, int height) {
        _manager = mngr;
        _image = img;
        _width = width;
        _height = height;
        _leftPixel = left;
        _topPixel = top;

        float texImageWidth = img.getWidth();
        float texImageHeight = img.getHeight();
        // The image size is held as float, so these divisions are not truncated: left 16 in a
        // 64-wide image gives 0.25.
        _textureLeft = left / texImageWidth;
        _textureRight = (left + width) / texImageWidth;
        // Pixel rows count down from the top, but texture t counts up from the bottom, so both
        // values are flipped. For a 64-high image with top 16 and height 16, top is 0.75 and
        // bottom is 0.5.
        _textureTop = 1.0f - (top / texImageHeight);
        _textureBottom = 1.0f - ((top + height) / texImageHeight);
    }

    public void bindImage(GLDrawable drawable) {
        _manager.bindImage(drawable, _image);
    }

    public void texCoord(GL gl, int whichCorner) {
        // Corner values outside 0 to 3 match no case, so no texture coordinate is set and the
        // previous one stays in effect.
        switch(whichCorner) {
            case BOTTOM_LEFT:
                gl.glTexCoord2f(_textureLeft, _textureBottom);
                break;
            case BOTTOM_RIGHT:
                gl.glTexCoord2f(_textureRight, _textureBottom);
                break;
            case TOP_RIGHT:
                gl.glTexCoord2f(_textureRight, _textureTop);
                break;
            case TOP_LEFT:
                gl.glTexCoord2f(_textureLeft, _textureTop);
                break;
        }
    }
    public int getWidth() {
        return _width;
    }
    public int getHeight() {
        return _height;
    }
}
