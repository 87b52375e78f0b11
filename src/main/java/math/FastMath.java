/*
 * Lookup tables that trade a little accuracy for speed. Bootstrap fills the two shared instances,
 * and they are null until it does.
 */
package math;

import java.util.function.DoubleUnaryOperator;

/**
 * A function sampled over [min, max] and read back by linear interpolation. Outside that range,
 * and for NaN, lookup gives NaN.
 */
public final class FastMath
{

    public FastMath(double min, double max, DoubleUnaryOperator function)
    {
        this.min = min;
        this.max = max;
        // Gives samples per unit, 8192/π ≈ 2607.6 for the sine table; entry i holds f(min +
        // i/scale), and 8193 entries cover both ends of the range.
        scale = SIZE / (max - min);
        values = new double[SIZE + 1];
        for(int index = 0; index <= SIZE; index++)
            values[index] = function.applyAsDouble(min + index / scale);
    }

    public final double lookup(double x)
    {
        // Written negated so that NaN, which fails every comparison, also returns NaN.
        if(!(x >= min && x <= max))
            return Double.NaN;
        double position = (x - min) * scale;
        int index = (int)position;
        // Only x = max reaches index 8192, which would need a 8194th entry to interpolate.
        if(index >= SIZE)
            return values[SIZE];
        return values[index] + (position - index) * (values[index + 1] - values[index]);
    }

    private static final int SIZE = 8192;

    /** The arc cosine over [-1, 1]; run() reads it as a latitude in [0, π]. */
    public static FastMath acosTable;
    /** The sine over [0, π]. */
    public static FastMath sinTable;
    private final double min;
    private final double max;
    private final double scale;
    private final double values[];
}
