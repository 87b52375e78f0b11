/*
 * Multiplies by the frame's seconds, so the rate does not depend on the frame rate: holding the
 * top button for 0.5 s adds about 0.5 to the spin speed.
 */
package core;

/**
 * Column 5: changes the spin speed by one radian a second for each second held.
 */
public final class RotateLeftListener
    implements ControlListener
{

    public RotateLeftListener(LensApplet applet)
    {
        this.applet = applet;
    }

    public final void held(int direction)
    {
        applet.simulation.changeSpinSpeed(direction * applet.timer.getDelta());
    }

    private final LensApplet applet;
}
