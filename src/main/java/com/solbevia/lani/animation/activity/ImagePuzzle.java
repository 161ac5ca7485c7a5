/*
 * Runs an image puzzle made of sliced tiles. When the window first gains focus, buildPuzzle cuts
 * the chosen bitmap into a gridSize by gridSize set of ImageViews inside the puzzle frame, and
 * shuffleTiles swaps their layout params unless a saved game is waiting. A touch on a tile only
 * records it in selectedTile; the activity's onTouchEvent then moves that tile under the finger,
 * and on release handleTileDrop swaps it with the tile under its centre. tileOrder maps each
 * tile's home index to the slot it occupies, and the shuffle, drop, restore and win logic all
 * share it. After each drop, checkWin tests for the identity order and saveProgress writes the
 * slots and GameTimer fields to SharedPreferences under keys built from the image number and mode,
 * which onCreate and nextImage check to offer the resume layout; a PauseListener slides the pause
 * panel, and AdManager and EventTracker handle ads and event logging.
 */
package com.solbevia.lani.animation.activity;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solbevia.lani.animation.R;
import com.solbevia.lani.animation.image.ImageLoader;
import com.solbevia.lani.animation.util.AdManager;
import com.solbevia.lani.animation.util.EventTracker;
import com.solbevia.lani.animation.util.GameTimer;

import java.util.ArrayList;

public class ImagePuzzle extends Activity {
    
    /**
     * Two-way control of the pause panel: showPausePanel pauses GameTimer and slides the panel
     * down, and hidePausePanel resumes GameTimer and slides it back up. The implementation is
     * assigned in onCreate, so pauseController stays null before that.
     */
    public interface PauseListener {
        public void showPausePanel();
        public void hidePausePanel();
    }
    
    PauseListener pauseController;
        
    AdView adView;
    private int imageNum;
    private FrameLayout puzzleLayout;
    private TextView nextLabel;
    FrameLayout backgroundLayout;
    private ImageView tileView;
    private int gridSize = 3;
    private Bitmap puzzleBitmap;
    ImageView pauseButton;
    RelativeLayout pausePanel;
    RelativeLayout pauseLayout;
    private FrameLayout optionsLayout;
    private long startTime;
    private int elapsedSeconds;
    ImageView zoomedHelpView;
    ModesActivity.Difficulty mode;
    /**
     * Indexed by a tile's home index, which is its tag. Each value is the slot that tile currently
     * sits in, where slot k is the position buildPuzzle gives tile k. The puzzle is solved when
     * tileOrder[i] == i for every i.
     */
    private int[] tileOrder;
    private ImageView helpView;
    private ImageButton nextButton;
    /**
     * Bounds of the dragged tile, captured on ACTION_DOWN. handleTileDrop sends the tile back here
     * when nothing is under it, or moves the swapped tile here.
     */
    private Rect tileRect;
    /**
     * Set by touchListener when a tile is pressed and cleared after a drop; onTouchEvent ignores
     * events while it is null.
     */
    View selectedTile = null;
    private boolean solved = false;
    private boolean dragEnabled = true;
    private int moveCount = 0;
    int touchCount = 0;
    /**
     * True while the pause panel is shown. The delayed win callback checks it so it does not
     * reopen a panel the player already opened.
     */
    Boolean paused = false ;
    /**
     * True means a saved game may be resumed, so onWindowFocusChanged builds the puzzle without
     * shuffling. False means a fresh game, which is shuffled as soon as it is built.
     */
    private boolean newGameFlag = true;
    /**
     * Cleared while a pause slide animation runs and set again when it ends, so that onBackPressed
     * and the pause button's show branch do not start a second slide midway.
     */
    boolean canPause = true;
    private boolean helpShown = false;
    
