/*
 * Renders a textured unit sphere that can be spun, tilted and zoomed inside an applet, using a
 * background render thread. init sizes the square view from applet parameters, loads the texture
 * into colorMap, builds the rotate, zoom, link and query image buttons and opens the page session
 * kept in painter. start launches painter and the render thread. run waits for a Graphics and then
 * loops: it advances the LensSimulation by the FrameTimer delta, polls the three ControlButtons,
 * ray-casts one screen quadrant and writes each result plus its three mirror images into the
 * Framebuffer, then passes the frame to painter and draws image. The volatile running flag, set by
 * start and stop and read by the loop, ends the thread.
 */
package core;

import content.ImageSource;
import imageload.ImageData;
import math.FastMath;
import pagefetch.PageRefresher;
import pagefetch.PageSource;
import text.Strings;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public final class LensApplet extends Applet
    implements Runnable
{

    public LensApplet()
    {
        new Bootstrap(this);
        // The thread already exists here, because field initialisers run before this body.
        thread.setPriority(Thread.MAX_PRIORITY);
        transform = new Transform();
        running = false;
    }

    public final URL getHostUrl()
    {
        try
        {
            // Keeps only the code base's protocol and host with an empty file part, giving the
            // site root. A MalformedURLException yields null, and that null is what init then
            // passes to WebUtil.appendPath.
            return new URL(getCodeBase().getProtocol(), getCodeBase().getHost(), "");
        }
        catch(MalformedURLException malformedurlexception)
        {
            return null;
        }
    }

    public final void init()
    {
        // Demo mode needs both a matching document host suffix and a parameter equal to a given
        // value. The null check stops equals from being called on a missing parameter.
        demoMode = getDocumentBase().getHost().endsWith(Strings.get(237)) && getParameter(Strings.get(254)) != null && getParameter(Strings.get(254)).equals(Strings.get(12));
        PageSource pageloader = PageSource.getInstance(this);
        // The size defaults to 300. A missing or malformed parameter makes parseInt throw, so 300
        // stays. A value outside 180..maxDim is also reset to 300: with maxDim 350, a parameter of
        // 400 gives 300.
        int size = 300;
        int maxDim = getDocumentBase().getHost().endsWith(Strings.get(237)) ? 700 : 350;
        try
        {
            size = Integer.parseInt(getParameter(Strings.get(257)));
            if(size < 180 || size > maxDim)
                size = 300;
        }
        catch(Exception exception) { }
        // The view is always square, and LensSimulation later reads these two fields to size its
        // buffers.
        height = size;
        width = size;
        setSize(width, height);
        String orientation = getParameter(Strings.get(262));
        String textureName;
        if(orientation == null)
            orientation = Strings.get(14);
        // The larger texture prefix is only reachable when maxDim is 700, because otherwise width
        // is at most 350.
        if(width > 500)
            textureName = Strings.get(264) + orientation;
        else
            textureName = Strings.get(270) + orientation;
        // The texture URL is the site root plus a prefix, the chosen texture name and a suffix.
        // WebUtil exposes the red, green and blue channel arrays that blendPixel indexes.
        colorMap = new WebUtil(new ImageData(this, WebUtil.appendPath(getHostUrl(), Strings.get(276) + textureName + Strings.get(281))));
        setBackground(Color.WHITE);
        inputHandler = new FontData(this);
        fpsCounter = new FpsCounter(this);
        // The glow colour is parsed as hexadecimal. If the parameter is missing or malformed,
        // 0xff8a00 is kept.
        int glowColor = 0xff8a00;
        try
        {
            glowColor = Integer.parseInt(getParameter(Strings.get(286)), 16);
        }
        catch(Exception exception) { }
        // This must run after width and height are set, because the LensSimulation constructor
        // derives its half sizes, steps and buffer lengths from them.
        simulation = new LensSimulation(this);
        // With a null layout, each ImageButton keeps the explicit position given to its
        // constructor.
        setLayout(null);
        // Each ControlButton drives two stacked buttons: the top one at height-40 and the bottom
        // one at height-21. The columns are x=5 for rotate left, 24 for zoom and 43 for rotate
        // right.
        leftControl = new ControlButton(new RotateLeftListener(this));
        ImageButton rotateLeftUpBtn = new ImageButton(5, height - 40, 16, getImage(getClass().getResource(Strings.get(292))));
        rotateLeftUpBtn.addMouseListener(leftControl.topListener());
        rotateLeftUpBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        add(rotateLeftUpBtn);
        ImageButton rotateLeftDownBtn = new ImageButton(5, height - 21, 16, getImage(getClass().getResource(Strings.get(311))));
        rotateLeftDownBtn.addMouseListener(leftControl.bottomListener());
        rotateLeftDownBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        add(rotateLeftDownBtn);
        // A class is looked up by name, then a method on this applet taking it, and that method is
        // invoked with a Launcher. Any failure along the way is swallowed, so init carries on with
        // the remaining buttons.
        try
        {
            Class listenerClass = Class.forName(Strings.get(331));
            Method method = getClass().getMethod(Strings.get(365), listenerClass);
            method.invoke(this, new Launcher(this));
        }
        catch(Exception exception) { }
        rightControl = new ControlButton(new RotateRightListener(this));
        ImageButton rotateRightUpBtn = new ImageButton(43, height - 40, 16, getImage(getClass().getResource(Strings.get(387))));
        rotateRightUpBtn.addMouseListener(rightControl.topListener());
        rotateRightUpBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        add(rotateRightUpBtn);
        ImageButton rotateRightDownBtn = new ImageButton(43, height - 21, 16, getImage(getClass().getResource(Strings.get(405))));
        rotateRightDownBtn.addMouseListener(rightControl.bottomListener());
        rotateRightDownBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        add(rotateRightDownBtn);
        zoomControl = new ControlButton(new ZoomListener(this));
        ImageButton zoomInBtn = new ImageButton(24, height - 40, 16, getImage(getClass().getResource(Strings.get(425))));
        zoomInBtn.addMouseListener(zoomControl.topListener());
        zoomInBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        add(zoomInBtn);
        ImageButton zoomOutBtn = new ImageButton(24, height - 21, 16, getImage(getClass().getResource(Strings.get(445))));
        zoomOutBtn.addMouseListener(zoomControl.bottomListener());
        zoomOutBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        add(zoomOutBtn);
        // The link button is anchored to the bottom-right corner with a 5 px margin. For size 300
        // it sits at (210, 279).
        ImageButton linkBtn = new ImageButton(width - 85 - 5, height - 16 - 5, 85, getImage(getClass().getResource(Strings.get(466))));
        linkBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        linkBtn.addMouseListener(new LinkClickListener(this));
        add(linkBtn);
        // The query button at x=62 is only added outside demo mode.
        if(!demoMode)
        {
            ImageButton queryBtn = new ImageButton(62, height - 21, 16, getImage(getClass().getResource(Strings.get(484))));
            queryBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
            queryBtn.addMouseListener(new QueryClickListener(this));
            add(queryBtn);
        }
        String pageName = getParameter(Strings.get(502)) != null ? getParameter(Strings.get(502)) : Strings.get(511);
        // The page URL comes from the site root, a prefix, the page name and a suffix. The glow
        // colour and texture are handed along, and the returned PageRefresher draws over every
        // frame in run.
        painter = pageloader.openSession(this, new ImageSource(WebUtil.appendPath(getHostUrl(), Strings.get(519) + pageName + Strings.get(56)), glowColor, colorMap));
        validate();
    }

    public final boolean isRunning()
    {
        return running;
    }

    /**
     * Synchronized together with stop. The flag check keeps a second start, while already running,
     * from starting painter and the thread again.
     */
    public final synchronized void start()
    {
        if(!running)
        {
            running = true;
            painter.start();
            thread.start();
        }
    }

    /**
     * Clearing running lets the loop finish its current frame and exit, and join waits for that.
     * Only after the thread has stopped are the parent's components removed.
     */
    public final synchronized void stop()
    {
        running = false;
        try
        {
            thread.join();
        }
        catch(InterruptedException interruptedexception) { }
        getParent().removeAll();
    }

    public final void run()
    {
        // Longitude 0..2π maps to texture columns 0..width-1, and latitude 0..π maps to rows
        // 0..height-1. For a texture 1025 wide, scaleU = 1024/(2π) ≈ 163.
        double scaleU = (colorMap.width - 1) / (2D * Math.PI);
        double scaleV = (colorMap.height - 1) / Math.PI;
        // This is the index of the first pixel of the bottom row. Together with mirrorXBase, the
        // last column, it lets each quadrant pixel be mirrored vertically and horizontally.
        int lastRowStart = width * height - width;
        int mirrorXBase = width - 1;
        Graphics g;
        // getGraphics returns null until the component is displayable, so the thread polls every
        // 20 ms.
        while((g = getGraphics()) == null) 
            try
            {
                Thread.sleep(20L);
            }
            catch(InterruptedException interruptedexception) { }
        frame = new Framebuffer(this, width, height);
        System.gc();
        double stepX = simulation.getStepX();
        double stepY = simulation.getStepY();
        // The background colour parameter is hexadecimal, and black (0) is kept if it is missing
        // or malformed. It is split into channels once, before the loop.
        int bgColorParam = 0;
        try
        {
            bgColorParam = Integer.parseInt(getParameter(Strings.get(1)), 16);
        }
        catch(NumberFormatException numberformatexception) { }
        int r0 = bgColorParam >> 16 & 0xff;
        int g0 = bgColorParam >> 8 & 0xff;
        int b0 = bgColorParam & 0xff;
        while(running) 
        {
            // mark must come before getDelta so that the delta covers the previous frame.
            timer.mark();
            simulation.advance(timer.getDelta());
            Thread.yield();
            try
            {
                Thread.sleep(10L);
            }
            catch(InterruptedException interruptedexception) { }
            // Each ControlButton is updated once per frame, before the simulation angles for this
            // frame are read.
            leftControl.update();
            rightControl.update();
            zoomControl.update();
            double angleXValue = simulation.getAngleX();
            double phaseValue = simulation.getPhase();
            double cosX = Math.cos(angleXValue);
            double sinX = Math.sin(angleXValue);
            double cosPhase = Math.cos(phaseValue);
            double sinPhase = Math.sin(phaseValue);
            transform.reset();
            // The sines are negated here. simulation.project reads this transform through
            // owner.transform, so the two stay in step each frame.
            transform.setRotation(-sinX, -sinPhase, cosX, cosPhase);
            double distance = simulation.getDistance();
            // A ray with squared direction length L = x²+y²+1 meets the unit sphere at distance d
            // only when L < d²/(d²-1). For d = -110 this gives 12100/12099 ≈ 1.0000827.
            double distSquared = distance * distance;
            double distSquaredMinusOne = distSquared - 1.0D;
            double fisheyeThreshold = distSquared / distSquaredMinusOne;
            int pixelIndex = 0;
            // Only the top-left quadrant is walked. pixelIndex counts its pixels row by row, which
            // is the same order in which LensSimulation.advance fills the four glow buffers.
            for(int y = 0; y < simulation.halfHeight; y++)
            {
                int rowStart = width * y;
                int mirrorRowStart = lastRowStart - rowStart;
                // Pixel 0 maps to -0.011, and each step adds 0.022/(height-1), so the full screen
                // spans -0.011..0.011.
                double yCoord = stepY * y - 0.011D;
                double ySqPlusOne = yCoord * yCoord + 1.0D;
                for(int x = 0; x < simulation.halfWidth; x++)
                {
                    double xCoord = stepX * x - 0.011D;
                    double rayDirLengthSq = xCoord * xCoord + ySqPlusOne;
                    if(rayDirLengthSq < fisheyeThreshold)
                    {
                        // the ray hits the lens: sample the background texture for the four mirrored pixels
                        double tRay = (distance + Math.sqrt(distSquared - distSquaredMinusOne * rayDirLengthSq)) / -rayDirLengthSq;
                        // This is the nearer hit point on the sphere, rotated by the tilt and
                        // spin. Mirroring a pixel only flips the sign of sphereX or sphereY, so
                        // these products are shared by all four pixels.
                        double sphereX = tRay * xCoord;
                        double sphereXRotZ = cosPhase * sphereX;
                        double sphereXRotZFlipZ = sinPhase * sphereX;
                        double sphereY = tRay * yCoord;
                        double sphereYRotX = cosX * sphereY;
                        double sphereYRotXFlipX = sinX * sphereY;
                        double sphereZ = -tRay - distance;
                        double sphereZRotX = sinX * sphereZ;
                        double sphereZRotXFlipX = cosX * sphereZ;
                        int mirrorXPixelIdx = mirrorXBase - x;
                        double screenDirX = sphereZRotX - sphereYRotX;
                        double screenDirZ = sphereYRotXFlipX + sphereZRotXFlipX;
                        double screenDirY = cosPhase * screenDirZ;
                        double screenDirDepth = sinPhase * screenDirZ;
                        // Latitude comes from the acos table applied to the rotated x component.
                        // Its sine, taken from the sin table, divides the longitude numerator.
                        double latitude = FastMath.acosTable.lookup(screenDirX);
                        double sinLatitude = FastMath.sinTable.lookup(latitude);
                        double numerator1 = sphereXRotZ + sinPhase * screenDirZ;
                        double ratio1 = numerator1 / sinLatitude;
                        // acos gives only 0..π, so when the comparison holds the value is
                        // reflected to 2π minus it, covering the full circle.
                        double longitude = screenDirY > sphereXRotZFlipZ ? 2D * Math.PI - FastMath.acosTable.lookup(ratio1) : FastMath.acosTable.lookup(ratio1);
                        // the lookup tables gave NaN: retry with exact trigonometry
                        if(longitude != longitude)
                        {
                            // The fallback replaces the table latitude with exact Math.acos and
                            // Math.sin, but longitude still uses the acos table. The new latitude
                            // also moves the texture row computed just below.
                            latitude = Math.acos(screenDirX);
                            ratio1 = numerator1 / Math.sin(latitude);
                            longitude = screenDirY > sphereXRotZFlipZ ? 2D * Math.PI - FastMath.acosTable.lookup(ratio1) : FastMath.acosTable.lookup(ratio1);
                        }
                        // For latitude π/2 and a texture 513 high, scaleV = 512/π gives row 256,
                        // so the index is 256·width plus the column.
                        int rowOffset1 = colorMap.width * (int)(latitude * scaleV);
                        int texelIdx = rowOffset1 + (int)(longitude * scaleU);
                        Framebuffer.getPixels(frame)[rowStart + x] = blendPixel(simulation.glowTopLeft[pixelIndex], texelIdx);
                        // Flipping x changes only sphereX, and screenDirX does not depend on it.
                        // Latitude and rowOffset1 therefore carry over, and only the longitude is
                        // recomputed.
                        double screenDirX2 = screenDirDepth - sphereXRotZ;
                        double screenDirDepth2 = screenDirY + sphereXRotZFlipZ;
                        // Reuses sinLatitude from the unmirrored pixel.
                        double ratio2 = screenDirX2 / sinLatitude;
                        double longitude2 = screenDirDepth2 > 0.0D ? 2D * Math.PI - FastMath.acosTable.lookup(ratio2) : FastMath.acosTable.lookup(ratio2);
                        if(longitude2 != longitude2)
                        {
                            ratio2 = screenDirX2 / Math.sin(Math.acos(screenDirX));
                            longitude2 = screenDirDepth2 > 0.0D ? 2D * Math.PI - FastMath.acosTable.lookup(ratio2) : FastMath.acosTable.lookup(ratio2);
                        }
                        Framebuffer.getPixels(frame)[rowStart + mirrorXPixelIdx] = blendPixel(simulation.glowTopRight[pixelIndex], rowOffset1 + (int)(longitude2 * scaleU));
                        // Flipping y changes the signs of both sphereY products, which moves the
                        // latitude, so the bottom row pair computes a fresh latitude, sine and
                        // rowOffset3.
                        double screenDirXMirror = sphereYRotX + sphereZRotX;
                        double screenDirYMirror = sphereZRotXFlipX - sphereYRotXFlipX;
                        double screenDirDepthMirror = cosPhase * screenDirYMirror;
                        double screenDirZMirror = sinPhase * screenDirYMirror;
                        double latitude3 = FastMath.acosTable.lookup(screenDirXMirror);
                        double sinLatitude3 = FastMath.sinTable.lookup(latitude3);
                        double numerator3 = sphereXRotZ + screenDirZMirror;
                        double ratio3 = numerator3 / sinLatitude3;
                        double longitude3 = screenDirDepthMirror > sphereXRotZFlipZ ? 2D * Math.PI - FastMath.acosTable.lookup(ratio3) : FastMath.acosTable.lookup(ratio3);
                        if(longitude3 != longitude3)
                        {
                            latitude3 = Math.acos(screenDirXMirror);
                            ratio3 = numerator3 / Math.sin(latitude3);
                            longitude3 = screenDirDepthMirror > sphereXRotZFlipZ ? 2D * Math.PI - FastMath.acosTable.lookup(ratio3) : FastMath.acosTable.lookup(ratio3);
                        }
                        int rowOffset3 = colorMap.width * (int)(latitude3 * scaleV);
                        Framebuffer.getPixels(frame)[mirrorRowStart + x] = blendPixel(simulation.glowBottomLeft[pixelIndex], rowOffset3 + (int)(longitude3 * scaleU));
                        double screenDirX3 = screenDirZMirror - sphereXRotZ;
                        double screenDirY3 = screenDirDepthMirror + sphereXRotZFlipZ;
                        double ratio4 = screenDirX3 / sinLatitude3;
                        double longitude4 = screenDirY3 > 0.0D ? 2D * Math.PI - FastMath.acosTable.lookup(ratio4) : FastMath.acosTable.lookup(ratio4);
                        if(longitude4 != longitude4)
                        {
                            ratio4 = screenDirX3 / Math.sin(Math.acos(screenDirXMirror));
                            longitude4 = screenDirY3 > 0.0D ? 2D * Math.PI - FastMath.acosTable.lookup(ratio4) : FastMath.acosTable.lookup(ratio4);
                        }
                        // The bottom-right pixel shares rowOffset3 and sinLatitude3 with
                        // bottom-left for the same reason the top pair shares theirs.
                        Framebuffer.getPixels(frame)[mirrorRowStart + mirrorXPixelIdx] = blendPixel(simulation.glowBottomRight[pixelIndex], rowOffset3 + (int)(longitude4 * scaleU));
                    } else
                    {
                        // outside the lens: mix the glow intensity with the background colour
                        int brightnessLevel1 = simulation.glowTopLeft[pixelIndex] & 0xff;
                        // Each channel is glow + background·(255-glow)>>8. With glow 100 and r0
                        // 200 this gives 100 + (200·155>>8) = 221. The result stays at or below
                        // 255 without a clamp: glow 0 with r0 255 gives 254.
                        int darkFactor1 = 255 - brightnessLevel1;
                        int r1 = brightnessLevel1 + (r0 * darkFactor1 >> 8);
                        int g1 = brightnessLevel1 + (g0 * darkFactor1 >> 8);
                        int b1 = brightnessLevel1 + (b0 * darkFactor1 >> 8);
                        Framebuffer.getPixels(frame)[rowStart + x] = r1 << 16 | g1 << 8 | b1;
                        int brightnessLevel2 = simulation.glowTopRight[pixelIndex] & 0xff;
                        int darkFactor2 = 255 - brightnessLevel2;
                        int r2 = brightnessLevel2 + (r0 * darkFactor2 >> 8);
                        int g2 = brightnessLevel2 + (g0 * darkFactor2 >> 8);
                        int b2 = brightnessLevel2 + (b0 * darkFactor2 >> 8);
                        int mirrorXPixelIdx = mirrorXBase - x;
                        Framebuffer.getPixels(frame)[rowStart + mirrorXPixelIdx] = r2 << 16 | g2 << 8 | b2;
                        int brightnessLevel3 = simulation.glowBottomLeft[pixelIndex] & 0xff;
                        int darkFactor3 = 255 - brightnessLevel3;
                        int r3 = brightnessLevel3 + (r0 * darkFactor3 >> 8);
                        int g3 = brightnessLevel3 + (g0 * darkFactor3 >> 8);
                        int b3 = brightnessLevel3 + (b0 * darkFactor3 >> 8);
                        Framebuffer.getPixels(frame)[mirrorRowStart + x] = r3 << 16 | g3 << 8 | b3;
                        int brightnessLevel4 = simulation.glowBottomRight[pixelIndex] & 0xff;
                        int darkFactor4 = 255 - brightnessLevel4;
                        int r4 = brightnessLevel4 + (r0 * darkFactor4 >> 8);
                        int g4 = brightnessLevel4 + (g0 * darkFactor4 >> 8);
                        int b4 = brightnessLevel4 + (b0 * darkFactor4 >> 8);
                        Framebuffer.getPixels(frame)[mirrorRowStart + mirrorXPixelIdx] = r4 << 16 | g4 << 8 | b4;
                    }
                    pixelIndex++;
                }
            }
            // painter draws onto the filled frame first, then the image source is told the pixels
            // changed, and only then is image drawn at the origin.
            painter.draw(frame);
            Framebuffer.getImageSource(frame).newPixels();
            g.drawImage(image, 0, 0, null);
            fpsCounter.countFrame();
        }
    }

    // adds the glow intensity to each channel of the texture colour, clamped to 255
    private final int blendPixel(int glow, int texelIdx)
    {
        // Only the low byte of the glow is added to each channel. With texel red 100 and glow 200
        // the sum is 300, which is clamped to 255.
        int glowLevel = glow & 0xff;
        int finalR = (WebUtil.getRedChannel(colorMap)[texelIdx] & 0xff) + glowLevel;
        if(finalR > 0xff)
            finalR = 0xff;
        // finalR doubles as the packed result: red is shifted into place, green is ORed in, and
        // blue is ORed on return. No alpha bits are set.
        finalR <<= 16;
        int finalG = (WebUtil.getGreenChannel(colorMap)[texelIdx] & 0xff) + glowLevel;
        if(finalG > 0xff)
            finalG = 0xff;
        finalR |= finalG << 8;
        int finalB = (WebUtil.getBlueChannel(colorMap)[texelIdx] & 0xff) + glowLevel;
        if(finalB > 0xff)
            finalB = 0xff;
        return finalR | finalB;
    }

    /**
     * All drawing happens on the render thread through getGraphics. The empty body also stops
     * AWT's default update from clearing the background between frames.
     */
    public final void update(Graphics graphics)
    {
    }

    public final void paint(Graphics graphics)
    {
    }

    /**
     * A present parameter is true only when it equals one specific string, and any other value
     * gives false. defaultValue applies only when the parameter is absent.
     */
    public final boolean getBooleanParam(String paramName, boolean defaultValue)
    {
        String param;
        if((param = getParameter(paramName)) != null)
            return param.equals(Strings.get(551));
        else
            return defaultValue;
    }

    public final String getAppletInfo()
    {
        return Strings.get(69);
    }

    /**
     * This lets other classes in the package supply the image that run draws every frame. Until it
     * is called, image stays null.
     */
    static final void setImage(LensApplet applet, Image image)
    {
        applet.image = image;
    }

    /**
     * width and height are public because LensSimulation reads them in its constructor and in
     * getSpherePoint.
     */
    public int width;
    public int height;
    public LensSimulation simulation;
    private Image image;
    private ControlButton leftControl;
    private ControlButton rightControl;
    private ControlButton zoomControl;
    private Framebuffer frame;
    /**
     * Created during field initialisation with this as its Runnable, so the constructor can
     * already set its priority.
     */
    private final Thread thread = new Thread(this);
    public final FrameTimer timer = new FrameTimer();
    private WebUtil colorMap;
    public FontData inputHandler;
    private PageRefresher painter;
    public FpsCounter fpsCounter;
    /**
     * Read by LensSimulation.project through its owner reference.
     */
    public final Transform transform;
    public boolean demoMode;
    /**
     * volatile so the render thread sees the false written by stop on another thread.
     */
    private volatile boolean running;
}
