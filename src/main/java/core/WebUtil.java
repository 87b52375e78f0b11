/*
 * Splits a loaded image into red, green and blue byte arrays for texel lookups, and resolves
 * relative paths against a base URL. The static getters hand out the internal arrays themselves.
 */
package core;

import imageload.ImageData;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The texture's colour map, one byte array a channel, and the resolving of server paths.
 */
public final class WebUtil
{

    public WebUtil(ImageData image)
    {
        width = image.width;
        height = image.height;
        int size = image.pixels.length;
        red = new byte[size];
        green = new byte[size];
        blue = new byte[size];
        // The arrays keep image.pixels' row-major order, so texel (row, column) is at width·row +
        // column.
        for(int index = 0; index < size; index++)
        {
            int pixel = image.pixels[index];
            // The casts keep the low byte and drop alpha, so 0x006000 gives 0, 0x60 and 0. Bytes
            // are signed, so readers mask them with 0xff.
            red[index] = (byte)(pixel >> 16);
            green[index] = (byte)(pixel >> 8);
            blue[index] = (byte)pixel;
        }
    }

    public static final byte[] getRedChannel(WebUtil colorMap)
    {
        return colorMap.red;
    }

    public static final byte[] getGreenChannel(WebUtil colorMap)
    {
        return colorMap.green;
    }

    public static final byte[] getBlueChannel(WebUtil colorMap)
    {
        return colorMap.blue;
    }

    /**
     * Resolves a path against a URL. Returns null if that URL cannot be formed.
     */
    public static final URL appendPath(URL base, String path)
    {
        try
        {
            // Follows URL resolution for relative paths, so s519s7s56 against the globe host lands
            // directly under its root.
            return new URL(base, path);
        }
        catch(MalformedURLException malformedurlexception)
        {
            return null;
        }
    }

    public final int width;
    public final int height;
    private final byte red[];
    private final byte green[];
    private final byte blue[];
}
