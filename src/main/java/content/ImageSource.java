/*
 * Turns a page of places into coloured marks on the rendered globe. load builds a new list of
 * marks from the page. Each mark holds its point on the unit sphere and a colour fixed once from
 * the texture and the glow. draw is called per frame: it projects each point through the
 * simulation and paints a clipped 3×3 block. The two methods may run on different threads and
 * share only the marks field.
 */
package content;

import core.LensSimulation;
import core.ProjectedPoint;
import core.WebUtil;
import math.Vec3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The places of a page, one a line as "latitude longitude" in degrees, and their marks: each place
 * in front of the globe is drawn as a 3×3 mark whose colour is the texel under it plus the glow
 * colour, each channel capped at 255.
 */
public final class ImageSource
{

    public ImageSource(URL url, int glowColor, WebUtil colorMap)
    {
        this.url = url;
        this.glowColor = glowColor;
        this.colorMap = colorMap;
    }

    /**
     * Reads the page again. A line that does not parse is passed over; a page that cannot be read
     * keeps the places already loaded.
     */
    public final void load()
    {
        List<Mark> loaded = new ArrayList<Mark>();
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream())))
        {
            String line;
            while((line = reader.readLine()) != null)
                try
                {
                    StringTokenizer tokens = new StringTokenizer(line);
                    // Fewer than two tokens throws NoSuchElementException and a non-number throws
                    // NumberFormatException; both are caught below, and tokens after the second
                    // are ignored.
                    loaded.add(new Mark(Double.parseDouble(tokens.nextToken()), Double.parseDouble(tokens.nextToken())));
                }
                catch(RuntimeException runtimeexception) { }
        }
        catch(IOException ioexception)
        {
            // An error partway through also drops the lines already read.
            return;
        }
        // The new list is never changed after this, and the field is volatile, so draw sees either
        // the old list or the whole new one.
        marks = loaded;
    }

    public final void draw(LensSimulation simulation, int pixels[], int width, int height)
    {
        for(Mark mark : marks)
        {
            ProjectedPoint point = simulation.project(mark.point);
            if(!point.shown)
                continue;
            // Each pixel is clipped on its own, so a mark at (0, 0) fills only four pixels, and a
            // later mark overwrites an earlier one.
            for(int y = point.y - 1; y <= point.y + 1; y++)
                for(int x = point.x - 1; x <= point.x + 1; x++)
                    if(x >= 0 && x < width && y >= 0 && y < height)
                        pixels[y * width + x] = mark.color;
        }
    }

    private int addGlow(byte channel[], int index, int shift)
    {
        // Green 0x60 plus glow 0x8a gives 0xea, while 0x80 plus 0x90 would be 0x110 and is capped
        // to 0xff.
        int value = (channel[index] & 0xff) + (glowColor >> shift & 0xff);
        return (value > 0xff ? 0xff : value) << shift;
    }

    private final class Mark
    {

        /**
         * With θ = 90° - latitude and v = longitude + 180°, the place lies at (sin θ · cos v,
         * -cos θ, -sin θ · sin v), and its texel at row θ·(h-1)/π, column v·(w-1)/2π.
         */
        Mark(double latitude, double longitude)
        {
            double theta = Math.toRadians(90D - latitude);
            double v = Math.toRadians(longitude + 180D);
            point = new Vec3(Math.sin(theta) * Math.cos(v), -Math.cos(theta), -Math.sin(theta) * Math.sin(v));
            // For latitude 0, longitude 90 on a 64×32 map, θ = π/2 and v = 3π/2, giving row 15,
            // column 47 and index 64·15 + 47 = 1007.
            int index = colorMap.width * (int)(theta * (colorMap.height - 1) / Math.PI) + (int)(v * (colorMap.width - 1) / (2D * Math.PI));
            color = addGlow(WebUtil.getRedChannel(colorMap), index, 16) | addGlow(WebUtil.getGreenChannel(colorMap), index, 8) | addGlow(WebUtil.getBlueChannel(colorMap), index, 0);
        }

        final Vec3 point;
        final int color;
    }

    private final URL url;
    private final int glowColor;
    private final WebUtil colorMap;
    private volatile List<Mark> marks = new ArrayList<Mark>();
}
