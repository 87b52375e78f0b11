/*
 * Clicks the link and query buttons on the bottom row and checks the URL the host reports through
 * showDocument.
 */
package core;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.event.MouseEvent;
import org.junit.Test;

public class LinksTest {

    private static String click(LensApplet applet, int x, int y) {
        Component button = applet.getComponentAt(x + 1, y + 1);
        // Returns what the host prints during the click, trimmed.
        return Served.printed(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1))).trim();
    }

    @Test
    public void theLinkButtonOpensTheHost() {
        assertEquals("showDocument mem://globe", click(Served.applet("globe"), 210, 279));
    }

    @Test
    public void theQueryButtonOpensThePageOfPlaces() {
        // s502=s7 puts s7 between s519 and s56 in place of the default page name.
        assertEquals("showDocument mem://globe/s519s7s56", click(Served.applet("globe", "s502=s7"), 62, 279));
    }
}
