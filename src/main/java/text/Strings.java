/*
 * So get(257) is "s257", the name the tests use in parameters such as s257=200.
 */
package text;

/**
 * Stand-in for the program's hidden string table, which is not part of this source: get(n) returns
 * "s" + n, so every parameter, resource and server path goes by the offset that names it.
 */
public final class Strings
{

    public static String get(int offset)
    {
        return "s" + offset;
    }
}
