/*
 * A mutable 3-D vector with public fields; rotate returns a new vector.
 */
package math;

public final class Vec3
{

    public Vec3(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final double lengthSquared()
    {
        return x * x + y * y + z * z;
    }

    public final double dot(Vec3 other)
    {
        return x * other.x + y * other.y + z * other.z;
    }

    /**
     * Returns a new vector turned about the x axis by the angle whose cosine and sine are given.
     */
    public final Vec3 rotate(double cos, double sin)
    {
        // Takes the cosine and sine so callers compute them once, and keeps x: (0, 1, 0).rotate(0,
        // 1) is (0, 0, 1).
        return new Vec3(x, cos * y - sin * z, sin * y + cos * z);
    }

    public double x;
    public double y;
    public double z;
}
