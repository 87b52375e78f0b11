/*
 * Holds the camera state for the rendered sphere: its distance, tilt angleX and spin phase.
 * advance eases each of these toward a target, while drag, turnHorizontal, changeSpinSpeed,
 * setAutoRotate and zoom only move the targets or the spin speed. While the distance is still
 * changing, advance also refills four quarter-size glow buffers, one per screen quadrant, in the
 * row order LensApplet.run reads them. The values come from lighting on the sphere plus a halo, or
 * from fixed random noise off it. The mutators are synchronized against the render loop, and
 * project and getSpherePoint map between view and screen over the same -0.011..0.011 window.
 */
package core;

import math.Vec3;
import text.Strings;

import java.awt.Image;
import java.awt.image.PixelGrabber;

public final class LensSimulation
{

    public LensSimulation(LensApplet applet)
    {
        // Starting at -10000 and easing toward -110 makes the sphere fly in on startup. It also
        // guarantees the first advance fills the glow buffers and sets maxDepth.
        distance = -10000D;
        targetDistance = -110D;
        // Normalised, this is about (0.79227, 0.13865, 0.59421), the same three constants advance
        // multiplies the hit point by.
        lightDir = new Vec3(400D, 70D, 300D);
        double length = Math.sqrt(lightDir.lengthSquared());
        lightDir.x /= length;
        lightDir.y /= length;
        lightDir.z /= length;
        angleX = 0.0D;
        targetAngleX = 0.5D;
        phase = 0.0D;
        targetPhase = 0.0D;
        spinSpeed = 0.0D;
        targetSpinSpeed = -0.3D;
        autoRotate = true;
        owner = applet;
        halfWidth = applet.width / 2;
        halfHeight = applet.height / 2;
        // The screen window is 0.022 wide, centred on 0. stepX maps pixel 0 to -0.011 and pixel
        // width-1 to +0.011, and scaleX inverts this in project. For width 300, stepX ≈ 7.36e-5.
        scaleX = applet.width / 0.022D;
        scaleY = applet.height / 0.022D;
        int size = halfWidth * halfHeight;
        stepX = 0.022D / (applet.width - 1);
        stepY = 0.022D / (applet.height - 1);
        glowTopLeft = new byte[size];
        glowTopRight = new byte[size];
        glowBottomLeft = new byte[size];
        glowBottomRight = new byte[size];
        noiseTopLeft = new byte[size];
        noiseTopRight = new byte[size];
        noiseBottomLeft = new byte[size];
        noiseBottomRight = new byte[size];
        // Unless the boolean parameter is set, each noise entry independently has a 0.5% chance of
        // a value in 0..149. The noise is fixed from then on.
        if(!applet.getBooleanParam(Strings.get(620), false))
        {
            for(int index = 0; index < size; index++)
            {
                if(Math.random() < 0.005D)
                    noiseTopLeft[index] = (byte)(150D * Math.random());
                if(Math.random() < 0.005D)
                    noiseTopRight[index] = (byte)(150D * Math.random());
                if(Math.random() < 0.005D)
                    noiseBottomLeft[index] = (byte)(150D * Math.random());
                if(Math.random() < 0.005D)
                    noiseBottomRight[index] = (byte)(150D * Math.random());
            }

        }
    }

