/*
 * A single timer for the whole process. get returns the one instance, optionally replacing it, and
 * binds it to an activity. resume starts a one-second tick on the main looper and pause stops it.
 * Each tick carries seconds into minutes and minutes into hours, then redraws the three text
 * views.
 */
package com.solbevia.lani.animation.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.solbevia.lani.animation.R;

/**
 * The one game timer. It counts seconds on the main thread and shows them in the timer views of
 * the activity last handed to get().
 */
public class GameTimer {
    private static GameTimer instance;
    public int hours;
    public int minutes;
    public int seconds;
    private Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            // Carry at 0:59:59: seconds reach 60 and reset to 0, minutes reach 60 and reset to 0,
            // hours become 1, and the views show 1:00:00.
            if (seconds == 60) {
                seconds = 0;
                minutes++;
            }
            if (minutes == 60) {
                minutes = 0;
                hours++;
            }
            show();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * With reset, or when there is no timer yet, a new one starts at 0:00:00.
     */
    public static GameTimer get(Context context, boolean reset) {
        if (reset || instance == null) {
            if (instance != null) {
                // The old instance's own handler still holds its tick, so it is stopped before the
                // instance is dropped.
                instance.pause();
            }
            instance = new GameTimer();
        }
        instance.activity = (Activity) context;
        return instance;
    }

    public void resume() {
        // Removing first leaves only one pending tick even when resume is called twice.
        handler.removeCallbacks(tick);
        show();
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        handler.removeCallbacks(tick);
    }

    private void show() {
        ((TextView) activity.findViewById(R.id.textViewHoursValue)).setText(String.valueOf(hours));
        ((TextView) activity.findViewById(R.id.textViewMinutesValue)).setText(String.format("%02d", minutes));
        ((TextView) activity.findViewById(R.id.textViewSecondsValue)).setText(String.format("%02d", seconds));
    }
}
