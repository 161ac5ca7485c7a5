/*
 * Static helpers that turn a failed asset read or package lookup into a null or false result
 * instead of an exception.
 */
package com.solbevia.lani.animation.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asset and package helpers.
 */
public final class AppUtils {
    /**
     * Decodes the image at assetPath, or gives null when it cannot be read.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        // try-with-resources closes the stream after decoding; data that is not an image also
        // decodes to null.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * True when the package is installed on this device.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details, since only whether the package exists
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
