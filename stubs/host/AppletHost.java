/*
 * Stand-in for the browser's applet plug-in, which no machine here has. It does the plug-in's part
 * and no more: a Frame, an AppletStub (parameters given as name=value arguments, code base and
 * document base) and an AppletContext (getImage through the AWT toolkit, showDocument and
 * showStatus printed to standard output); then init, show, start, and stop when the window closes.
 *
 * java -Dcodebase=URL -Ddocbase=URL host.AppletHost [name=value ...]
 * The code base defaults to http://127.0.0.1/ and the document base to the code base.
 */
package host;

import core.LensApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AppletHost implements AppletStub, AppletContext {
    private final Applet applet;
    private final URL codeBase;
    private final URL documentBase;
    private final Map<String, String> parameters = new HashMap<>();
    private Frame frame;

    public static void main(String[] args) throws MalformedURLException {
        URL codeBase = new URL(System.getProperty("codebase", "http://127.0.0.1/"));
        URL documentBase = new URL(System.getProperty("docbase", codeBase.toString()));
        new AppletHost(new LensApplet(), codeBase, documentBase, args).open();
    }

    public AppletHost(Applet applet, URL codeBase, URL documentBase, String... parameters) {
        this.applet = applet;
        this.codeBase = codeBase;
        this.documentBase = documentBase;
        for (String parameter : parameters) {
            int equals = parameter.indexOf('=');
            this.parameters.put(parameter.substring(0, equals), parameter.substring(equals + 1));
        }
        applet.setStub(this);
    }

    /** Initialises the applet, shows it in a window and starts it; closing the window stops it. */
    public Frame open() {
        applet.init();
        frame = new Frame();
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                frame.removeWindowListener(this);
                close();
            }
        });
        frame.setVisible(true);
        applet.start();
        return frame;
    }

    public void close() {
        applet.stop();
        applet.destroy();
        frame.dispose();
    }

    @Override
    public boolean isActive() {
        // Always true, even before start and after stop, unlike a browser, where the applet is
        // active only between start and stop.
        return true;
    }

    @Override
    public URL getDocumentBase() {
        return documentBase;
    }

    @Override
    public URL getCodeBase() {
        return codeBase;
    }

    @Override
    public String getParameter(String name) {
        // Names are matched case-sensitively here, whereas the Applet documentation says parameter
        // names are case-insensitive.
        return parameters.get(name);
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    /**
     * Resize requests are ignored and the frame keeps its packed size.
     */
    @Override
    public void appletResize(int width, int height) {
    }

    @Override
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    @Override
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    @Override
    public Applet getApplet(String name) {
        return null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singleton(applet));
    }

    @Override
    public void showDocument(URL url) {
        System.out.println("showDocument " + url);
    }

    @Override
    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    @Override
    public void showStatus(String status) {
        System.out.println("showStatus " + status);
    }

    /**
     * Streams are not kept: setStream drops them and getStream always gives null, unlike a browser
     * context, which stores them by key.
     */
    @Override
    public void setStream(String key, InputStream stream) {
    }

    @Override
    public InputStream getStream(String key) {
        return null;
    }

    @Override
    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
