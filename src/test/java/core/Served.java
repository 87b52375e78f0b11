/*
 * Test fixture. A mem protocol's connections read bytes from a shared map keyed by URL path, and a
 * generated texture is stored there. Helpers build applets, capture what the host prints and wait
 * for the opening zoom.
 */
package core;

import host.AppletHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/**
 * Serves files from memory under mem://globe/, so that the tests need no port 80 (the applet drops
 * the code base's port but keeps its protocol), and starts applets on them through the host
 * stand-in. The texture is flat (0x00, 0x60, 0x00).
 */
final class Served {
    static final int TEXEL = 0x006000;
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    static {
        // The JVM accepts this factory only once, hence the static initializer; returning null for
        // other protocols leaves their usual handlers in place.
        URL.setURLStreamHandlerFactory(protocol -> !"mem".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        // A missing path throws FileNotFoundException, which ImageSource.load
                        // treats as an unreadable page.
                        byte[] data = files.get(url.getPath());
                        if (data == null) throw new FileNotFoundException(url.toString());
                        return new ByteArrayInputStream(data);
                    }
                };
            }
        });
        // Every one of the 64×32 pixels is TEXEL, so any texel lookup gives 0x006000.
        BufferedImage texture = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) texture.setRGB(x, y, TEXEL);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(texture, "png", png);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Stored under the texture path that PlacesTest loads.
        files.put("/s276s270s14s281", png.toByteArray());
    }

    static URL url(String text) {
        try {
            return new URL(text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A host for a new applet whose document base is on the given host. */
    static AppletHost host(LensApplet applet, String documentHost, String... parameters) {
        // The code base is always the globe root and only the document host varies, which is what
        // the size and demo rules depend on.
        return new AppletHost(applet, url("mem://globe/"), url("mem://" + documentHost + "/"), parameters);
    }

    /** A new applet after init, not started. */
    static LensApplet applet(String documentHost, String... parameters) {
        LensApplet applet = new LensApplet();
        host(applet, documentHost, parameters);
        applet.init();
        return applet;
    }

    /** What the host stand-in prints while the action runs. */
    static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on, so lines reach the buffer as they are printed; the old stream is
        // restored even if the action throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** Waits until the opening zoom has ended. */
    static void settle(LensApplet applet) throws InterruptedException {
        // Polls up to 200 × 50 ms, ten seconds, for the distance to reach -110.01, then waits 300
        // ms more.
        for (int i = 0; i < 200 && applet.simulation.getDistance() < -110.01; i++) Thread.sleep(50);
        Thread.sleep(300);
    }
}
