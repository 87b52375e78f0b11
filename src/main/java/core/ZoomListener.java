/*
 * Multiplies by the frame's seconds, so holding the top button for 0.5 s gives zoom(25) in total.
 */
package core;

/**
 * Column 24: zooms by 50 units a second held, in for the top button and out for the bottom one.
 */
public final class ZoomListener
    implements ControlListener
{

    public ZoomListener(LensApplet applet)
    {
        this.applet = applet;
    }

    public final void held(int direction)
    {
        applet.simulation.zoom(direction * 50D * applet.timer.getDelta());
    }

    private final LensApplet applet;
}
