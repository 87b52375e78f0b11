/*
 * Checks that ImageSource marks only in-front places in the texel colour plus glow, that the
 * refresher thread loads them, and that bad lines and a missing page are handled as load
 * describes.
 */
package core;

import static org.junit.Assert.assertEquals;

import content.ImageSource;
import java.util.Arrays;
import org.junit.Test;
import pagefetch.PageRefresher;
import pagefetch.PageSource;

/**
 * The transform is left as the constructor sets it, so the place at latitude 0, longitude 90
 * faces the viewer at the centre pixel, and those at longitude -90 are behind the globe.
 */
public class PlacesTest {
    /**
     * Texel 0x006000 plus glow 0xff8a00 with each channel capped: red 0xff, green 0x60 + 0x8a =
     * 0xea, blue 0.
     */
    private static final int MARK = 0xffea00;

    private static LensApplet applet(String page) {
        // The path for the default page name, s519 + s511 + s56, as QueryClickListener builds it.
        Served.files.put("/s519s511s56", page.getBytes());
        LensApplet applet = Served.applet("globe", "s257=200");
        applet.simulation.advance(1.0);
        return applet;
    }

    private static ImageSource places(LensApplet applet) {
        return new ImageSource(Served.url("mem://globe/s519s511s56"), 0xff8a00, new WebUtil(new imageload.ImageData(applet, Served.url("mem://globe/s276s270s14s281"))));
    }

    private static int[] drawn(LensApplet applet, ImageSource source) {
        int[] pixels = new int[200 * 200];
        source.draw(applet.simulation, pixels, 200, 200);
        return pixels;
    }

    private static long marked(int[] pixels) {
        return Arrays.stream(pixels).filter(pixel -> pixel == MARK).count();
    }

    @Test
    public void thePainterMarksOnlyThePlacesInFront() throws InterruptedException {
        LensApplet applet = applet("0 90\n30 -90\n0 -90\n");
        Framebuffer frame = new Framebuffer(applet, 200, 200);
        PageRefresher painter = PageSource.getInstance(applet).openSession(applet, places(applet));
        painter.start();
        int[] pixels = Framebuffer.getPixels(frame);
        // Polls up to 100 × 50 ms for the refresher thread's first load to reach the centre pixel.
        for (int i = 0; i < 100 && pixels[100 * 200 + 100] == 0; i++) {
            Thread.sleep(50);
            painter.draw(frame);
        }
        assertEquals(MARK, pixels[100 * 200 + 100]);
        // Nine pixels make one 3×3 mark, so the two places at longitude -90 add none.
        assertEquals(9, marked(pixels));
    }

    @Test
    public void badLinesArePassedOverAndAnUnreadablePageKeepsThePlaces() {
        LensApplet applet = applet("not a place\n0 90 \n95 10\n");
        ImageSource source = places(applet);
        source.load();
        assertEquals(9, marked(drawn(applet, source)));
        Served.files.remove("/s519s511s56");
        source.load();
        // With the file gone, load throws FileNotFoundException, an IOException, so the earlier
        // marks stay.
        assertEquals(9, marked(drawn(applet, source)));
    }
}
