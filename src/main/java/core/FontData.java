/*
 * Turns mouse input on the applet into globe motion, registering itself for both press and motion
 * events when it is built.
 */
package core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The applet's mouse handler: a press stops the auto-rotation, a drag turns the globe from the last
 * point to the new one, and a release starts the auto-rotation again.
 */
public final class FontData extends MouseAdapter
{

    public FontData(LensApplet applet)
    {
        this.applet = applet;
        applet.addMouseListener(this);
        applet.addMouseMotionListener(this);
    }

    public final void mousePressed(MouseEvent event)
    {
        lastX = event.getX();
        lastY = event.getY();
        applet.simulation.setAutoRotate(false);
    }

    public final void mouseDragged(MouseEvent event)
    {
        applet.simulation.drag(lastX, lastY, event.getX(), event.getY());
        // Storing the new point makes each drag cover only the move since the last event: a press
        // at (100, 100) then a drag to (120, 100) calls drag(100, 100, 120, 100).
        lastX = event.getX();
        lastY = event.getY();
    }

    public final void mouseReleased(MouseEvent event)
    {
        applet.simulation.setAutoRotate(true);
    }

    private final LensApplet applet;
    private int lastX;
    private int lastY;
}
