/*
 * A plain holder filled by its creator; the grid adapter reads all three fields for each cell.
 */
package com.solbevia.lani.animation.model;

import android.graphics.Bitmap;

import com.solbevia.lani.animation.activity.ModesActivity;

/**
 * One puzzle image in the selector grid.
 */
public class ImageItem {
    public Bitmap bitmap;
    public ModesActivity.Difficulty mode;
    public int imageNum;
}
