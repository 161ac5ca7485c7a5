/*
 * Replaces the top alpha byte of an ARGB int, keeping its 24 RGB bits.
 */
package android.support.v4.graphics;

/**
 * Color helpers.
 */
public final class ColorUtils {
    /**
     * The color with its alpha channel replaced by alpha (0 to 255).
     */
    public static int setAlphaComponent(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
