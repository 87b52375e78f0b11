/*
 * Fills the shared FastMath tables, arc cosine over [-1, 1] and sine over [0, π], before anything
 * reads them.
 */
package core;

import math.FastMath;

/**
 * Made first in LensApplet's constructor: builds the lookup tables that run() reads.
 */
final class Bootstrap
{

    Bootstrap(LensApplet applet)
    {
        FastMath.acosTable = new FastMath(-1.0D, 1.0D, Math::acos);
        FastMath.sinTable = new FastMath(0.0D, Math.PI, Math::sin);
    }
}
