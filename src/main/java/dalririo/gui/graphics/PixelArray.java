package dalririo.gui.graphics;

/**
 * A PixelArray is a two-dimensional grid of packed color pixels kept in a flat array, with a width and height in
 * terms of the number of pixels in the first and second dimensions. Pixels are stored from top-left to
 * bottom-right, with the first coordinate (x) increasing to the right and the second coordinate (y) increasing
 * downward. This is the opposite of OpenGL, where the canvas origin is in the bottom left.
 */
public class PixelArray {
    /** number of pixels in x-direction */
    int _width;
    /** number of pixels in y-direction */
    int _height;
    /**
     * packed pixel values. "Pixels" are signed integers, where the MSB stores Alpha in the form 0xAARRGGBB.
     * Indexing into _pixels starts at TOP-LEFT and proceeds to the right, such that the entire 0th row of
     * pixels is first in the array.
     */
    int []_pixels;
}
