/*
 * Reads a view's transition name, guarding the call by SDK level so older devices get null
 * instead.
 */
package android.support.v4.view;

import android.os.Build;
import android.view.View;

/**
 * View helpers that hide the API level differences.
 */
public final class ViewCompat {
    /**
     * The view's transition name; views have none below API 21.
     */
    public static String getTransitionName(View view) {
        return Build.VERSION.SDK_INT >= 21 ? view.getTransitionName() : null;
    }
}
