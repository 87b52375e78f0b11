/*
 * Owns the int array the frame is drawn into and the MemoryImageSource that turns that array into
 * the applet's image.
 */
package core;

import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/**
 * The frame's pixels and the animated image source over them. The pixels carry no alpha byte, so
 * the colour model is 24-bit RGB.
 */
public final class Framebuffer
{

    Framebuffer(LensApplet applet, int width, int height)
    {
        pixels = new int[width * height];
        // Offset 0 and a scan width of width put pixel (x, y) at y·width + x, the same index
        // ImageSource.draw writes.
        imageSource = new MemoryImageSource(width, height, new DirectColorModel(24, 0xff0000, 0xff00, 0xff), pixels, 0, width);
        // Animated, so later newPixels calls can resend this same array.
        imageSource.setAnimated(true);
        LensApplet.setImage(applet, applet.createImage(imageSource));
    }

    public static final int[] getPixels(Framebuffer frame)
    {
        return frame.pixels;
    }

    static final MemoryImageSource getImageSource(Framebuffer frame)
    {
        return frame.imageSource;
    }

    private final int pixels[];
    private final MemoryImageSource imageSource;
}