    /**
     * Returns false so the tile does not consume the touch. The gesture then reaches the
     * activity's onTouchEvent, which does the dragging using the tile recorded here.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
           if (dragEnabled) {
               selectedTile = v;
           }
            return false;
        }
    };

    /**
     * Inflates the resume choice into the background frame and keeps its root in optionsLayout.
     * onBackPressed checks optionsLayout, and newGame and resume remove it again.
     */
    private void inflateResumeLayout(){
        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_resume, backgroundLayout);
        this.optionsLayout = (FrameLayout) findViewById(R.id.frameLayoutResumeOptions);
    }
    
    /**
     * Called from onTouchEvent on ACTION_UP, after the tile has already been moved under the
     * finger. Candidate targets are other tiles whose bounds contain the dragged tile's centre,
     * and the one with the nearest centre wins. Example: a 222 by 166 tile dropped with its centre
     * at (340, 90) lies inside slot 1 of a 3 by 3 grid (left 222, top 0). That slot's centre (333,
     * 83) is about 9.9 px away, so those two tiles swap.
     */
    private boolean handleTileDrop(MotionEvent event) {
        // Get current bounds of dragged tile
        int left = selectedTile.getLeft();
        int top = selectedTile.getTop();
        int right = left + selectedTile.getWidth();
        int bottom = top + selectedTile.getHeight();
        Rect rect = new Rect(left, top, right, bottom);
        // Find overlapping tiles
        ArrayList<View> possibleMatches = new ArrayList<>();
        for (int i = 0; i < puzzleLayout.getChildCount(); i++) {
            View otherTile = puzzleLayout.getChildAt(i);
            // Tile ids are distinct because buildPuzzle numbers them, so this skips only the
            // dragged tile itself.
            if (otherTile.getId() != selectedTile.getId()) {
                Rect otherRect = new Rect(otherTile.getLeft(), otherTile.getTop(), otherTile.getLeft()
                        + otherTile.getWidth(), otherTile.getTop() + otherTile.getHeight());
                if (Rect.intersects(otherRect, rect))
                    if(otherRect.contains(rect.centerX(), rect.centerY())){
                       possibleMatches.add(otherTile);
                   }
            }
        }
        // Find best match
        float lowestCost = 10000000;
        View bestMatch = null;
        Rect bestMatchRect = null;
        // Any distance inside the frame is below the starting 10000000. So with at least one
        // candidate, bestMatch ends up non-null; with none it stays null.
        for (View match : possibleMatches) {
            Rect matchRect;
            matchRect = new Rect(match.getLeft(), match.getTop(), match.getLeft() + match.getWidth(), match.getTop()
                    + match.getHeight());
            int x1 = rect.centerX();
            int y1 = rect.centerY();
            int x2 = matchRect.centerX();
            int y2 = matchRect.centerY();
            double a = Math.pow((x2 - x1), 2);
            double b = Math.pow((y2 - y1), 2);
            float distance = (float) Math.sqrt(a + b);
            float cost = Math.abs(distance);
            if (cost < lowestCost) {
                lowestCost = cost;
                bestMatch = match;
                bestMatchRect = matchRect;
            }
        }
        // No tile lies under the dragged tile's centre, for example when it is released outside
        // the frame. Only the left and top margins are restored from tileRect, and tileOrder and
        // moveCount stay unchanged.
        if (bestMatch == null) {
            // Move to last location
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectedTile.getLayoutParams();
            layoutParams.leftMargin = tileRect.left;
            layoutParams.topMargin = tileRect.top;
            layoutParams.gravity = Gravity.TOP;
            selectedTile.setLayoutParams(layoutParams);
            selectedTile = null;
            return (super.onTouchEvent(event));
        }
        // Snap dragged tile to matched tile
        FrameLayout.LayoutParams layoutParamsA = (FrameLayout.LayoutParams) selectedTile.getLayoutParams();
        layoutParamsA.leftMargin = bestMatchRect.left;
        layoutParamsA.topMargin = bestMatchRect.top;
        layoutParamsA.rightMargin = bestMatchRect.right;
        layoutParamsA.bottomMargin = bestMatchRect.bottom;
        layoutParamsA.gravity = Gravity.TOP;
        selectedTile.setLayoutParams(layoutParamsA);
        // Snap the matched tile to the dragged tile's old location
        FrameLayout.LayoutParams layoutParamsB = (FrameLayout.LayoutParams) bestMatch.getLayoutParams();
        layoutParamsB.leftMargin = tileRect.left;
        layoutParamsB.topMargin = tileRect.top;
        layoutParamsB.rightMargin = tileRect.right;
        layoutParamsB.bottomMargin = tileRect.bottom;
        layoutParamsA.gravity = Gravity.TOP;
        bestMatch.setLayoutParams(layoutParamsB);
        // Swap the order entries of both tiles using their tags
        int dragged = Integer.parseInt(selectedTile.getTag().toString());
        int swapped = Integer.parseInt(bestMatch.getTag().toString());
        int temp = tileOrder[dragged];
        tileOrder[dragged] = tileOrder[swapped];
        tileOrder[swapped] = temp;
        // checkWin runs before saveProgress, so the winning move sets solved and is not written;
        // checkWin removes the stored entries instead.
        checkWin();
        // Clean up
        selectedTile = null;
        tileRect = null;
        // Incremented after checkWin, so the count in the win event leaves out the winning move
        // itself.
        moveCount++;
        saveProgress();
            return (super.onTouchEvent(event));
        }


     
    /**
     * Chooses the icon from the panel's visibility, not from paused. The resume icon shows while
     * the panel is VISIBLE or GONE, and the pause icon only while it is INVISIBLE.
     */
    void updatePauseButton(){
        if ( pausePanel.getVisibility() != View.INVISIBLE){
            //Pause
            pauseButton.setImageResource(R.drawable.resume_button_normal);
        }else{
            //Resume
            pauseButton.setImageResource(R.drawable.pause_button_alpha);
        }
            
    }
    /**
     * startTime is the base for the elapsed seconds that checkWin reports. It is separate from
     * GameTimer, whose fields saveProgress stores.
     */
    private void resetStartTime() {
        dragEnabled = true;
        startTime = System.currentTimeMillis();
    }
    
    /**
     * Needs backgroundLayout to have its final size, puzzleBitmap to be loaded and tileOrder to
     * hold gridSize*gridSize entries. Sizes the puzzle frame to keep the bitmap's aspect ratio
     * inside the background minus a 1.8% margin. Then creates one tile per grid cell in row-major
     * order, each showing its piece of the bitmap at its home position, and resets tileOrder to
     * the identity order. It adds views without clearing puzzleLayout, so callers that rebuild
     * call removeAllViews first.
     */
    private void buildPuzzle(){
        // Get the layout to hold the puzzle
        puzzleLayout = (FrameLayout) findViewById(R.id.framelayout_puzzle);
        
        // While a bitmap side exceeds 1.8% of the matching background side, these equal the bitmap
        // width and height. The middle two branches below then compare bitmap width against height.
        int bitmapInset = Math.max(puzzleBitmap.getWidth(), (int) (0.018 * backgroundLayout.getWidth()) - Math.min(puzzleBitmap.getWidth(), (int) (0.018 * backgroundLayout.getWidth())));
        int bitmapInsetHeight = Math.max(puzzleBitmap.getHeight(), (int) (0.018 * backgroundLayout.getHeight()) - Math.min(puzzleBitmap.getHeight(), (int) (0.018 * backgroundLayout.getHeight())));

        // Calculate puzzle dimensions
        int bitmapW = puzzleBitmap.getWidth();
        int bitmapH = puzzleBitmap.getHeight();
        float bitmapARatio = (float) bitmapW / bitmapH;

        // The container leaves out 1.8% of each background side. For example, a 1080 by 1920
        // background gives 1061 by 1886 (1080 - 19, 1920 - 34).
        int containerW = backgroundLayout.getWidth() - (int) (0.018 * backgroundLayout.getWidth());
        int containerH = backgroundLayout.getHeight()   - (int) (0.018 * backgroundLayout.getHeight());
        float containerARatio = (float) containerW / containerH;

        int puzzleW;
        int puzzleH;

        int orientation = getResources().getConfiguration().orientation;

        // Each branch either fills the container width and derives the height from the bitmap
        // ratio, or fills the height and derives the width. The first and last fill the width only
        // when the bitmap is at least as wide, for its height, as the container, so the puzzle
        // stays inside it. Orientations other than landscape and portrait fall through to the last
        // branch.
        if (containerARatio > bitmapARatio && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Reached only when the container is relatively wider than the bitmap, so this test is
            // false and the height branch runs. Example: container 1886 by 1061 (ratio 1.78) and
            // bitmap 800 by 600 (ratio 1.33) give puzzleH 1061 and puzzleW (int)(1061 * 1.333) =
            // 1414.
            if(bitmapARatio >= containerARatio)
            {
                puzzleW = containerW;
                puzzleH = (int) (puzzleW * (1/bitmapARatio));
            } else {
                puzzleH = containerH;
                puzzleW = (int) (puzzleH * bitmapARatio);
            }
           
        } else if (containerARatio <= bitmapARatio && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // When both bitmap sides exceed 1.8% of the background's, these compare width against
            // height, so a wide bitmap fills the container width. For example, a 1200 by 400
            // bitmap in a 1886 by 1061 container gives puzzleW 1886 and puzzleH (int)(1886 / 3.0)
            // = 628.
            if(bitmapInset > bitmapInsetHeight)
            {
                puzzleW = containerW;
                puzzleH = (int) (puzzleW * (1/bitmapARatio));
            } else {
                puzzleH = containerH;
                puzzleW = (int) (puzzleH * bitmapARatio);
            }
        } else if (containerARatio > bitmapARatio && orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(bitmapInset > bitmapInsetHeight)
            {
                puzzleW = containerW;
                puzzleH = (int) (puzzleW * (1/bitmapARatio));
            } else {
                puzzleH = containerH;
                puzzleW = (int) (puzzleH * bitmapARatio);
            }
        } else {
            // A portrait screen with a bitmap relatively wider than the container lands here. For
            // example, container 1061 by 1886 (ratio 0.56) and bitmap 800 by 600: the width fills,
            // so puzzleW is 1061 and puzzleH is (int)(1061 * 0.75) = 795.
            if(bitmapARatio >= containerARatio)
            {
                puzzleW = containerW;
                puzzleH = (int) (puzzleW * (1/bitmapARatio));
            } else {
                puzzleH = containerH;
                puzzleW = (int) (puzzleH * bitmapARatio);
            }
        }

        // Set the size and position of the layout
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) puzzleLayout.getLayoutParams();
        l.width = puzzleW;
        l.height = puzzleH;
        l.gravity = Gravity.CENTER;

        // Integer division drops the remainder, so the tiles can cover a few pixels less than the
        // frame; for example, 1414 / 3 = 471 leaves 1 px uncovered.
        int tileSizeW = puzzleW / gridSize;
        int tileSizeH = puzzleH / gridSize;

        // Source piece size in bitmap pixels, also rounded down. For example, 800 / 3 = 266, so
        // the rightmost 2 columns of the bitmap go into no tile.
        int cutSizeW = bitmapW / gridSize;
        int cutSizeH = bitmapH / gridSize;

        // Tile view ids count up from this starting value, one per tile, so every tile has a
        // distinct id for handleTileDrop.
        int index = 119;

        // Build the puzzle frame
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                // Initialize this tile of the puzzle
                tileView = new ImageView(this);
                // Set (part of the) image
                int tileTag = row * gridSize + col;
                // Home index in row-major order: in a 3 by 3 grid, the tile at row 1, column 2
                // gets 5. The tag is stored as a string and parsed back in handleTileDrop.
                tileOrder[tileTag] = tileTag;
                tileView.setTag(String.valueOf(tileTag));
                tileView.setId(index++);
                Bitmap tileBitmap = Bitmap.createBitmap(puzzleBitmap, col * cutSizeW, row * cutSizeH, cutSizeW,
                        bitmapH / gridSize);

                tileView.setImageBitmap(tileBitmap);
                // Set size of tile
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tileSizeW, tileSizeH);
                // If tile is not leftmost, set some space to its left
                if (col != 0) {
                    // The first term is always 0, so a tile's home margin is just its column times
                    // the tile width; for example, column 2 of 471 px tiles sits at 942.
                    params.leftMargin = (int) (0.0 * backgroundLayout.getWidth()) + tileSizeW * col;
                }
                // If tile is not top, set some space above it
                if (row != 0) {
                    params.topMargin = (int) (0.0 * backgroundLayout.getHeight()) + tileSizeH * row;
                }
                params.gravity = Gravity.TOP;
                tileView.setLayoutParams(params);
                tileView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Add this tile to the frame
                puzzleLayout.addView(tileView);
                // Assign listener for drag
                tileView.setOnTouchListener(touchListener);
            }
        }
        
    }


    /**
     * Solved means every slot holds its own home index. A win stores a completion flag under the
     * key without a "tile" suffix and removes the saved tiles, shows the options row and opens the
     * pause panel after 2 s.
     */
    private void checkWin() {
        boolean win = true;
        for (int i = 0; i < gridSize * gridSize; i++) {
            if (tileOrder[i] != i) {
                win = false;
            }
        }
        if (win) {
            solved = true;
            // All progress keys live in one preferences file, opened the same way in saveProgress,
            // newGame, nextImage, onCreate and resume, so the key strings must match exactly
            // across them.
            SharedPreferences mPrefs = getApplicationContext().getSharedPreferences((String) null, MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            // For example, image 4 in Easy mode stores true under "Imgv24modeEasy".
            editor.putBoolean("Imgv2" + imageNum + "mode" + mode.toString(), true);
            for(int j = 0; j < gridSize*gridSize; j++){
                editor.remove("Imgv2" + imageNum + "mode" + mode.toString() + "tile"+j);
            }
            editor.commit();
            // Measured from startTime, which resetStartTime sets, not from GameTimer. For example,
            // a start 95,400 ms ago reports 95 seconds.
            elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
            EventTracker.get(this).track("GamePlayEvent", mode.toString(),  "Win",  "Image: " +imageNum + ", Moves: "+ moveCount+ ", Time: " + elapsedSeconds);
            
            //Show the pause panel after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the panel if the player paused during the 2 s wait, so showPausePanel
                    // does not replay its slide.
                    if(!paused){
                        pauseController.showPausePanel();
                        updatePauseButton();
                    }
                }
            }, 2000);
            
            Toast.makeText(this, getResources().getString(R.string.congratulations), Toast.LENGTH_SHORT).show();
            // Sized to an eighth of the frame's width and height and pinned to the bottom. It
            // stays until a rebuild clears the frame with removeAllViews.
            ImageView defeatedRobot = new ImageView(this);
            defeatedRobot.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(puzzleLayout.getWidth() / 8, puzzleLayout.getHeight() / 8);
            params.gravity = Gravity.BOTTOM;
            defeatedRobot.setLayoutParams(params);
            puzzleLayout.addView(defeatedRobot);
            
            LinearLayout options = (LinearLayout) findViewById(R.id.linearLayoutOptions);
            options.setVisibility(View.VISIBLE);

        }

    }
    
    /**
     * Swaps the layout params of child i with those of a random child and mirrors the swap in
     * tileOrder. This relies on each child's index equalling its tag, as it does right after
     * buildPuzzle. The LayoutParams objects themselves are exchanged. numChildren is one less than
     * the child count, so the last child keeps its place. In a 3 by 3 grid, i runs from 0 to 7
     * with randomVal in 0 to 7, and tile 8 stays in the bottom-right slot.
     */
    private void shuffleTiles() {
        int randomVal;
        int numChildren = puzzleLayout.getChildCount() - 1;
        int temp;
        for (int i = 0; i < numChildren; i++) {
            randomVal = (int) (Math.random() * numChildren);
            //Swap tiles
            if (randomVal == i){
                continue;
            }
            else{
                //get views
                Log.d("Puzzle", String.valueOf(randomVal));
                View viewi = puzzleLayout.getChildAt(i);
                View viewRand = puzzleLayout.getChildAt(randomVal);
                //get params
                ViewGroup.LayoutParams ip = viewi.getLayoutParams();
                ViewGroup.LayoutParams randp = viewRand.getLayoutParams();
                //set params
                viewi.setLayoutParams(randp);
                viewRand.setLayoutParams(ip);
                temp = this.tileOrder[i];
                this.tileOrder[i] = this.tileOrder[randomVal];
                this.tileOrder[randomVal] = temp;
            }
        }
        
        
    }

    /**
     * Places child i at slot tileOrder[i] by giving it the params that child tileOrder[i] held
     * before any change. All params are read first because setLayoutParams replaces what
     * getLayoutParams returns. This matches only right after buildPuzzle, when child k holds slot
     * k's params. For example, tileOrder [2, 0, 1, ...] moves tile 0 to slot 2, tile 1 to slot 0
     * and tile 2 to slot 1.
     */
    private void applyTileOrder(){
        int numChildren = puzzleLayout.getChildCount();
        ViewGroup.LayoutParams[] ip = new ViewGroup.LayoutParams[numChildren];
        
        //save params
        for (int i = 0; i < numChildren; i++){
            View viewi = puzzleLayout.getChildAt(i);
            ip [i] = viewi.getLayoutParams();
        }
        //apply order
        for (int i = 0; i < numChildren; i++){
                View tile = puzzleLayout.getChildAt(i);
                //set params
                tile.setLayoutParams(ip[this.tileOrder[i]]);
        }
    }
    
    /**
     * Skipped once solved, so checkWin's removal of the tile entries is not undone. Writes one
     * entry per tile holding its slot, plus GameTimer's hours, minutes and seconds, which resume
     * reads back. commit writes synchronously.
     */
    private void saveProgress(){
        if (solved == false){
            SharedPreferences mPrefs = getApplicationContext().getSharedPreferences((String) null, MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            for(int j = 0; j < gridSize*gridSize; j++){
                // For example, tile 0 of image 4 in Medium mode goes under
                // "Imgv24modeMediumtile0". onCreate and nextImage test the tile0 key to decide
                // whether to offer a resume.
                editor.putInt("Imgv2" + imageNum + "mode" + mode.toString() + "tile"+j, tileOrder[j]);
                Log.d("Puzzle", "Tile: "+ tileOrder[j]);
            }
            editor.putInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:hours", GameTimer.get(this, false).hours);
            editor.putInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:minutes", GameTimer.get(this, false).minutes);
            editor.putInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:seconds", GameTimer.get(this, false).seconds);
            editor.commit();
        }
    }

    /**
     * Controllers Area
     * */
    
    public void home(View v) {
        // Finishes first and then logs an exit event, but only when the puzzle is unsolved; a
        // solved game already logged its win in checkWin.
        super.finish();
        if(!solved){
        EventTracker.get(this).track("GamePlayEvent", mode.toString(), "Exit", "Image: "+imageNum);
        }
    }

    /**
     * Removes the saved tile entries for this image and mode but not the time entries. Then
     * shuffles the tiles in place, which onWindowFocusChanged left in home order because a saved
     * game existed, removes the resume layout and resumes GameTimer.
     */
    public void newGame(View v) {
        newGameFlag = false;
        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences((String) null, MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        for(int j = 0; j < gridSize*gridSize; j++){
            editor.remove("Imgv2" + imageNum + "mode" + mode.toString() + "tile"+j);
        }
        editor.commit();
        shuffleTiles();
        this.backgroundLayout.removeView(optionsLayout);
        optionsLayout = null;
        GameTimer.get(this, true);
        GameTimer.get(this, false).resume();
    }

    /**
     * Moves to the following image in the same mode. The puzzle is rebuilt and shuffled at once;
     * if the new image has saved tiles, the resume layout is also inflated, and resume rebuilds
     * again from the saved order. The next controls are hidden once imageNum reaches images_count;
     * for example, with 12 images, going from 11 to 12 hides them.
     */
    public void nextImage(View v) {
        imageNum++;
        // Hide next button and label on the last image
        int imagesCount = getResources().getInteger(R.integer.images_count);
        if (imageNum >= imagesCount){
            nextButton.setVisibility(View.INVISIBLE);
            nextLabel.setVisibility(View.INVISIBLE);
            
        }
        puzzleBitmap  = ImageLoader.getInstance().load(this, imageNum, "images", getResources().getBoolean(R.bool.encrypted));
        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences((String) null, MODE_PRIVATE);
        if (mPrefs.contains("Imgv2" + imageNum + "mode" + mode.toString()+ "tile0")){
            inflateResumeLayout();
        }else{
            newGameFlag = false;
            GameTimer.get(this, true);
            GameTimer.get(this, false).resume();
        }
        
        puzzleLayout.removeAllViews();
        buildPuzzle();
        shuffleTiles();
        pauseController.hidePausePanel();
        updatePauseButton();
        solved = false;
        helpView.setImageBitmap(puzzleBitmap);
        zoomedHelpView.setImageBitmap(puzzleBitmap);
        
        resetStartTime();
        AdRequest adRequest = AdManager.getInstance().buildRequest(this);
        adView.loadAd(adRequest);
        AdManager.getInstance().setBannerRequestTime(System.currentTimeMillis());
        
        // A preloaded interstitial is shown on every image change. A new one is requested only
        // when AdManager reports one is due and none is loaded.
        if (AdManager.getInstance().interstitial.isLoaded()) {
            AdManager.getInstance().interstitial.show();
        }
        if(AdManager.getInstance().isInterstitialDue()){
            Log.d("Puzzle", "InterstitialAdRequested: Now");
            AdManager.getInstance().setInterstitialRequestTime(System.currentTimeMillis());
            AdRequest interstitialRequest = AdManager.getInstance().buildRequest(this);
            if(!AdManager.getInstance().interstitial.isLoaded()){
                AdManager.getInstance().interstitial.loadAd(interstitialRequest);
            }
        }
        EventTracker.get(this).track("GameOptionsEvent", mode.toString(), "Next Image", "Image: "+imageNum);

    }

    /**
     * When the resume layout is absent or hidden, Back first closes the zoomed help, otherwise
     * toggles the pause panel, and does nothing while a slide runs (canPause false). When the
     * resume layout is visible, Back falls through to the default behaviour, which finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Log.d("Puzzle", "CanPause: "+canPause);
        if(optionsLayout == null || optionsLayout.getVisibility() != View.VISIBLE){
            if (canPause){
                if(helpShown){
                    zoomedHelpView.setVisibility(View.GONE);
                    helpShown = false;
                }else{
                    if (paused){
                        pauseController.hidePausePanel();
                            
                    }else{
                        pauseController.showPausePanel();
                    }
                }
                updatePauseButton();
            }
        }else{
            super.onBackPressed();
        }
    }
    
    /**
     * Set on the interstitial kept in AdManager during onCreate; it only logs events tagged with
     * this activity's mode.
     */
    private AdListener adListener = new AdListener() {
        
        @Override
        public void onAdOpened() {
            EventTracker.get(ImagePuzzle.this).track("AdEvent", "Interstitial Ad", "Opened", mode.toString());
        }
        
        @Override
        public void onAdLoaded() {
            EventTracker.get(ImagePuzzle.this).track("AdEvent", "Interstitial Ad", "Loaded", mode.toString());
        }
        
        @Override
        public void onAdLeftApplication() {
            EventTracker.get(ImagePuzzle.this).track("AdEvent", "Interstitial Ad", "Clicked", mode.toString());
        }
        
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Codes other than the four listed are logged with an empty string.
            String error = "";
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    error = "ERROR_CODE_INTERNAL_ERROR";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    error =  "ERROR_CODE_INVALID_REQUEST";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    error =  "ERROR_CODE_NETWORK_ERROR";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    error =  "ERROR_CODE_NO_FILL";
                    break;
            }
            EventTracker.get(ImagePuzzle.this).track("AdEvent", "Interstitial Ad", "Failed", error);
        }
        
        @Override
        public void onAdClosed() {
            EventTracker.get(ImagePuzzle.this).track("AdEvent", "Interstitial Ad", "Closed", mode.toString());
            
        }
    };




    /**
     * DEFAULT ANDROID METHODS
     */
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        
        //Get layout that container the tiles
        backgroundLayout = (FrameLayout) findViewById(R.id.framelayout_background);
        resetStartTime();
        
        //Get extras
        Bundle extras = getIntent().getExtras();
        // The mode extra's string form must equal an enum constant name, or valueOf throws
        // IllegalArgumentException. A missing extra throws earlier, at toString on null.
        mode =  ModesActivity.Difficulty.valueOf(extras.get("mode").toString());
        imageNum = extras.getInt("imageNum");
        
        //Load Bitmap
        puzzleBitmap = ImageLoader.getInstance().load(this, imageNum, "images", getResources().getBoolean(R.bool.encrypted));
        
        //Set difficulty
        if(mode == ModesActivity.Difficulty.Easy){
            gridSize = 3;
        }else if(mode == ModesActivity.Difficulty.Medium){
            gridSize = 4;
        }else if(mode == ModesActivity.Difficulty.Hard){
            gridSize = 5;
        }else if(mode == ModesActivity.Difficulty.XHard){
            gridSize = 6;
        }else if(mode == ModesActivity.Difficulty.XXHard){
            gridSize = 7;
        }else if(mode == ModesActivity.Difficulty.XXXHard){
            gridSize = 8;
        }
        // Sized after gridSize is chosen; modes outside the six listed keep the default 3. Easy
        // gives 9 entries and XXXHard 64.
        tileOrder = new int[gridSize*gridSize];
                
        // The interstitial is kept in AdManager and created once; its listener belongs to the
        // activity that opened last.
        if (AdManager.getInstance().interstitial == null) {
            AdManager.getInstance().interstitial = new InterstitialAd(this);
            AdManager.getInstance().interstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        }
        AdManager.getInstance().interstitial.setAdListener(adListener);
        
        // At creation, an interstitial is requested only if none is loaded and AdManager reports
        // one is due; the request time is recorded before loading.
        if (!AdManager.getInstance().interstitial.isLoaded()) {
            if(AdManager.getInstance().isInterstitialDue()){
                Log.d("Puzzle", "InterstitialAdRequested: Now");
                AdManager.getInstance().setInterstitialRequestTime(System.currentTimeMillis());
                AdRequest interstitialRequest = AdManager.getInstance().buildRequest(this);
                AdManager.getInstance().interstitial.loadAd(interstitialRequest);
            }
       }
        
        
        //Assign pause button, timer and panel
        pauseLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPause);
        pauseButton = (ImageView) findViewById(R.id.imageViewPause);
        pausePanel  = (RelativeLayout) findViewById(R.id.relativeLayoutPausePanel);
        findViewById(R.id.textViewHoursValue);
        findViewById(R.id.textViewMinutesValue);
        findViewById(R.id.textViewSecondsValue);
        
        //Get Help view
        helpView = (ImageView) findViewById(R.id.imageViewHelp);
        
        //Get ad view
        adView = (AdView) findViewById(R.id.adViewBanner);
        
        //Get next Button and label
        nextButton = (ImageButton) findViewById(R.id.buttonNextImage);
        nextLabel = (TextView) findViewById(R.id.textViewNext);
        
        //Get zoomed help view
        zoomedHelpView = (ImageView) findViewById(R.id.imageViewHelpZoomed);
        
        //Show or hide next Button and label
        int imagesCount = getResources().getInteger(R.integer.images_count);
        if (imageNum >= imagesCount){
            nextButton.setVisibility(View.INVISIBLE);
            nextLabel.setVisibility(View.INVISIBLE);
        }
        
        //Load ad
        AdRequest bannerRequest = AdManager.getInstance().buildRequest(this);
        adView.loadAd(bannerRequest);
        
        AdManager.getInstance().setBannerRequestTime(System.currentTimeMillis());
        
        //Set help bitmap
        helpView.setImageBitmap(puzzleBitmap);
        zoomedHelpView.setImageBitmap(puzzleBitmap);
        
        // Posted so it runs after layout, when heights are known. A zero-length slide moves the
        // pause layout up by its height minus the button's height, the collapsed position that
        // hidePausePanel also slides to; for example, a 600 px layout with an 80 px button ends at
        // translationY -520.
        pauseLayout.post(new Runnable() {

            @Override
            public void run() {
                ObjectAnimator slideAnimator = ObjectAnimator
                        .ofFloat(pauseLayout, "translationY", 0f, -pauseLayout.getHeight() + pauseButton.getHeight());
                slideAnimator.setDuration(0);
                slideAnimator.start();
            }
        });
        
        // Each slide starts from a fixed position rather than the current translation: hide starts
        // from 0 and show starts from the collapsed offset.
        pauseController = new PauseListener(){

            @Override
            public void hidePausePanel() {
                paused = false;
                GameTimer.get(ImagePuzzle.this, false).resume();
                ObjectAnimator slideAnimator = ObjectAnimator
                        .ofFloat(pauseLayout, "translationY", 0,
                                -pauseLayout.getHeight() + pauseButton.getHeight());
                slideAnimator.setDuration(500);
                slideAnimator.start();
                // canPause stays false for the 500 ms slide. Adding the listener after start still
                // catches the end, because the animation cannot finish within this same UI-thread
                // call.
                canPause = false;
                slideAnimator.addListener(new Animator.AnimatorListener() {
                    
                    @Override
                    public void onAnimationStart(Animator animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // This runs on animation completion
                        pausePanel.setVisibility(View.INVISIBLE);
                        pauseButton.setImageResource(R.drawable.pause_button_alpha);
                        canPause = true;
                        
                    }
                    
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        
                    }
                });
                // Clears the dim backdrop that showPausePanel set. A fresh banner is requested
                // only if AdManager reports one is due.
                pauseLayout.setBackgroundColor(Color.TRANSPARENT);
                if (AdManager.getInstance().isBannerDue()){
                    Log.d("Puzzle", "BannerAdRequested: Now");
                    AdManager.getInstance().setBannerRequestTime(System.currentTimeMillis());
                    AdRequest bannerRequest = AdManager.getInstance().buildRequest(ImagePuzzle.this);
                    adView.loadAd(bannerRequest);
                }
            }

            @Override
            public void showPausePanel() {
                paused = true;
                GameTimer.get(ImagePuzzle.this, false).pause();
                // Made visible before the slide so it is seen while moving; hidePausePanel hides
                // it only once its own slide has ended.
                pausePanel.setVisibility(View.VISIBLE);
    
                ObjectAnimator slideAnimator = ObjectAnimator
                        .ofFloat(pauseLayout, "translationY", -pauseLayout.getHeight() + pauseButton.getHeight(), 0);
                slideAnimator.setDuration(500);
                slideAnimator.start();
                canPause = false;
                slideAnimator.addListener(new Animator.AnimatorListener() {
                    
                    @Override
                    public void onAnimationStart(Animator animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        canPause = true;
                    }
                    
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        
                    }
                });
                // Dims behind the panel with black at alpha 200 of 255.
                pauseLayout.setBackgroundColor(Color.argb(200, 0, 0, 0));
    
            }
        };
        
        // One listener handles both dragging the button sideways and tapping it, telling them
        // apart by how many ACTION_MOVE events the gesture produced. Returning true keeps the
        // whole gesture with the button.
        pauseButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(pausePanel.getVisibility() == View.INVISIBLE){
                    //Pause
                    pauseButton.setImageResource(R.drawable.pause_button);
                }else{
                    //Resume
                    pauseButton.setImageResource(R.drawable.resume_button_hover);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touchCount++;
                    Log.d("onTouch", "Move");
                    // From the seventh move event on, the button follows the finger horizontally,
                    // centred on it, but only while it would stay fully inside the background
                    // width. For example, with a 100 px button on a 1080 px background, raw x must
                    // lie strictly between 50 and 1030.
                    if (touchCount > 6) {
                            if ((int)event.getRawX() - pauseButton.getWidth() / 2 > 0 && (int)event.getRawX() + pauseButton.getWidth() / 2 < backgroundLayout.getWidth()){
                            pauseButton.setX((int)event.getRawX() - pauseButton.getWidth() / 2);
                            }
                       
                    }

                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Fewer than six move events count as a tap. Exactly six counts as neither a
                    // tap nor a drag, since dragging needs more than six.
                    if (touchCount < 6){
                        Log.d("onTouch", "Click");
                        // Opens the panel only when it is hidden and no slide is running. In every
                        // other case, including a hidden panel during a slide, it calls
                        // hidePausePanel.
                        if (pausePanel.getVisibility() == View.INVISIBLE && canPause == true){
                            pauseController.showPausePanel();
                        }else{
                            pauseController.hidePausePanel();
                        }
                    }
                    touchCount = 0;
                    updatePauseButton();
                    
                }
                return true;
            }
        });
        
        // A stored tile0 entry means an unfinished game for this image and mode, so the resume
        // layout is offered and the build in onWindowFocusChanged stays unshuffled. Otherwise the
        // game starts fresh and GameTimer resumes.
        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences((String) null, MODE_PRIVATE);
        if (mPrefs.contains("Imgv2" + imageNum + "mode" + mode.toString()+ "tile0")){
            inflateResumeLayout();
        }else{
            newGameFlag = false;
            GameTimer.get(this, true);
            GameTimer.get(this, false).resume();
        }
        
        //OnClick  show zoomed help view
        helpView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                zoomedHelpView.setVisibility(View.VISIBLE);
                zoomedHelpView.bringToFront();
                // Lets onBackPressed close the zoomed view before it would toggle pause.
                helpShown = true;
            }
        });
        
        //OnClick zoomed help view, hide zoomed help view
        zoomedHelpView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                zoomedHelpView.setVisibility(View.GONE);
                helpShown = false;
            }
        });
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        // Frees the current bitmap's pixel memory, so puzzleBitmap must not be used after this
        // point.
        puzzleBitmap.recycle();
        puzzleBitmap = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pause the AdView.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume the AdView.
        adView.resume();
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
    public boolean onTouchEvent(MotionEvent event) {
        // After a win, drags are ignored, so the solved layout cannot change until a rebuild or
        // nextImage clears solved.
        if (solved) {
            // Solved state; do no more processing
            return (super.onTouchEvent(event));
        }
        if (selectedTile == null) {
            // Not currently dragging; ignore
            return (super.onTouchEvent(event));
        }
        // Check for start of drag
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The start position is recorded before the tile moves, so handleTileDrop can send the
            // tile back or place the swapped tile there. bringToFront draws the dragged tile above
            // the others and also moves it to the end of the child list.
            tileRect = new Rect(selectedTile.getLeft(), selectedTile.getTop(), selectedTile.getRight(),
                    selectedTile.getBottom());
            selectedTile.bringToFront();
        }
        // Update position of dragged tile
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(selectedTile.getWidth(),
                selectedTile.getHeight());
        // New params are built on each event with the tile's size, centring the tile on the finger
        // inside the frame. For example, a 471 px wide tile, x 700 and frame left 40 give
        // leftMargin 700 - 235 - 40 = 425.
        layoutParams.leftMargin = (int)event.getX() - layoutParams.width / 2 - puzzleLayout.getLeft();
        layoutParams.topMargin = (int)event.getY() - layoutParams.height / 2 - puzzleLayout.getTop();
        layoutParams.gravity = Gravity.TOP;
        selectedTile.setLayoutParams(layoutParams);
        // Check for end of drag
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The tile has already been moved to the release point above before the drop is
            // resolved.
            return handleTileDrop(event);
        }
        return (super.onTouchEvent(event));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Builds only once: buildPuzzle assigns puzzleLayout, so later focus changes skip this
        // block. By the first focus change the views have been laid out, so the background has the
        // size that buildPuzzle scales to.
        if (puzzleLayout == null) {
            buildPuzzle();
            //newgame
            if (newGameFlag == false) {
                shuffleTiles();
            }
            super.onWindowFocusChanged(hasFocus);
        }

    }
    
    /**
     * Starts the same image over: rebuilds in home order, reshuffles and closes the panel. The
     * saved entries stay until the next drop overwrites them.
     */
    public void resetGame(View v){
        puzzleLayout.removeAllViews();
        buildPuzzle();
        shuffleTiles();
        pauseController.hidePausePanel();
        updatePauseButton();
        solved = false;
        EventTracker.get(this).track("GameOptionsEvent", mode.toString(), "REST GAME", "Image: "+imageNum);

        
    }
    
    /**
     * Restores a saved game. The puzzle is rebuilt so that child k holds slot k's params, then the
     * saved slots are loaded into tileOrder and applied by applyTileOrder, and GameTimer's fields
     * are set from the stored time before it resumes. The order matters, because buildPuzzle
     * resets tileOrder to the identity order, so the saved values must be read after it.
     */
    public void resume(View v){
        newGameFlag = true;
        puzzleLayout.removeAllViews();
        buildPuzzle();
        
        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences((String) null, MODE_PRIVATE);
        for(int j = 0; j < gridSize*gridSize; j++){
            tileOrder[j] = mPrefs.getInt("Imgv2" + imageNum + "mode" + mode.toString() + "tile"+j, -1);
            Log.d("Puzzle", "Tile: "+ tileOrder[j]);
        }
        GameTimer.get(this, false).hours = mPrefs.getInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:hours", 0);
        GameTimer.get(this, false).minutes = mPrefs.getInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:minutes", 0);
        GameTimer.get(this, false).seconds = mPrefs.getInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:seconds", 0);
        applyTileOrder();
        this.backgroundLayout.removeView(optionsLayout);
        optionsLayout = null;
        GameTimer.get(this, false);
        GameTimer.get(this, false).resume();
    }

}
