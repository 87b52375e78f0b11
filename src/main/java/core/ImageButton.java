/*
 * Shows a fixed image on a component that mouse listeners can be attached to.
 */
package core;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A heavyweight component, 16 px high, at the bounds given, that paints its image.
 */
public final class ImageButton extends Canvas
{

    public ImageButton(int x, int y, int width, Image image)
    {
        this.image = image;
        setBounds(x, y, width, 16);
    }

    public final void paint(Graphics graphics)
    {
        // Passing this as the observer makes the component repaint as more of the image arrives.
        graphics.drawImage(image, 0, 0, this);
    }

    private final Image image;
}