    /**
     * Both screen points must hit the sphere, or the drag is ignored. Horizontal motion is turned
     * into an angle added to targetPhase, and vertical motion into a tilt through turnHorizontal.
     */
    public final synchronized void drag(int fromX, int fromY, int toX, int toY)
    {
        Vec3 from = getSpherePoint(fromX, fromY);
        if(from == null)
            return;
        Vec3 to = getSpherePoint(toX, toY);
        if(to == null)
            return;
        if(from.z != 0.0D && to.z != 0.0D)
        {
            if(fromX != toX)
            {
                double cos = Math.cos(targetAngleX);
                double sin = Math.sin(targetAngleX);
                // Both points are rotated by the target tilt and flattened to y = 0, so the angle
                // between them measures spin only. The sign follows the drag direction and is
                // flipped when both points lie at z < 0.
                Vec3 fromRotated = from.rotate(cos, sin);
                fromRotated.y = 0.0D;
                Vec3 toRotated = to.rotate(cos, sin);
                toRotated.y = 0.0D;
                double angle = Math.acos(fromRotated.dot(toRotated) / (Math.sqrt(fromRotated.lengthSquared()) * Math.sqrt(toRotated.lengthSquared())));
                if(fromX - toX < 0)
                    angle = -angle;
                if(fromRotated.z < 0.0D && toRotated.z < 0.0D)
                    angle = -angle;
                targetPhase += angle;
            }
            if(fromY != toY)
            {
                // Zeroing x leaves only the y–z components, so the angle measures tilt.
                from.x = 0.0D;
                to.x = 0.0D;
                double angle = Math.acos(from.dot(to) / (Math.sqrt(from.lengthSquared()) * Math.sqrt(to.lengthSquared())));
                if(toY - fromY < 0)
                    angle = -angle;
                turnHorizontal(angle);
            }
        }
    }

    /**
     * On disable, targetPhase is set so that the next advance computes spinSpeed = 11*(targetPhase
     * - phase), the current speed. The spin therefore eases out without a jump.
     */
    public final synchronized void setAutoRotate(boolean enabled)
    {
        autoRotate = enabled;
        if(!autoRotate)
            targetPhase = phase + spinSpeed / 11D;
    }

    public final synchronized void turnHorizontal(double angle)
    {
        double newAngle;
        // A step that would leave -π/2..π/2 is dropped entirely rather than clamped: a target of
        // 1.5 plus 0.2 stays 1.5.
        if((newAngle = targetAngleX + angle) >= -Math.PI / 2D && newAngle <= Math.PI / 2D)
            targetAngleX = newAngle;
    }

    public final synchronized void changeSpinSpeed(double amount)
    {
        // The current speed is set straight to the clamped target, so this change takes effect
        // without easing.
        clampSpinSpeed(targetSpinSpeed + amount);
        spinSpeed = targetSpinSpeed;
    }

    private void clampSpinSpeed(double value)
    {
        // Values with magnitude π/2 or more snap to ±π/2 with the same sign: 2.0 becomes π/2.
        if(Math.abs(value) < Math.PI / 2D)
            targetSpinSpeed = value;
        else
        if(value < 0.0D)
            targetSpinSpeed = -Math.PI / 2D;
        else
            targetSpinSpeed = Math.PI / 2D;
    }

    public final double getAngleX()
    {
        return angleX;
    }

    public final double getPhase()
    {
        return phase;
    }

    public final double getDistance()
    {
        return distance;
    }

    /**
     * This returns min(value·factor, 1), so easing never overshoots. With delta 0.05 and factor
     * 6.6 the fraction is 0.33, and with delta 0.2 it is 1, which jumps straight to the target.
     */
    private static double minScaled(double value, double factor)
    {
        double product;
        if((product = value * factor) < 1.0D)
            return product;
        else
            return 1.0D;
    }

