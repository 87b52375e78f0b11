/*
 * Tracks which of a column's two buttons is held. Each Holder writes its direction on press and 0
 * on release, and update forwards a non-zero direction to the listener once per call. Both buttons
 * share one field, so pressing the other button replaces the direction and releasing either one
 * clears it.
 */
package core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * The two buttons of a column: a press holds a button, a release lets it go, and update, called
 * every frame, tells the listener the held direction.
 */
public final class ControlButton
{

    public ControlButton(ControlListener listener)
    {
        this.listener = listener;
    }

    public final MouseListener topListener()
    {
        return new Holder(1);
    }

    public final MouseListener bottomListener()
    {
        return new Holder(-1);
    }

    public final void update()
    {
        // Read once into a local, so a release between the test and the call cannot pass 0.
        int held = direction;
        if(held != 0)
            listener.held(held);
    }

    private final class Holder extends MouseAdapter
    {

        Holder(int buttonDirection)
        {
            this.buttonDirection = buttonDirection;
        }

        public final void mousePressed(MouseEvent event)
        {
            direction = buttonDirection;
        }

        public final void mouseReleased(MouseEvent event)
        {
            direction = 0;
        }

        private final int buttonDirection;
    }

    private final ControlListener listener;
    private volatile int direction;
}
