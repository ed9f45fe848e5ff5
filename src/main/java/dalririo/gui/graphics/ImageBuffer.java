package dalririo.gui.graphics;

/**
 * A CPU-side pixel canvas onto which other PixelArrays are composed with clipping.
 */
public class ImageBuffer extends PixelArray {
    
    public ImageBuffer(int width, int height) {
        _width = width;
        _height = height;
        _pixels = new int[width * height];
    }
    
    public void drawSpriteFace(SpriteFace face, int destLeft, int destTop, boolean blend) {
        drawPixels(face._image, face._leftPixel, face._topPixel, face._width, face._height, destLeft, destTop, blend);
    }
    
    /**
     * Given x,y coord for destination in <b>this</b> ImageBuffer, draw <b>src</b> ImageBuffer at
     * srcX,srcY up to (srcX + width, srcY + height) which is the whole image.
     */
    public void drawPixels(PixelArray src, int srcLeft, int srcTop, int destLeft, int destTop) {
        drawPixels(src, srcLeft, srcTop, src._width, src._height, destLeft, destTop, false);
    }
    
    /**
     * Given x,y coord for destination in <b>this</b> ImageBuffer, draw <b>src</b> ImageBuffer at
     * srcX,srcY up to (srcX + width, srcY + height);
     * width and height are size of srcBuffer in pixels.
     */
    public void drawPixels(
            PixelArray src, 
            int srcLeft, 
            int srcTop,
            int srcWidth,
            int srcHeight,
            int destLeft,
            int destTop,
            boolean blend) {
        // Clips the rectangle against the destination first, then the source, shifting both
        // origins together so the rows still line up.
        PixelArray dst = this;
        
        // First ensure that the destination doesn't start off of the
        // canvas
        int hang = 0 - destLeft; 
        if(hang > 0) {
            destLeft += hang;
            srcLeft += hang;
            // An empty or negative size after clipping copies nothing.
            srcWidth -= hang;
        }
        
        hang = 0 - destTop;
        if(hang > 0) {
            destTop += hang;
            srcTop += hang;
            srcHeight -= hang;
        }
        
        // Now ensure that the destination doesn't end below the size of the display
        hang = destLeft + srcWidth - dst._width;
        if(hang > 0) {
            srcWidth -= hang;
        }
        
        hang = destTop + srcHeight - dst._height;
        if(hang > 0) {
            srcHeight -= hang;
        }
        
        // Now ensure that the source doesn't start off of the imageBuffer that
        // holds it
        hang = 0 - srcLeft;
        if(hang > 0) {
            srcLeft += hang;
            destLeft += hang;
            srcWidth -= hang;
        }
        hang = 0 - srcTop;
        if(hang > 0) {
            srcTop += hang;
            destTop += hang;
            srcHeight -= hang;
        }
        
        // Now ensure that the source doesn't end below the size of the imageBuffer
        // that holds it
        hang = srcLeft + srcWidth - src._width;
        if(hang > 0) {
            srcWidth -= hang;
        }
        
        hang = srcTop + srcHeight - src._height;
        if(hang > 0) {
            srcHeight -= hang;
        }

        // Nothing is left to copy once the clipping leaves no width.
        if(srcWidth <= 0) {
            return;
        }

        // Start indices are computed only after clipping so every row copy stays inside both
        // arrays.
        int srcStart = src._width * srcTop + srcLeft;
        int dstStart = dst._width * destTop + destLeft;
        
        // Without blend, alpha is copied verbatim, including fully transparent pixels.
        if(blend) {
            for(int i=0;i<srcHeight;i++) {
                // Copy onto the output screen a line at a time. We can get the line
                // at a time because we know in this case that we're sequentially copying the
                // data without skipping anything.
                alphaArrayCopy(src._pixels, srcStart, dst._pixels, dstStart, srcWidth);
                srcStart += src._width;
                dstStart += dst._width;
            }
        } else {
            for(int i=0;i<srcHeight;i++) {
                // Copy onto the output screen a line at a time. We can get the line
                // at a time because we know in this case that we're sequentially copying the
                // data without skipping anything.
                System.arraycopy(src._pixels, srcStart, dst._pixels, dstStart, srcWidth);
                srcStart += src._width;
                dstStart += dst._width;
            }
        }
    }

    /**
     * Alpha copy the given src pixels onto the destination pixels. There is 
     * no throws checking in this function - offset and length must be valid.
     * 
     * @param src source pixels
     * @param srcOffset source offset
     * @param dst destination pixels
     * @param dstOffset destination offset
     * @param len - length should be long enough such that srcOffset + len
     * and dstOffset + len are valid offset values
     */
    private static void alphaArrayCopy(
            int[] src,
            int srcOffset,
            int[] dst,
            int dstOffset,
            int len) {
        for(int i=0;i<len;i++) {
            int srcPix = src[srcOffset + i];
            int dstPix = dst[dstOffset + i];
            
            // Only 0 and 255 take the fast paths; anything else is scaled below.
            int alpha = (srcPix >> 24) & 0xff;
            
            if(alpha==0) {
                // alpha of 0 means don't copy this pixel
                continue;
            } else if(alpha==255) {
                // alpha of 255 means copy the pixel with no changes
                dst[dstOffset + i] = srcPix;
                continue;
            }
            
            int result = 0;
            // Forcing the source alpha byte to 0xff makes the loop write alpha itself into the
            // alpha byte.
            srcPix |= 0xff000000;
            
            // Each channel mixes source and destination by alpha; e.g. red 200 at alpha 128 over
            // red 0 becomes 100.
            for(int shift = 0; shift <= 24; shift += 8) {
                // Isolate the color we care about
                int c = (srcPix >> shift) & 0xff;
                
                // modify it by the alpha value
                c = (c * alpha + ((dstPix >> shift) & 0xff) * (255 - alpha))/255;
                
                // add it to the result with the appropriate shift
                result |= (c << shift);
            }
            
            dst[dstOffset + i] = result;
        }
    }
}