    public final synchronized void advance(double delta)
    {
        // the glow buffers are only recomputed while the distance is still moving
        if(Math.abs(targetDistance - distance) > 0.001D)
        {
            distance += minScaled(delta, 6.6D) * (targetDistance - distance);
            // maxDepth, d²-1, is stored for project and is only refreshed here, while the distance
            // is moving.
            double depth = maxDepth = distance * distance - 1.0D;
            int index = 0;
            for(int row = 0; row < halfHeight; row++)
            {
                double rayY = stepY * row - 0.011D;
                double rowTerm = rayY * rayY + 1.0D;
                for(int column = 0; column < halfWidth; column++)
                {
                    double rayX = stepX * column - 0.011D;
                    // This is the same ray–sphere test as the render loop: the discriminant is
                    // positive exactly when the squared ray length is below d²/(d²-1). hit below
                    // equals the render loop's tRay.
                    double inverseLength = 1.0D / (rayX * rayX + rowTerm);
                    double halfB = distance * inverseLength;
                    double discriminant = halfB * halfB - depth * inverseLength;
                    double glow1 = 0.0D;
                    double glow2 = 0.0D;
                    double glow3 = 0.0D;
                    double glow4 = 0.0D;
                    if(discriminant > 0.0D)
                    {
                        double hit = -halfB - Math.sqrt(discriminant);
                        double hitX = hit * rayX;
                        double hitY = hit * rayY;
                        double hitZ = -hit - distance;
                        double radialSq = hitX * hitX + hitY * hitY;
                        double falloff = 1.96D * (hitZ * hit - radialSq) / Math.sqrt(radialSq + hit * hit);
                        double lightX = hitX * 0.792273397D;
                        double lightY = hitY * 0.138647844D;
                        double lightZ = hitZ * 0.594205048D;
                        double dot1;
                        // The four sign mixes mirror the light across the x and y axes. Each
                        // buffer is thus lit for its own quadrant.
                        if((dot1 = lightX + lightY + lightZ) > 0.0D)
                        {
                            double diffuse = dot1 * 109.65D;
                            double p = dot1 * falloff;
                            // Each buffer gets a diffuse term, 109.65 times the light dot, plus
                            // (dot·falloff) raised to the eleventh power, which only becomes large
                            // near its peak.
                            glow1 = diffuse + p * p * p * p * p * p * p * p * p * p * p;
                        }
                        double dot2;
                        if((dot2 = lightY + lightZ - lightX) > 0.0D)
                        {
                            double diffuse = dot2 * 109.65D;
                            double p = dot2 * falloff;
                            glow2 = diffuse + p * p * p * p * p * p * p * p * p * p * p;
                        }
                        double dot3;
                        if((dot3 = lightX - lightY + lightZ) > 0.0D)
                        {
                            double diffuse = dot3 * 109.65D;
                            double p = dot3 * falloff;
                            glow3 = diffuse + p * p * p * p * p * p * p * p * p * p * p;
                        }
                        double dot4;
                        if((dot4 = lightZ - lightX - lightY) > 0.0D)
                        {
                            double diffuse = dot4 * 109.65D;
                            double p = dot4 * falloff;
                            glow4 = diffuse + p * p * p * p * p * p * p * p * p * p * p;
                        }
                    } else
                    {
                        glow1 = noiseTopLeft[index] & 0xff;
                        glow2 = noiseTopRight[index] & 0xff;
                        glow3 = noiseBottomLeft[index] & 0xff;
                        glow4 = noiseBottomRight[index] & 0xff;
                    }
                    // This is the offset of the ray's closest point from the sphere centre. Inside
                    // the sphere (below 1) it is reflected to 2 minus itself, so the halo
                    // 120/distSq⁸ peaks at 120 on the rim and drops to about 0.47 at distSq 2.
                    double dx = -rayX * halfB;
                    double dy = -rayY * halfB;
                    double dz = halfB - distance;
                    double distSq;
                    if((distSq = dx * dx + dy * dy + dz * dz) < 1.0D)
                        distSq = 2D - distSq;
                    double pow2 = distSq * distSq;
                    double pow4 = pow2 * pow2;
                    double halo = 120D / (pow4 * pow4);
                    double value1 = glow1 + halo;
                    double value2 = glow2 + halo;
                    double value3 = glow3 + halo;
                    double value4 = glow4 + halo;
                    if(value1 > 255D)
                        value1 = 255D;
                    if(value2 > 255D)
                        value2 = 255D;
                    if(value3 > 255D)
                        value3 = 255D;
                    if(value4 > 255D)
                        value4 = 255D;
                    // Values are capped at 255 and then cast to byte, so 128..255 become negative
                    // bytes. The readers mask them with 0xff.
                    glowTopLeft[index] = (byte)value1;
                    glowTopRight[index] = (byte)value2;
                    glowBottomLeft[index] = (byte)value3;
                    glowBottomRight[index] = (byte)value4;
                    index++;
                }

            }

        }
        // Tilt eases toward its target at rate 11, independently of whether the glow buffers were
        // refreshed.
        angleX += minScaled(delta, 11D) * (targetAngleX - angleX);
        if(autoRotate)
            spinSpeed += minScaled(delta, 1.1D) * (targetSpinSpeed - spinSpeed);
        else
        {
            // In manual mode the speed comes from the remaining phase gap, so phase closes the
            // fraction 11·delta of that gap each step: delta 0.02 closes 22%. From delta 1/11
            // upward the whole gap is closed in one step, and the speed is then capped at ±π/2.
            if(delta * 11D < 1.0D)
                spinSpeed = 11D * (targetPhase - phase);
            else
                spinSpeed = (targetPhase - phase) / delta;
            spinSpeed = Math.max(-Math.PI / 2D, Math.min(Math.PI / 2D, spinSpeed));
        }
        // spinSpeed is the angular speed of phase in both modes.
        phase += spinSpeed * delta;
    }

