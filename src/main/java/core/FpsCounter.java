/*
 * Meant to be called once per rendered frame through countFrame.
 */
package core;

/**
 * Counts frames and once a second shows the count in the applet's status line.
 */
public final class FpsCounter
{

    public FpsCounter(LensApplet applet)
    {
        this.applet = applet;
        start = System.currentTimeMillis();
    }

    public final void countFrame()
    {
        frames++;
        long now = System.currentTimeMillis();
        // The window restarts at now, not at start plus 1000, and the count includes this frame,
        // so 25 calls over 1.02 s show 25.
        if(now - start >= 1000L)
        {
            applet.showStatus(Integer.toString(frames));
            frames = 0;
            start = now;
        }
    }

    private final LensApplet applet;
    private long start;
    private int frames;
}
