/*
 * Feeds mouse and wheel events to an applet that is not started. It steps the simulation by hand
 * with advance, so each simulated second is exact.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import org.junit.Test;

public class MouseTest {

    private static void mouse(LensApplet applet, int id, int x, int y) {
        applet.dispatchEvent(new MouseEvent(applet, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void aPressHoldsTheGlobeADragTurnsItAndAReleaseBringsBackTheSpin() {
        LensApplet applet = Served.applet("globe", "s257=200");
        LensSimulation simulation = applet.simulation;
        simulation.advance(1.0);
        mouse(applet, MouseEvent.MOUSE_PRESSED, 100, 100);
        simulation.advance(1.0);
        double held = simulation.getPhase();
        simulation.advance(1.0);
        // With auto-rotation off after the press, a further simulated second leaves the phase
        // where it was.
        assertEquals(held, simulation.getPhase(), 1e-9);

        mouse(applet, MouseEvent.MOUSE_DRAGGED, 120, 100);
        simulation.advance(1.0);
        simulation.advance(1.0);
        double turned = simulation.getPhase();
        // A 20 px drag to the right lowers the phase by more than 0.1 within two simulated
        // seconds.
        assertTrue(turned < held - 0.1);
        mouse(applet, MouseEvent.MOUSE_PRESSED, 0, 0);
        // (0, 0) lies off the globe, so the drag that starts there is ignored.
        mouse(applet, MouseEvent.MOUSE_DRAGGED, 100, 100);
        simulation.advance(1.0);
        assertEquals("a drag from off the globe does nothing", turned, simulation.getPhase(), 1e-9);

        mouse(applet, MouseEvent.MOUSE_RELEASED, 100, 100);
        simulation.advance(1.0);
        // One second after the release the phase falls by 0.3, the spin that was set before the
        // press.
        assertEquals("the set spin comes back", turned - 0.3, simulation.getPhase(), 1e-6);
    }

    @Test
    public void theWheelZoomsInWhenTurnedAway() {
        LensApplet applet = Served.applet("globe");
        // A wheel rotation of -1 is one notch away, so the zoom is +5 and the distance ends at
        // -105.
        new Launcher(applet).mouseWheelMoved(new MouseWheelEvent(applet, MouseEvent.MOUSE_WHEEL, 0, 0, 100, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
        applet.simulation.advance(1.0);
        assertEquals(-105, applet.simulation.getDistance(), 1e-9);
    }
}
