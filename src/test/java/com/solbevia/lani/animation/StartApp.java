/*
 * Each pass builds the activity named by the current intent through its full setup and prints the
 * view tree under android.R.id.content. It then polls the main looper for a started activity. The
 * loop ends when none appears, leaving the last activity for the screenshot. print walks the tree
 * depth first, one line per view.
 */
package com.solbevia.lani.animation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (mvn -q test -Dtest=StartApp): Robolectric stands in for the host. It opens
 * the launcher activity from the manifest, starts each activity that the running one asks for,
 * prints each screen and saves a screenshot of the last one to target/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The intent's component names the class; asSubclass throws ClassCastException if that
            // class is not an Activity.
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
            intent = null;
            // Waits up to 5 s for the activity to ask for another
            for (int i = 0; i < 50 && intent == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity takes the oldest start request off the shadow's queue, so
                // each request is handled once.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        View root = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap size, and the native graphics mode lets
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // Views without an id (NO_ID is -1) print "-".
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // GONE, and any other value, prints gone.
        String visibility = view.getVisibility() == View.VISIBLE ? "visible"
                : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + " " + visibility);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces, so a child of the content frame prints two spaces
                // deeper than the frame.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
