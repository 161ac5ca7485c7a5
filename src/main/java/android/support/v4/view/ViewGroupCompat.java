/*
 * A static initializer picks one implementation by SDK level, and isTransitionGroup forwards every
 * call to it. Below 21 the base rule runs, and the API 18 class only inherits it. From 21 the
 * platform's own flag answers, and the tag, background and name are ignored.
 */
package android.support.v4.view;

import android.os.Build;
import android.view.ViewGroup;

import com.solbevia.lani.animation.R;

/**
 * Decides whether a ViewGroup counts as a transition group, using the platform flag from API 21
 * and a tag, background or transition name check below that.
 */
public final class ViewGroupCompat {
    /**
     * Set once when the class loads and never changed afterwards, so every call within the process
     * takes the same branch.
     */
    private static ViewGroupCompatBaseImpl IMPL;

    // Picks the implementation that matches the running API level
    static {
        if (Build.VERSION.SDK_INT >= 21) {
            IMPL = new ViewGroupCompatApi21Impl();
        } else if (Build.VERSION.SDK_INT >= 18) {
            IMPL = new ViewGroupCompatApi18Impl();
        } else {
            IMPL = new ViewGroupCompatBaseImpl();
        }
    }

    public static boolean isTransitionGroup(ViewGroup viewGroup) {
        return IMPL.isTransitionGroup(viewGroup);
    }

    static class ViewGroupCompatBaseImpl {
        /**
         * A true tag, a background, or a transition name each make it a group; a false tag does
         * not override the other two.
         */
        public boolean isTransitionGroup(ViewGroup viewGroup) {
            Boolean explicit = (Boolean) viewGroup.getTag(R.id.tag_transition_group);
            return (explicit != null && explicit) || viewGroup.getBackground() != null || ViewCompat.getTransitionName(viewGroup) != null;
        }
    }

    static class ViewGroupCompatApi18Impl extends ViewGroupCompatBaseImpl {
    }

    final static class ViewGroupCompatApi21Impl extends ViewGroupCompatApi18Impl {
        @Override
        public final boolean isTransitionGroup(ViewGroup viewGroup) {
            // Replaces the base rule entirely, so a tag set under tag_transition_group has no
            // effect here.
            return viewGroup.isTransitionGroup();
        }
    }
}
