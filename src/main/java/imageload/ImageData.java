/*
 * Loads an image synchronously. The constructor blocks the calling thread until the tracker
 * reports the image loaded or failed, then reads its size and pixels, and the fields stay fixed
 * from then on.
 */
package imageload;

import core.LensApplet;
import core.LensSimulation;

import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

/**
 * An image loaded through the applet, waited for until it is complete, and its pixels.
 */
public final class ImageData
{

    public ImageData(LensApplet applet, URL url)
    {
        Image image = applet.getImage(url);
        MediaTracker tracker = new MediaTracker(applet);
        tracker.addImage(image, 0);
        try
        {
            tracker.waitForID(0);
        }
        catch(InterruptedException interruptedexception) { }
        width = image.getWidth(null);
        height = image.getHeight(null);
        pixels = LensSimulation.toPixels(image);
    }

    public final int width;
    public final int height;
    public final int pixels[];
}
