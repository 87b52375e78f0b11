/*
 * Holds a row-major 3×3 matrix that apply multiplies into points. reset gives the identity and
 * setRotation gives a combined turn. Each replaces the array rather than writing into it.
 */
package core;

import math.Vec3;

/**
 * A 3×3 matrix. run() sets it each frame to the inverse of its texture mapping, so that
 * LensSimulation.project lands a globe point on the pixel that shows its texel.
 */
public final class Transform
{

    public Transform()
    {
        reset();
    }

    public final void reset()
    {
        matrix = new double[] {
            1.0D, 0.0D, 0.0D,
            0.0D, 1.0D, 0.0D,
            0.0D, 0.0D, 1.0D
        };
    }

    /**
     * Turns about the y axis by B (x' = cosB·x + sinB·z, z' = -sinB·x + cosB·z), then about the x
     * axis by A (y' = cosA·y - sinA·z, z' = sinA·y + cosA·z).
     */
    public final void setRotation(double sinA, double sinB, double cosA, double cosB)
    {
        // This is the x turn times the y turn; note the argument order sinA, sinB, cosA, cosB.
        // With A = 0 and B = π/2, the point (1, 0, 0) goes to (0, 0, -1).
        matrix = new double[] {
            cosB, 0.0D, sinB,
            sinA * sinB, cosA, -sinA * cosB,
            -cosA * sinB, sinA, cosA * cosB
        };
    }

    public final Vec3 apply(Vec3 point)
    {
        double m[] = matrix;
        // Returns a new vector and leaves the argument unchanged.
        return new Vec3(m[0] * point.x + m[1] * point.y + m[2] * point.z, m[3] * point.x + m[4] * point.y + m[5] * point.z, m[6] * point.x + m[7] * point.y + m[8] * point.z);
    }

    private double matrix[];
}
