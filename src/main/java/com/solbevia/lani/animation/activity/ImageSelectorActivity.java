/*
 * Shows a grid of numbered puzzle thumbnails for the difficulty passed in the "mode" extra, and
 * starts ImagePuzzle for the tapped image. onCreate loads one thumbnail for each image number from
 * 1 to the images_count resource, builds the grid, and attaches this activity's listener to a
 * shared interstitial ad held by AdManager. Tapping a tile may request an interstitial, then
 * starts the puzzle with request code 1. When the puzzle returns, onActivityResult shows the ad if
 * it has loaded by then. Ad lifecycle events and game starts are reported through EventTracker,
 * tagged with the current mode.
 */
package com.solbevia.lani.animation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solbevia.lani.animation.R;
import com.solbevia.lani.animation.adapter.ImageGridAdapter;
import com.solbevia.lani.animation.model.ImageItem;
import com.solbevia.lani.animation.image.ImageLoader;
import com.solbevia.lani.animation.ui.decoration.ItemSpacingDecoration;
import com.solbevia.lani.animation.util.AdManager;
import com.solbevia.lani.animation.util.EventTracker;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {

    /**
     * Static, so all instances share it, but every onCreate reassigns it from the images_count
     * resource before it is used.
     */
    private static int imageCount = 0;
    /**
     * Owns the thumbnail bitmaps; onDestroy recycles them, so they must not be drawn after that.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    private GridView gridView;
    /**
     * Stays Easy until onCreate parses the intent extra. The ad listener reads this field when an
     * event fires, so each event reports the mode at that moment.
     */
    private ModesActivity.Difficulty mode = ModesActivity.Difficulty.Easy;
    private AdListener adListener;

    public ImageSelectorActivity() {
        super();
        final ImageSelectorActivity activity = this;
        // Built in the constructor so it already exists when onCreate attaches it to the shared
        // interstitial.
        adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                EventTracker.get(activity).track("AdEvent","Interstitial Ad","Loaded",mode.toString());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String errorString = "";
                // Maps the known AdRequest error codes to their constant names for the tracking
                // label.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        errorString = "ERROR_CODE_INTERNAL_ERROR";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        errorString = "ERROR_CODE_INVALID_REQUEST";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        errorString = "ERROR_CODE_NETWORK_ERROR";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        errorString = "ERROR_CODE_NO_FILL";
                        break;
                }
                EventTracker.get(activity).track("AdEvent","Interstitial Ad","Failed",errorString);
            }

            @Override
            public void onAdOpened() {
                EventTracker.get(activity).track("AdEvent","Interstitial Ad","Opened",mode.toString());
            }

            @Override
            public void onAdClosed() {
                EventTracker.get(activity).track("AdEvent","Interstitial Ad","Closed",mode.toString());
            }

            @Override
            public void onAdLeftApplication() {
                EventTracker.get(activity).track("AdEvent","Interstitial Ad","Clicked",mode.toString());
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // Code 1 is the request code used when ImagePuzzle is started from the grid.
        switch(requestCode) {
            case 1:
                //Back from a puzzle: show the interstitial if it is ready
                if (AdManager.getInstance().interstitial.isLoaded()) {
                    AdManager.getInstance().interstitial.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);

        //set up interstitial ad
        if(AdManager.getInstance().interstitial == null) {
            AdManager.getInstance().interstitial = new InterstitialAd(this);
            AdManager.getInstance().interstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        }
        AdManager.getInstance().interstitial.setAdListener(adListener);

        //define item spacing
        ItemSpacingDecoration itemSpacingDecoration = new ItemSpacingDecoration(this);
        itemSpacingDecoration.setSpacing(3,3,3,3);
        itemSpacingDecoration.apply();

        //load images
        imageCount = getResources().getInteger(R.integer.images_count);
        final ImageSelectorActivity activity = this;

        Intent intent = getIntent();
        // Expects the "mode" extra to hold an enum constant name, as ModesActivity.play puts it
        // with toString; valueOf needs an exact match.
        mode = ModesActivity.Difficulty.valueOf(intent.getExtras().get("mode").toString());

        gridView = (GridView) findViewById(R.id.gridViewImages);

        // Image numbers run from 1 to imageCount inclusive, so list index p holds image p+1.
        for (int i = 1; i <= imageCount; i++) {
            ImageItem item = new ImageItem();
            item.bitmap = ImageLoader.getInstance().loadThumbnail(this, i, "thumbs", getResources().getBoolean(R.bool.encrypted));
            item.mode = mode;
            item.imageNum = i;
            images.add(item);
        }

        //Get the screen size to calculate the number of columns
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        ImageGridAdapter adapter = new ImageGridAdapter(this, images);
        gridView.setAdapter(adapter);
        // Integer division gives one column per full 300 pixels of screen width, e.g. 1080 / 300 =
        // 3 columns.
        int numColumns = displaymetrics.widthPixels / 300;
        gridView.setNumColumns(numColumns);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //Request an interstitial ad if one is due
                if (AdManager.getInstance().isInterstitialDue()) {
                    Log.d("Puzzle","InterstitialAdRequested: Now");
                    AdManager.getInstance().setInterstitialRequestTime(System.currentTimeMillis());
                    AdRequest adRequest = AdManager.getInstance().buildRequest(activity);
                    if (!AdManager.getInstance().interstitial.isLoaded()) {
                        AdManager.getInstance().interstitial.loadAd(adRequest);
                    }
                }
                
                Intent i = new Intent(activity, ImagePuzzle.class);
                Bundle b = new Bundle();
                b.putString("mode", mode.toString());
                // Turns the zero-based grid position back into the one-based image number used
                // when the thumbnails were loaded.
                b.putInt("imageNum", position+1);
                i.putExtras(b);
                activity.startActivityForResult(i, 1);
                
                EventTracker.get(activity).track("GamePlayEvent",mode.toString(),"Start","Image: "+(position+1));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Frees the bitmap memory of each loaded thumbnail; items whose load gave null are
        // skipped.
        for(ImageItem item : images) {
            if(item.bitmap != null) {
                item.bitmap.recycle();
            }
        }
        images = null;
        gridView = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Binds a fresh adapter over the same list on every resume, including the first resume
        // right after onCreate set one.
        ImageGridAdapter adapter = new ImageGridAdapter(this, images);
        gridView.setAdapter(adapter);
        super.onResume();
    }
}
