package android.support.v7.a;

import com.solbevia.lani.animation.R;

/**
 * Styleables read by the color state list inflater.
 */
public final class a {
    /** ColorStateListItem: android:color, android:alpha and the app's alpha, in ascending order. */
    public static final int[] V = {16843173, 16843551, R.attr.alpha};
    public static final int Y = 0;
    public static final int X = 1;
    public static final int W = 2;
}
