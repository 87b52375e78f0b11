/*
 * One shared instance is made when the class loads, and getInstance always returns it. openSession
 * makes a new refresher that does nothing until start is called.
 */
package pagefetch;

import content.ImageSource;
import core.LensApplet;

/**
 * Opens the sessions that keep a page's places up to date.
 */
public final class PageSource
{

    private PageSource()
    {
    }

    public static PageSource getInstance(LensApplet applet)
    {
        return instance;
    }

    public final PageRefresher openSession(LensApplet applet, ImageSource source)
    {
        return new PageRefresher(applet, source);
    }

    private static final PageSource instance = new PageSource();
}
