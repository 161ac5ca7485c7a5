package android.support.v4.g;

import android.os.Build;
import android.view.ViewGroup;

import com.solbevia.lani.animation.R;

/**
 * Decides whether a ViewGroup counts as a transition group, using the platform flag from API 21
 * and a tag, background or j.d check below that.
 */
public final class k {
    private static c a;

    // Picks the implementation that matches the running API level
    static {
        if (Build.VERSION.SDK_INT >= 21) {
            a = new b();
        } else if (Build.VERSION.SDK_INT >= 18) {
            a = new a();
        } else {
            a = new c();
        }
    }

    public static boolean a(ViewGroup viewGroup) {
        return a.a(viewGroup);
    }

    static class c {
        c() {
        }

        /**
         * A true tag, a background, or a non-null j.d value each make it a group; a false tag does
         * not override the other two.
         */
        public boolean a(ViewGroup viewGroup) {
            Boolean bool = (Boolean) viewGroup.getTag(R.id.tag_transition_group);
            return (((bool != null && bool.booleanValue()) || viewGroup.getBackground() != null) || j.d(viewGroup) != null) ? true : false;
        }
    }

    static class a extends c {
        a() {
        }
    }

    final static class b extends a {
        b() {
        }

        @Override
        public final boolean a(ViewGroup viewGroup) {
            return viewGroup.isTransitionGroup();
        }
    }
}
