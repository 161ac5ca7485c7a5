package android.support.v4.b;

/**
 * Color helpers.
 */
public final class a_2 {
    /**
     * The color with its alpha channel replaced by alpha (0 to 255).
     */
    public static int b(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
