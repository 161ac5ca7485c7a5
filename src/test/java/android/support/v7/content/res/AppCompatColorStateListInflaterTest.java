/*
 * Compares AppCompatColorStateListInflater, state by state, with the framework's own loading of
 * the same resources, and checks that a root other than selector is rejected.
 */
package android.support.v7.content.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;

import com.solbevia.lani.animation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class AppCompatColorStateListInflaterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    @Test
    public void inflatesTheSameColorsPerStateAsTheFramework() throws Exception {
        // Covers the empty state, a negated state, two states at once and window focus, so both
        // item order and negated specs are exercised.
        int[][] states = {
                {}, {-android.R.attr.state_enabled}, {android.R.attr.state_enabled},
                {android.R.attr.state_enabled, android.R.attr.state_pressed},
                {android.R.attr.state_window_focused, android.R.attr.state_selected},
                {-android.R.attr.state_window_focused},
        };
        // The second scales its colors by an android:alpha
        for (int id : new int[] {android.R.color.primary_text_dark, resources.getIdentifier("hint_foreground_material_light", "color", "android")}) {
            ColorStateList inflated = AppCompatColorStateListInflater.createFromXml(resources, resources.getXml(id), context.getTheme());
            ColorStateList expected = resources.getColorStateList(id, context.getTheme());
            for (int[] state : states) {
                // The default 0 comes back only when no item matches, so both sides must agree on
                // that case too.
                assertEquals(expected.getColorForState(state, 0), inflated.getColorForState(state, 0));
            }
        }
    }

    @Test
    public void rootOtherThanSelectorThrows() {
        assertThrows(XmlPullParserException.class,
                () -> AppCompatColorStateListInflater.createFromXml(resources, resources.getXml(R.layout.activity_splash), null));
    }
}
