/*
 * Multiplies by the frame's seconds, so holding the top button for 0.5 s tips about 0.5 radians
 * and the bottom button tips the same amount back.
 */
package core;

/**
 * Column 43: tips the globe by one radian for each second held.
 */
public final class RotateRightListener
    implements ControlListener
{

    public RotateRightListener(LensApplet applet)
    {
        this.applet = applet;
    }

    public final void held(int direction)
    {
        applet.simulation.turnHorizontal(direction * applet.timer.getDelta());
    }

    private final LensApplet applet;
}
