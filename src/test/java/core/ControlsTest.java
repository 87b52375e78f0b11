/*
 * Drives the three held-button columns of a running applet with real mouse events. It reads back
 * the simulation to check that spin, tilt and zoom change only while a button is held.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.AppletHost;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import org.junit.Test;

public class ControlsTest {

    private static void hold(LensApplet applet, int x, int y) throws InterruptedException {
        // (x, y) is a button's top-left corner; the point one pixel inside picks that button.
        Component button = applet.getComponentAt(x + 1, y + 1);
        button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 1, 1, 1, false, MouseEvent.BUTTON1));
        // A 500 ms hold changes a per-second rate by about 0.5, and the pause after the release
        // lets frames run.
        Thread.sleep(500);
        button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        Thread.sleep(1000);
    }

    private static double spinSpeed(LensApplet applet) throws InterruptedException {
        // The phase change over 300 ms; its sign gives the spin direction.
        double phase = applet.simulation.getPhase();
        Thread.sleep(300);
        return applet.simulation.getPhase() - phase;
    }

    @Test
    public void heldButtonsSpinTipAndZoomUntilLetGo() throws Exception {
        LensApplet applet = new LensApplet();
        AppletHost host = Served.host(applet, "globe", "s257=200");
        Served.printed(() -> {
            try {
                host.open();
                Served.settle(applet);
                assertTrue(spinSpeed(applet) < 0);
                hold(applet, 5, 160);
                assertTrue(spinSpeed(applet) > 0);

                double angle = applet.simulation.getAngleX();
                hold(applet, 43, 160);
                // The top of column 43 tilts about 0.5 in the half second, and the bottom button
                // brings it back to within 0.1.
                assertTrue(applet.simulation.getAngleX() > angle + 0.3);
                hold(applet, 43, 179);
                assertEquals(angle, applet.simulation.getAngleX(), 0.1);

                hold(applet, 24, 160);
                // The top of column 24 zooms in from the settled distance near -110, and an
                // unchanged distance 300 ms later shows the zoom stops on release.
                double distance = applet.simulation.getDistance();
                assertTrue(distance > -100);
                Thread.sleep(300);
                assertEquals(distance, applet.simulation.getDistance(), 0.5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            } finally {
                host.close();
            }
        });
    }
}
