/*
 * Starts applets under the in-memory host. It checks the rendered globe through screen pixels, the
 * size limits and the demo-mode condition.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppletHost;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import org.junit.Test;

public class LensAppletTest {

    @Test
    public void drawsTheLitGlobeFromTheTextureOnTheBackground() throws Exception {
        LensApplet applet = new LensApplet();
        // s257 sets the size to 200, and s1 sets the background to 0x336699, which is read back at
        // (1, 1).
        AppletHost host = Served.host(applet, "globe", "s257=200", "s1=336699", "s620=s551");
        Robot robot = new Robot();
        Color[] seen = new Color[3];
        String printed = Served.printed(() -> {
            try {
                host.open();
                Served.settle(applet);
                Point at = applet.getLocationOnScreen();
                seen[0] = robot.getPixelColor(at.x + 140, at.y + 60);
                // Rows 60 and 139 mirror each other about the centre of a 200-pixel image.
                seen[1] = robot.getPixelColor(at.x + 140, at.y + 139);
                seen[2] = robot.getPixelColor(at.x + 1, at.y + 1);
                // Keeps the applet running past its first second so FpsCounter prints a status
                // count.
                Thread.sleep(800);
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                host.close();
            }
        });
        for (int i = 0; i < 2; i++) {
            // Light adds the same amount to each channel, so green minus red stays the texel's
            // 0x60 and red equals blue.
            assertEquals("texel plus light", 0x60, seen[i].getGreen() - seen[i].getRed());
            assertEquals(seen[i].getRed(), seen[i].getBlue());
        }
        assertTrue("the pixel mirrored in y is lit for its own quadrant", seen[1].getRed() > seen[0].getRed() + 10);
        assertEquals(0x33, seen[2].getRed(), 3);
        assertEquals(0x66, seen[2].getGreen(), 3);
        assertEquals(0x99, seen[2].getBlue(), 3);
        assertTrue(printed, printed.matches("(?s).*showStatus \\d+.*"));
    }

    @Test
    public void sizeMustLieBetween180AndTheHostsLimit() {
        assertEquals(320, Served.applet("globe", "s257=320").width);
        assertEquals(300, Served.applet("globe", "s257=400").width);
        assertEquals(400, Served.applet("www.s237", "s257=400").width);
        assertEquals(300, Served.applet("globe", "s257=abc").height);
    }

    @Test
    public void demoModeNeedsTheHostAndTheParameterAndHidesTheQueryButton() {
        LensApplet demo = Served.applet("www.s237", "s254=s12");
        assertTrue(demo.demoMode);
        // Demo mode has one component fewer, seven against eight.
        assertEquals(7, demo.getComponentCount());
        assertFalse(Served.applet("www.s237").demoMode);
        LensApplet ordinary = Served.applet("globe", "s254=s12");
        assertFalse(ordinary.demoMode);
        assertEquals(8, ordinary.getComponentCount());
    }
}
