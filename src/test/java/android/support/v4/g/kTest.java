package android.support.v4.g;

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
public class kTest {
    private static ViewGroup group() {
        return new FrameLayout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void platformFlagDecidesFromApi21() {
        ViewGroup viewGroup = group();
        assertFalse(k.a(viewGroup));
        viewGroup.setTransitionGroup(true);
        assertTrue(k.a(viewGroup));
    }

    @Test
    public void belowApi21TagBackgroundOrTransitionNameMakeAGroup() {
        k.c rule = new k.c();
        ViewGroup plain = group();
        assertFalse(rule.a(plain));

        ViewGroup tagged = group();
        tagged.setTag(R.id.tag_transition_group, true);
        assertTrue(rule.a(tagged));

        ViewGroup withBackground = group();
        withBackground.setTag(R.id.tag_transition_group, false);
        assertFalse(rule.a(withBackground));
        withBackground.setBackgroundColor(Color.RED);
        assertTrue("a false tag does not override the background", rule.a(withBackground));

        ViewGroup named = group();
        named.setTransitionName("image");
        assertTrue(rule.a(named));
    }
}
