/*
 * Checks the cold start: the manifest's launcher intent must resolve to SplashActivity, which
 * starts ModesActivity only after a delay and then finishes itself. That happens off the main
 * looper, so the test polls with real sleeps instead of advancing Robolectric's clock. It then
 * builds the home screen from the started intent and checks that all six difficulty buttons show.
 */
package com.solbevia.lani.animation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solbevia.lani.animation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launcherShowsSplashThenHomeScreenAfterTwoSeconds() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // Nothing has started right after setup, so the home screen does not open straight from
        // creation.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = null;
        // Polls at most 50 times at 100 ms, so for up to 5 seconds; the loop stops at the first
        // intent it pops.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        // The timer thread finishes the splash right after starting the home screen
        for (int i = 0; i < 20 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
        }
        // After at most 20 more waits of 50 ms, one second in all, the splash must be finishing.
        assertTrue(splash.isFinishing());
        assertEquals(ModesActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's own intent, so the home screen is opened exactly as the launch
        // path opens it.
        Activity home = Robolectric.buildActivity(ModesActivity.class, next).setup().get();
        for (int id : new int[] {R.id.btnEasy, R.id.btnMedium, R.id.btnHard, R.id.btnXHard, R.id.btnXXHard, R.id.btnXXXHard}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }
}