    public final synchronized void zoom(double amount)
    {
        double newDistance;
        // targetDistance is capped at -35 with no lower bound: -40 plus 10 gives -35.
        if((newDistance = targetDistance + amount) > -35D)
            newDistance = -35D;
        if(newDistance != targetDistance)
            targetDistance = newDistance;
    }

    public final ProjectedPoint project(Vec3 point)
    {
        // The applet's current rotation is applied, then the view is shifted by the current
        // distance rather than the target.
        Vec3 view = owner.transform.apply(point);
        view.z += distance;
        // For a unit sphere, d²-1 is the squared distance from the eye to its silhouette. Points
        // farther than that get a ProjectedPoint built with no arguments.
        if(view.lengthSquared() > maxDepth)
            return new ProjectedPoint();
        double screenX = -view.x / view.z;
        double screenY = -view.y / view.z;
        // This is a perspective divide followed by the inverse of the pixel mapping: screenX 0
        // gives 0.011·width/0.022 = width/2.
        int px = (int)((screenX + 0.011D) * scaleX);
        int py = (int)((screenY + 0.011D) * scaleY);
        return new ProjectedPoint(px, py);
    }

    // point on the lens sphere seen through the given screen pixel, or null if the ray misses it
    private Vec3 getSpherePoint(int x, int y)
    {
        // Off-screen pixels return null before any ray maths. The test uses the current, not the
        // target, distance.
        if(x < 0 || x >= owner.width || y < 0 || y >= owner.height)
            return null;
        double depth = distance * distance - 1.0D;
        double rayY = stepY * y - 0.011D;
        double rowTerm = rayY * rayY + 1.0D;
        double rayX = stepX * x - 0.011D;
        double lengthSq = rayX * rayX + rowTerm;
        double halfB = distance / lengthSq;
        double discriminant;
        if((discriminant = halfB * halfB - depth / lengthSq) > 0.0D)
        {
            double hit = -Math.sqrt(discriminant) - halfB;
            double hitX = hit * rayX;
            double hitY = hit * rayY;
            double hitZ = -hit - distance;
            return new Vec3(hitX, hitY, hitZ);
        } else
        {
            return null;
        }
    }

    /**
     * This leaves every field at its default: null arrays, a null owner and zero distances.
     */
    public LensSimulation() {

    }

    /**
     * These are quarter-screen buffers in row order, written by advance and read by
     * LensApplet.run.
     */
    public byte glowTopLeft[];
    public byte glowTopRight[];
    public byte glowBottomLeft[];
    public byte glowBottomRight[];
    private byte noiseTopLeft[];
    private byte noiseTopRight[];
    private byte noiseBottomLeft[];
    private byte noiseBottomRight[];
    private Vec3 lightDir;
    public int halfWidth;
    public int halfHeight;
    private double stepX;
    private double stepY;
    private double scaleX;
    private double scaleY;
    private double distance;
    private double maxDepth;
    private double targetDistance;
    private double angleX;
    private double targetAngleX;
    private double phase;
    private double targetPhase;
    private double spinSpeed;
    private double targetSpinSpeed;
    private boolean autoRotate;
    private LensApplet owner;

    public final double getStepX()
    {
        return stepX;
    }

    public final double getStepY()
    {
        return stepY;
    }

    /**
     * Grabs the image into a row-major int array whose scan width equals the width. An
     * InterruptedException is swallowed and the array is returned as it stands.
     */
    public static final int[] toPixels(Image image)
    {
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int pixels[] = new int[width * height];
        PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        try
        {
            pixelgrabber.grabPixels();
        }
        catch(InterruptedException interruptedexception) { }

        return pixels;
    }
}
