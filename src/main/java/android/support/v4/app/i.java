package android.support.v4.app;

import android.app.Activity;

/**
 * Base activity of the support library.
 */
public class i extends Activity {
}
