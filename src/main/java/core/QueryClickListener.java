/*
 * Handles the query button's click by resolving a page path against the host URL each time.
 */
package core;

import text.Strings;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click opens the page whose places the globe marks, built as init builds it.
 */
public final class QueryClickListener extends MouseAdapter
{

    public QueryClickListener(LensApplet applet)
    {
        this.applet = applet;
    }

    public final void mouseClicked(MouseEvent event)
    {
        // Without the parameter, the page name is Strings.get(511).
        String pageName = applet.getParameter(Strings.get(502)) != null ? applet.getParameter(Strings.get(502)) : Strings.get(511);
        // With s502=s7 the path is s519s7s56 under the host URL; appendPath gives null if the URL
        // cannot be formed.
        applet.getAppletContext().showDocument(WebUtil.appendPath(applet.getHostUrl(), Strings.get(519) + pageName + Strings.get(56)));
    }

    private final LensApplet applet;
}
