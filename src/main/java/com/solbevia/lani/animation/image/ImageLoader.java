/*
 * A lazily made singleton that maps an image number and folder to a PNG asset path and decodes it
 * through AppUtils. Thumbnails are not scaled: loadThumbnail returns the full image.
 */
package com.solbevia.lani.animation.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.solbevia.lani.animation.util.AppUtils;

/**
 * Loads the puzzle images and their thumbnails from the assets, as "folder/imageNum.png".
 */
public class ImageLoader {
    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The shipped images are plain PNG files (R.bool.encrypted is false); encrypted assets are
     * not supported.
     */
    public Bitmap load(Context context, int imageNum, String folder, boolean encrypted) {
        if (encrypted) {
            throw new UnsupportedOperationException("Encrypted images are not supported");
        }
        // Image 3 in folder f reads f/3.png; an asset that cannot be opened gives null.
        return AppUtils.loadAssetBitmap(context, folder + "/" + imageNum + ".png");
    }

    public Bitmap loadThumbnail(Context context, int imageNum, String folder, boolean encrypted) {
        return load(context, imageNum, folder, encrypted);
    }
}
