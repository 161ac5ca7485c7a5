/*
 * Checks both rules of ViewGroupCompat on plain FrameLayouts. The public method is tested against
 * the platform flag, and the base implementation is called directly, so the pre-21 rule is tested
 * whatever SDK Robolectric runs.
 */
package android.support.v4.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solbevia.lani.animation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewGroupCompatTest {
    private static ViewGroup group() {
        return new FrameLayout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void platformFlagDecidesFromApi21() {
        ViewGroup viewGroup = group();
        assertFalse(ViewGroupCompat.isTransitionGroup(viewGroup));
        viewGroup.setTransitionGroup(true);
        assertTrue(ViewGroupCompat.isTransitionGroup(viewGroup));
    }

    @Test
    public void belowApi21TagBackgroundOrTransitionNameMakeAGroup() {
        // Made directly rather than through ViewGroupCompat, whose static choice follows the
        // running SDK.
        ViewGroupCompat.ViewGroupCompatBaseImpl rule = new ViewGroupCompat.ViewGroupCompatBaseImpl();
        ViewGroup plain = group();
        assertFalse(rule.isTransitionGroup(plain));

        ViewGroup tagged = group();
        tagged.setTag(R.id.tag_transition_group, true);
        assertTrue(rule.isTransitionGroup(tagged));

        ViewGroup withBackground = group();
        withBackground.setTag(R.id.tag_transition_group, false);
        // A false tag with no background and no name gives false; the background added next makes
        // it true.
        assertFalse(rule.isTransitionGroup(withBackground));
        withBackground.setBackgroundColor(Color.RED);
        assertTrue("a false tag does not override the background", rule.isTransitionGroup(withBackground));

        ViewGroup named = group();
        // A transition name alone is enough.
        named.setTransitionName("image");
        assertTrue(rule.isTransitionGroup(named));
    }
}
