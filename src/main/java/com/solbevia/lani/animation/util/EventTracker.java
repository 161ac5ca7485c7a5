/*
 * A singleton that writes each event as one info log line with its four fields joined by " | ";
 * the context is not used.
 */
package com.solbevia.lani.animation.util;

import android.content.Context;
import android.util.Log;

/**
 * Records game and ad events in the log.
 */
public class EventTracker {
    private static EventTracker instance;

    public static EventTracker get(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void track(String category, String action, String label, String value) {
        Log.i("EventTracker", category + " | " + action + " | " + label + " | " + value);
    }
}
