/*
 * Stores dp margins through setSpacing and, on apply, sets them in pixels as the grid's padding
 * and cell gaps. The context must be an Activity whose layout has gridViewImages, and setSpacing
 * must come first or every value is 0.
 */
package com.solbevia.lani.animation.ui.decoration;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;

import com.solbevia.lani.animation.R;

/**
 * Spacing in dp around and between the cells of the activity's image grid.
 */
public class ItemSpacingDecoration {
    private final Context context;
    private int left;
    private int top;
    private int right;
    private int bottom;

    public ItemSpacingDecoration(Context context) {
        this.context = context;
    }

    public void setSpacing(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void apply() {
        GridView grid = ((Activity) context).findViewById(R.id.gridViewImages);
        grid.setPadding(px(left), px(top), px(right), px(bottom));
        // Neighbouring cells each bring their own margin, so the gap is the sum: left 4 and right
        // 4 give 8 dp between columns.
        grid.setHorizontalSpacing(px(left + right));
        grid.setVerticalSpacing(px(top + bottom));
    }

    private int px(int dp) {
        // At density 1.5, 3 dp becomes 4.5 and rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
