/*
 * Couples an ImageSource to the applet. start runs the load loop on a daemon thread, which the JVM
 * does not wait for on exit. draw paints the latest marks into a frame on the caller's thread.
 */
package pagefetch;

import content.ImageSource;
import core.Framebuffer;
import core.LensApplet;

/**
 * Loads the page at once and again every five seconds while the applet runs, and draws its places
 * on each frame.
 */
public final class PageRefresher
    implements Runnable
{

    PageRefresher(LensApplet applet, ImageSource source)
    {
        this.applet = applet;
        this.source = source;
    }

    public final void start()
    {
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    public final void run()
    {
        // The loop loads at least once, and isRunning is checked only after each sleep, so a stop
        // takes effect up to five seconds later.
        do
        {
            source.load();
            try
            {
                Thread.sleep(5000L);
            }
            catch(InterruptedException interruptedexception)
            {
                return;
            }
        } while(applet.isRunning());
    }

    public final void draw(Framebuffer frame)
    {
        // Indexes by applet.width and applet.height, so the frame must have that size.
        source.draw(applet.simulation, Framebuffer.getPixels(frame), applet.width, applet.height);
    }

    private final LensApplet applet;
    private final ImageSource source;
}
