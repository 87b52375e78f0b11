/*
 * Mouse wheel handler: getWheelRotation is negative for a notch turned away, so one notch away is
 * zoom(5) and three notches towards is zoom(-15).
 */
package core;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Zooms the globe by 5 units a wheel notch: in for a wheel turned away from the user, out for one
 * turned towards.
 */
public final class Launcher
    implements MouseWheelListener
{

    public Launcher(LensApplet applet)
    {
        this.applet = applet;
    }

    public final void mouseWheelMoved(MouseWheelEvent event)
    {
        applet.simulation.zoom(-5D * event.getWheelRotation());
    }

    private final LensApplet applet;
}
