/*
 * Shows the splash layout for two seconds, then opens ModesActivity and closes itself.
 */
package com.solbevia.lani.animation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solbevia.lani.animation.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    private Timer t;
    private TimerTask splashTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        t = new Timer();
        final Activity activity = this;
        splashTask = new TimerTask() {
            @Override
            public void run() {
                Intent i = new Intent(activity, ModesActivity.class);
                activity.startActivity(i);
                activity.finish();
            }
        };
        // The task runs 2000 ms later on the Timer's own thread; it starts the menu and finishes
        // the splash.
        t.schedule(splashTask, 2000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer drops the task if the splash is destroyed before it fires.
        t.cancel();
        super.onDestroy();
    }
}
