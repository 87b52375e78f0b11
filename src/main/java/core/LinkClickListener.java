/*
 * Each click asks the applet context to show the URL from getHostUrl; LinksTest expects the
 * document's own host.
 */
package core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click opens the applet's host.
 */
public final class LinkClickListener extends MouseAdapter
{

    public LinkClickListener(LensApplet applet)
    {
        this.applet = applet;
    }

    public final void mouseClicked(MouseEvent event)
    {
        applet.getAppletContext().showDocument(applet.getHostUrl());
    }

    private final LensApplet applet;
}
