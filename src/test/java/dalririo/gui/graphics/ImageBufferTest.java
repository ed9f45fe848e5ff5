package dalririo.gui.graphics;

import static org.junit.Assert.*;

import org.junit.Test;

public class ImageBufferTest {
    @Test
    public void halvingReadsWholeSourceRowsAndAveragesAlpha() {
        ImageBuffer src = new ImageBuffer(3, 2);
        // the odd third column is dropped; the block is two opaque black over two clear pixels
        src._pixels = new int[] { 0xff000000, 0xff000000, 0xffffffff, 0, 0, 0xffffffff };
        ByteImage half = ByteImage.getHalfResImage(src);
        assertEquals(1, half.getWidth());
        // Alpha 0x7e = 126, just under the block's mean 510 / 4 = 127.5; the colour stays black.
        assertEquals(0x7e000000, half._pixels[0]);
    }

    @Test
    public void drawingBlendsOverTheBackgroundAndClipsWhatLiesOutside() {
        ImageBuffer dst = new ImageBuffer(2, 1);
        dst._pixels = new int[] { 0xff0000ff, 0xff0000ff };
        ImageBuffer red = new ImageBuffer(1, 1);
        red._pixels = new int[] { 0x80ff0000 };
        dst.drawPixels(red, 0, 0, 1, 1, 0, 0, true);
        // Alpha 128 of 255 over opaque blue: red 255 × 128/255 = 0x80, blue 255 × 127/255 = 0x7f.
        assertEquals(0xff80007f, dst._pixels[0]);
        // wholly past either edge: nothing is drawn
        dst.drawPixels(red, 0, 0, 5, 0);
        dst.drawPixels(red, 0, 0, -5, 0);
        // Pixel 1 was also outside the first, one-pixel draw.
        assertEquals(0xff0000ff, dst._pixels[1]);
    }
}
