/*
 * Never called with 0, since ControlButton.update skips the call while nothing is held.
 */
package core;

/**
 * Told by a ControlButton, every frame while one of its buttons is held, which one: 1 for the top
 * button, -1 for the bottom one.
 */
public interface ControlListener
{

    void held(int direction);
}
