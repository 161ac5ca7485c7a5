/*
 * Stand-in for the Google Mobile Ads banner view, which is not served here. No ad service is
 * rebuilt: it is an empty view that takes the calls the app makes.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, whereas the SDK's view fetches and shows a banner here.
     */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }
}
