/*
 * An immutable projection result. The hidden form still sets x and y to 0, so callers must test
 * shown before using them, as ImageSource.draw does.
 */
package core;

/**
 * Where LensSimulation.project lands a point: a pixel, or not shown when the point is behind the
 * globe.
 */
public final class ProjectedPoint
{

    public ProjectedPoint()
    {
        shown = false;
        x = 0;
        y = 0;
    }

    public ProjectedPoint(int x, int y)
    {
        shown = true;
        this.x = x;
        this.y = y;
    }

    public final boolean shown;
    public final int x;
    public final int y;
}
