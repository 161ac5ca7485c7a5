/*
 * Drives ImagePuzzle through Robolectric as a player would. open starts it with mode and image
 * extras, drag and tap send touch events, and idle advances the paused main looper so the
 * one-second timer and delayed panel changes run. Saved progress lives in shared preferences under
 * a key built from image number and mode, such as Imgv21modeEasy, with tileJ holding the slot of
 * tile j, plus the time parts. save writes that layout, saved reads it back, and board reads the
 * live layout from the tiles' margins. AdManager is a singleton, so its state is reset before each
 * test.
 */
package com.solbevia.lani.animation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.InterstitialAd;
import com.solbevia.lani.animation.R;
import com.solbevia.lani.animation.util.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagePuzzleTest {
    /**
     * The null-named store that ImageGridAdapter also reads, so a test sees what the activity
     * wrote and can seed it before opening.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences((String) null, Context.MODE_PRIVATE);

    @Before
    public void resetAds() {
        // The singleton outlives each activity, so this clears the interstitial and request times
        // an earlier test left behind; Long.MIN_VALUE makes both ads due again.
        AdManager.getInstance().interstitial = null;
        AdManager.getInstance().consentStatus = ConsentStatus.PERSONALIZED;
        AdManager.getInstance().setBannerRequestTime(Long.MIN_VALUE);
        AdManager.getInstance().setInterstitialRequestTime(Long.MIN_VALUE);
    }

    /** Opens the puzzle as the image selector does, and gives its window focus. */
    private static ImagePuzzle open(String mode, int imageNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePuzzle.class)
                .putExtra("mode", mode).putExtra("imageNum", imageNum);
        ImagePuzzle activity = Robolectric.buildActivity(ImagePuzzle.class, intent).setup().windowFocusChanged(true).get();
        // Runs the tasks posted during creation without moving the clock.
        idle(0);
        return activity;
    }

    private static void idle(long millis) {
        // idleFor moves the looper clock forward by millis, running each task as it falls due, and
        // idle then runs what those tasks posted for now. For example, idle(1000) lets the timer
        // tick once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(String key, int[] order, int hours, int minutes, int seconds) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int j = 0; j < order.length; j++) {
            editor.putInt(key + "tile" + j, order[j]);
        }
        // commit writes synchronously, so an activity opened next reads the seeded order and time.
        // Key Imgv21modeEasy with order {8, ...} writes Imgv21modeEasytile0 = 8.
        editor.putInt(key + "time:hours", hours).putInt(key + "time:minutes", minutes)
                .putInt(key + "time:seconds", seconds).commit();
    }

    private static FrameLayout puzzle(ImagePuzzle activity) {
        return activity.findViewById(R.id.framelayout_puzzle);
    }

    /** For each tile (by its tag) the slot that it is laid out in. */
    private static int[] board(ImagePuzzle activity) {
        FrameLayout puzzle = puzzle(activity);
        // The board is square: 64 tiles give a grid side of 8.
        int gridSize = (int) Math.round(Math.sqrt(puzzle.getChildCount()));
        int[] slots = new int[puzzle.getChildCount()];
        for (int i = 0; i < puzzle.getChildCount(); i++) {
            View tile = puzzle.getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile.getLayoutParams();
            // Rounding the margin-to-size ratio gives the column and row. Width 100 with
            // leftMargin 300 gives column 3, and row 2 on an 8-wide grid then gives slot 19.
            int col = Math.round((float) params.leftMargin / params.width);
            int row = Math.round((float) params.topMargin / params.height);
            // The tag is the tile's home index, so slots[i] == i for every tile means solved.
            slots[Integer.parseInt(tile.getTag().toString())] = row * gridSize + col;
        }
        return slots;
    }

    private int[] saved(String key, int count) {
        int[] order = new int[count];
        for (int j = 0; j < count; j++) {
            // -1 marks a tile with no saved entry.
            order[j] = prefs.getInt(key + "tile" + j, -1);
        }
        return order;
    }

    private static boolean solved(int[] order) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] != i) {
                return false;
            }
        }
        return true;
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are 0 and there is no meta state; the events go straight to
        // dispatchTouchEvent.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Drags from the window point from, such as a tile's center, to the window point (x, y). */
    private static void drag(ImagePuzzle activity, float[] from, float x, float y) {
        View decor = activity.getWindow().getDecorView();
        // Sent to the decor view, so from and (x, y) are window coordinates that reach whichever
        // view lies under them; the tile under the down point is the one moved.
        decor.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from[0], from[1]));
        decor.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y));
        // Work posted by the move runs before the up arrives.
        idle(0);
        decor.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        idle(0);
    }

    private static float[] center(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window location plus half the size, in window coordinates to match drag.
        return new float[] {location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    private static void tap(View view) {
        // Coordinates here are relative to the view, since the events go straight to it.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        // 600 ms lets delayed work started by the tap finish before the caller checks.
        idle(600);
    }

    private static String time(ImagePuzzle activity) {
        // Hours are unpadded and minutes and seconds have two digits, as GameTimer shows them,
        // e.g. 0:59:59.
        return ((TextView) activity.findViewById(R.id.textViewHoursValue)).getText() + ":"
                + ((TextView) activity.findViewById(R.id.textViewMinutesValue)).getText() + ":"
                + ((TextView) activity.findViewById(R.id.textViewSecondsValue)).getText();
    }

    private static Bitmap help(ImagePuzzle activity, int id) {
        // Assumes the help view holds a BitmapDrawable; the tests compare the Bitmap objects
        // themselves.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * For each mode the grid side is ordinal + 3, so the first mode has 9 tiles and XXXHard 64.
     * Sorting the slots must give 0..n-1, meaning each slot is used exactly once.
     */
    @Test
    public void openingBuildsAShuffledBoardAtTheModesGridSize() {
        for (ModesActivity.Difficulty mode : ModesActivity.Difficulty.values()) {
            ImagePuzzle activity = open(mode.toString(), 1);
            int gridSize = mode.ordinal() + 3;
            int[] board = board(activity);
            assertEquals(gridSize * gridSize, board.length);
            int[] sorted = board.clone();
            Arrays.sort(sorted);
            for (int i = 0; i < sorted.length; i++) {
                assertEquals("each slot holds one tile", i, sorted[i]);
            }
            if (mode == ModesActivity.Difficulty.XXXHard) {
                assertFalse(solved(board));
            }
            // The help thumbnail is 96 px wide, and the zoomed help shows the very same Bitmap.
            assertEquals(96, help(activity, R.id.imageViewHelp).getWidth());
            assertSame(help(activity, R.id.imageViewHelp), help(activity, R.id.imageViewHelpZoomed));
        }
    }

    @Test
    public void droppingATileOnAnotherSwapsThemAndSavesProgress() {
        ImagePuzzle activity = open("XXXHard", 1);
        FrameLayout puzzle = puzzle(activity);
        // Tiles are found by their tag string, which is their home index.
        View a = puzzle.findViewWithTag("0");
        View b = puzzle.findViewWithTag("9");
        int[] before = board(activity);

        // Over no tile: it goes back and nothing is saved
        float bottom = activity.getWindow().getDecorView().getHeight() - 5;
        drag(activity, center(a), center(a)[0], bottom);
        assertArrayEquals(before, board(activity));
        // This key for image 1 in XXXHard would exist after any move that saves.
        assertFalse(prefs.contains("Imgv21modeXXXHardtile0"));
        // A touch that starts outside the tiles then moves no tile
        drag(activity, new float[] {center(b)[0], bottom}, center(b)[0], center(b)[1]);
        assertArrayEquals(before, board(activity));

        // Dropping tile 0 on tile 9 exchanges their slots.
        drag(activity, center(a), center(b)[0], center(b)[1]);
        int[] after = board(activity);
        assertEquals(before[9], after[0]);
        assertEquals(before[0], after[9]);
        // The saved tileJ values equal the board, confirming that each entry holds tile j's slot;
        // the time is saved along with them.
        assertArrayEquals(after, saved("Imgv21modeXXXHard", 64));
        assertTrue(prefs.contains("Imgv21modeXXXHardtime:seconds"));
    }

    @Test
    public void theSwapThatPutsEveryTileHomeWins() {
        // Tiles 0 and 1 start in each other's slots and the rest are home, so one swap of those
        // two solves the board.
        int[] order = {1, 0, 2, 3, 4, 5, 6, 7, 8};
        save("Imgv22modeEasy", order, 0, 0, 10);
        ImagePuzzle activity = open("Easy", 2);
        // Takes the saved game, as the overlay's resume button would.
        activity.resume(null);
        idle(0);
        View tile0 = puzzle(activity).findViewWithTag("0");
        View tile1 = puzzle(activity).findViewWithTag("1");
        drag(activity, center(tile0), center(tile1)[0], center(tile1)[1]);

        // Winning stores true under the bare key that the grid adapter reads, and removes the tile
        // entries.
        assertTrue(prefs.getBoolean("Imgv22modeEasy", false));
        assertFalse("a solved board offers no resume", prefs.contains("Imgv22modeEasytile0"));
        assertEquals("Congratulations! Puzzle solved.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutOptions).getVisibility());
        // The pause panel stays hidden at first and appears about 2 s after the win.
        assertEquals(View.INVISIBLE, activity.pausePanel.getVisibility());
        idle(2100);
        assertEquals(View.VISIBLE, activity.pausePanel.getVisibility());
    }

    @Test
    public void theBoardFitsTheScreen() {
        // Image 1 is portrait, image 2 landscape
        for (String orientation : new String[] {"port", "land"}) {
            // The + prefix adds the orientation to the current qualifiers instead of replacing
            // them.
            RuntimeEnvironment.setQualifiers("+" + orientation);
            for (int imageNum = 1; imageNum <= 2; imageNum++) {
                ImagePuzzle activity = open("Easy", imageNum);
                String where = orientation + ", image " + imageNum;
                // Checks the board's size, as set in its layout params, against the background
                // area in each orientation.
                assertTrue(where, puzzle(activity).getLayoutParams().width <= activity.backgroundLayout.getWidth());
                assertTrue(where, puzzle(activity).getLayoutParams().height <= activity.backgroundLayout.getHeight());
            }
        }
    }

    @Test
    public void savedTilesOfferResumeOrANewGame() {
        // The reversed order puts every tile except tile 4 in another tile's slot.
        int[] order = {8, 7, 6, 5, 4, 3, 2, 1, 0};
        save("Imgv21modeEasy", order, 0, 59, 59);
        ImagePuzzle activity = open("Easy", 1);
        assertNotNull(activity.findViewById(R.id.frameLayoutResumeOptions));
        // On a device the overlay's buttons call these through android:onClick; Robolectric's
        // activities have the application's context as their base, where the inflater binds them
        activity.resume(null);
        assertNull(activity.findViewById(R.id.frameLayoutResumeOptions));
        assertArrayEquals(order, board(activity));
        // The saved time comes back, and one tick carries it over the hour.
        assertEquals("0:59:59", time(activity));
        idle(1000);
        assertEquals("1:00:00", time(activity));

        activity = open("Easy", 1);
        // A new game drops the saved tiles and restarts the timer from zero.
        activity.newGame(null);
        assertNull(activity.findViewById(R.id.frameLayoutResumeOptions));
        assertFalse(prefs.contains("Imgv21modeEasytile0"));
        assertEquals("0:00:00", time(activity));
        idle(1000);
        assertEquals("0:00:01", time(activity));
    }

    @Test
    public void pauseButtonAndBackTogglePanelAndTimer() {
        ImagePuzzle activity = open("Easy", 1);
        // Two seconds give two ticks.
        idle(2000);
        assertEquals("0:00:02", time(activity));

        tap(activity.pauseButton);
        assertEquals(View.VISIBLE, activity.pausePanel.getVisibility());
        // While paused, 3 s pass without a tick.
        idle(3000);
        assertEquals("0:00:02", time(activity));
        tap(activity.pauseButton);
        assertEquals(View.INVISIBLE, activity.pausePanel.getVisibility());
        // After unpausing, the count goes on from 2.
        idle(1000);
        assertEquals("0:00:03", time(activity));

        // The first back opens the pause panel and the second closes it.
        activity.onBackPressed();
        idle(600);
        assertEquals(View.VISIBLE, activity.pausePanel.getVisibility());
        activity.onBackPressed();
        idle(600);
        assertEquals(View.INVISIBLE, activity.pausePanel.getVisibility());

        // Back first closes the zoomed help
        activity.findViewById(R.id.imageViewHelp).performClick();
        assertEquals(View.VISIBLE, activity.zoomedHelpView.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.zoomedHelpView.getVisibility());
        assertEquals(View.INVISIBLE, activity.pausePanel.getVisibility());

        // Dragged sideways, the button moves and does not toggle
        View button = activity.pauseButton;
        // All events are at x 100 relative to the button; the assert below shows the button ends
        // centered on that point.
        button.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 10));
        for (int i = 0; i < 7; i++) {
            button.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 10));
        }
        button.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 10));
        idle(600);
        assertEquals(100 - button.getWidth() / 2, (int) button.getX());
        assertEquals(View.INVISIBLE, activity.pausePanel.getVisibility());

        // While the resume overlay shows, back leaves the screen
        save("Imgv22modeEasy", new int[] {1, 0, 2, 3, 4, 5, 6, 7, 8}, 0, 0, 0);
        // A saved game for image 2 makes the resume overlay show.
        activity = open("Easy", 2);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartNextAndHome() {
        // Seeds a saved game for image 3, with all 64 entries 0, so the next-image step below
        // lands on a resume overlay.
        save("Imgv23modeXXXHard", new int[64], 0, 0, 0);
        ImagePuzzle activity = open("XXXHard", 2);
        View oldTile = puzzle(activity).getChildAt(0);
        activity.findViewById(R.id.buttonRestart).performClick();
        // Restart replaces the tile views rather than moving them, and reshuffles.
        assertEquals(-1, puzzle(activity).indexOfChild(oldTile));
        assertFalse(solved(board(activity)));
        idle(1000);
        assertEquals("the timer counts once a second", "0:00:01", time(activity));

        activity.findViewById(R.id.buttonNextImage).performClick();
        // After moving to the next image, the next button and its label are hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonNextImage).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textViewNext).getVisibility());
        assertNotNull(activity.findViewById(R.id.frameLayoutResumeOptions));
        Bitmap image = help(activity, R.id.imageViewHelp);
        // A fixed bottom-left pixel of image 3 shows that the help now holds the new image.
        assertEquals(Color.rgb(40, 70, 200), image.getPixel(0, image.getHeight() - 1));

        activity.findViewById(R.id.buttonHome).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsFollowTheirIntervalsAndTheConsent() {
        // Opening loads the shared interstitial and stamps both request times, so neither ad is
        // due yet.
        ImagePuzzle activity = open("Easy", 1);
        InterstitialAd interstitial = AdManager.getInstance().interstitial;
        assertTrue(interstitial.isLoaded());
        assertFalse(AdManager.getInstance().isInterstitialDue());
        assertFalse(AdManager.getInstance().isBannerDue());
        open("Easy", 2);
        // A second screen reuses the loaded interstitial instead of making another.
        assertSame(interstitial, AdManager.getInstance().interstitial);

        AdManager.getInstance().setBannerRequestTime(Long.MIN_VALUE);
        tap(activity.pauseButton);
        // Opening the pause panel leaves the banner due; closing it stamps a new request.
        assertTrue(AdManager.getInstance().isBannerDue());
        tap(activity.pauseButton);
        assertFalse(AdManager.getInstance().isBannerDue());

        activity.findViewById(R.id.buttonNextImage).performClick();
        // The next-image step uses up the interstitial, which is then no longer loaded.
        assertFalse(interstitial.isLoaded());

        // With the PERSONALIZED consent set in resetAds, no AdMob extras are attached.
        assertNull(AdManager.getInstance().buildRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class));
        AdManager.getInstance().consentStatus = ConsentStatus.NON_PERSONALIZED;
        assertEquals("1", AdManager.getInstance().buildRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}
