/*
 * Drives ImageSelectorActivity the way a user reaches it. setUp writes solved flags to shared
 * preferences, clicks Hard on a real ModesActivity and builds the selector from the intent that
 * click started, so the mode handed between the two screens is tested too. One test reads the grid
 * cells through the adapter. The other taps a cell and checks the puzzle intent and the
 * interstitial shown when the puzzle returns.
 */
package com.solbevia.lani.animation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.solbevia.lani.animation.R;
import com.solbevia.lani.animation.util.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Fixes the screen at 960 by 600 dp, mdpi, the size under which the grid below is expected to have
 * three columns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-mdpi")
public class ImageSelectorActivityTest {
    private ImageSelectorActivity activity;
    private GridView grid;

    @Before
    public void openHardFromTheHomeScreen() {
        // Resets the AdManager singleton so an interstitial or request time left by an earlier
        // test does not carry over; Long.MIN_VALUE is the oldest time a long can hold.
        AdManager.getInstance().interstitial = null;
        AdManager.getInstance().setInterstitialRequestTime(Long.MIN_VALUE);
        // Keys are built by concatenation, e.g. "Imgv2" + 2 + "mode" + "Hard" gives
        // "Imgv22modeHard". Image 2 is solved in Hard and image 1 only in Easy, so the grid test
        // can tell one mode's marks from another's; commit finishes before the activities below
        // are built.
        RuntimeEnvironment.getApplication().getSharedPreferences((String) null, Context.MODE_PRIVATE).edit()
                .putBoolean("Imgv2" + 2 + "mode" + "Hard", true)
                .putBoolean("Imgv2" + 1 + "mode" + "Easy", true)
                .commit();
        Activity home = Robolectric.buildActivity(ModesActivity.class).setup().get();
        home.findViewById(R.id.btnHard).performClick();
        // The Hard click's intent, popped from the home screen's shadow, carries the mode the
        // selector is built with.
        Intent intent = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.gridViewImages);
    }

    @Test
    public void gridShowsEveryThumbnailMarkedWhenSolvedInThisMode() {
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, grid.getNumColumns());
        for (int position = 0; position < 3; position++) {
            // A null convertView asks the adapter for a newly built cell rather than a reused one.
            View cell = grid.getAdapter().getView(position, null, grid);
            assertNotNull(((ImageView) cell.findViewById(R.id.imageViewThumbnail)).getDrawable());
            int mark = cell.findViewById(R.id.imageViewSolved).getVisibility();
            // Position 1 is image 2, the only image with a Hard flag, so only it shows the mark;
            // image 1 is solved in Easy only and stays unmarked.
            assertEquals("image " + (position + 1), position == 1 ? View.VISIBLE : View.INVISIBLE, mark);
        }
    }

    @Test
    public void tapStartsThePuzzleAndTheInterstitialShowsOnReturn() {
        // Clicks position 1 with id 1; the imageNum of 2 expected below is that position plus one.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(ImagePuzzle.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Hard", started.intent.getStringExtra("mode"));
        assertEquals(2, started.intent.getIntExtra("imageNum", 0));
        // The tap leaves a loaded interstitial that is not yet due; with the InterstitialAd stub a
        // load fills at once.
        assertTrue(AdManager.getInstance().interstitial.isLoaded());
        assertFalse(AdManager.getInstance().isInterstitialDue());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // In the stub, loaded turns false only when show runs on a loaded ad, so this proves that
        // handling the cancelled result showed the ad.
        assertFalse(AdManager.getInstance().interstitial.isLoaded());
    }
}
