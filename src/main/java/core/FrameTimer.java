/*
 * Gives per-frame durations that the held-button listeners multiply their changes by.
 */
package core;

/**
 * Seconds between the last two marks. The first mark gives 0, since a large first delta would skip
 * the opening zoom.
 */
public final class FrameTimer
{

    public final void mark()
    {
        long now = System.nanoTime();
        // Nanoseconds divided by 1e9, so 16,666,667 ns gives about 0.0167 s.
        delta = marked ? (now - last) / 1000000000D : 0.0D;
        last = now;
        marked = true;
    }

    public final double getDelta()
    {
        return delta;
    }

    private long last;
    private boolean marked;
    private double delta;
}
