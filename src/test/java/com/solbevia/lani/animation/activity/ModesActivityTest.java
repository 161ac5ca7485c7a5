/*
 * Tests ModesActivity against Robolectric's package manager and the stubbed consent SDK. Each test
 * registers the store or web URIs that may be opened and the packages that count as installed,
 * then opens the activity and follows the intents its clicks start. The other-apps tests cover
 * which candidates show and whether a market or a web link opens. The consent tests read
 * AdManager's state, the activity's form and a count of the log lines written when a form opens.
 */
package com.solbevia.lani.animation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.solbevia.lani.animation.R;
import com.solbevia.lani.animation.util.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ModesActivityTest {
    /**
     * Shadow of the application's package manager, where each test registers resolvable intents
     * and installed packages.
     */
    private final ShadowPackageManager packageManager =
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    @Before
    public void setUp() {
        // ConsentInformation and AdManager are static singletons, so a geography or status set by
        // one test would leak into the next; in the stub a null geography counts as outside the
        // EEA.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setDebugGeography(null);
        AdManager.getInstance().consentStatus = ConsentStatus.UNKNOWN;
        // Only the intents that an app here takes can be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /**
     * setup runs the activity through create, start and resume, so its views and consent flow
     * exist before a test reads them.
     */
    private ModesActivity open() {
        return Robolectric.buildActivity(ModesActivity.class).setup().get();
    }

    /**
     * Registers an empty ResolveInfo for exactly this VIEW intent and URI. With activity checks
     * on, starting any unregistered URI throws ActivityNotFoundException, so this also limits
     * which links can open.
     */
    private void addHandler(String uri) {
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), new ResolveInfo());
    }

    /**
     * A PackageInfo with only its package name set is enough for that package to count as
     * installed.
     */
    private void installed(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        packageManager.installPackage(info);
    }

    @Test
    public void eachDifficultyButtonOpensTheSelectorWithItsMode() {
        ModesActivity activity = open();
        // The ids must stay in the order of the Difficulty constants. For example, index 2 is
        // btnHard and expects values()[2].toString(), which the selector test shows to be "Hard".
        int[] ids = {R.id.btnEasy, R.id.btnMedium, R.id.btnHard, R.id.btnXHard, R.id.btnXXHard, R.id.btnXXXHard};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ImageSelectorActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(ModesActivity.Difficulty.values()[i].toString(), intent.getStringExtra("mode"));
        }
    }

    @Test
    public void otherAppsShowFourUninstalledCandidatesThatOpenTheStore() {
        // app3 is installed and all five apps have market handlers, so app3 is the one candidate
        // that must be left out of the four slots.
        installed("com.example.app3");
        for (int i = 1; i <= 5; i++) {
            addHandler("market://details?id=com.example.app" + i);
        }
        ModesActivity activity = open();
        Set<String> shown = new HashSet<>();
        for (int id : new int[] {R.id.imageViewApp1Image, R.id.imageViewApp2Image, R.id.imageViewApp3Image, R.id.imageViewApp4Image}) {
            ImageView icon = activity.findViewById(id);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // The cast fails unless the icon is a BitmapDrawable, and a missing bitmap fails the
            // null check.
            assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
            icon.performClick();
            String uri = shadowOf(activity).getNextStartedActivity().getDataString();
            assertTrue(uri, uri.startsWith("market://details?id="));
            shown.add(uri.substring("market://details?id=".length()));
        }
        // Four distinct ids from four clicks prove each slot opens a different app; the order of
        // the slots is not checked.
        assertEquals(Set.of("com.example.app1", "com.example.app2", "com.example.app4", "com.example.app5"), shown);
    }

    @Test
    public void withoutAStoreAppTheWebPagesOpen() {
        for (int i = 1; i <= 5; i++) {
            addHandler("https://play.google.com/store/apps/details?id=com.example.app" + i);
        }
        // No market URI is registered, so the activity is expected to fall back to these web
        // addresses. The space in the publisher name is kept as is and must match exactly.
        addHandler("http://play.google.com/store/apps/developer?id=Example Publisher");
        ModesActivity activity = open();
        activity.findViewById(R.id.imageViewApp1Image).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id=com.example.app"));
        activity.findViewById(R.id.imageViewPlusImage).performClick();
        assertEquals("http://play.google.com/store/apps/developer?id=Example Publisher",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The market search is registered only now, on the already open activity, which shows that
        // the link is chosen at click time and not at creation.
        addHandler("market://search?q=pub:Example Publisher");
        activity.findViewById(R.id.imageViewPlusImage).performClick();
        assertEquals("market://search?q=pub:Example Publisher", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoCandidateTheOtherAppsRowIsInvisible() {
        for (int i = 1; i <= 5; i++) {
            // With every candidate installed, none is left to show.
            installed("com.example.app" + i);
        }
        ModesActivity activity = open();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textViewOtherApps).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearLayoutOtherApps).getVisibility());
        // The text and the row stay INVISIBLE and keep their space, while the first icon is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewApp1Image).getVisibility());
    }

    @Test
    public void shareSendsTheStoreLinkWithTheAppName() {
        // The chooser intent resolves to nothing in the shadow package manager, so activity checks
        // are off for this test only; with them on, starting the chooser would throw.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ModesActivity activity = open();
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent travels as the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Animation Puzzle", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "https://play.google.com/store/apps/details?id=com.solbevia.lani.animation"));
    }

    @Test
    public void outsideTheEeaConsentIsPersonalizedAndSettingsStayHidden() {
        ModesActivity activity = open();
        // The stub's update always answers UNKNOWN, so PERSONALIZED here must be set by the app
        // itself, since a null geography means outside the EEA.
        assertEquals(ConsentStatus.PERSONALIZED, AdManager.getInstance().consentStatus);
        assertEquals(View.GONE, activity.adsSettingsButton.getVisibility());
        assertEquals(null, activity.consentForm);
    }

    @Test
    public void inTheEeaAnUnknownConsentShowsTheFormAndTheSettingsButton() {
        // The EEA debug geography makes the stub report the request location as in the EEA.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        ModesActivity activity = open();
        assertEquals(ConsentStatus.UNKNOWN, AdManager.getInstance().consentStatus);
        assertTrue(AdManager.getInstance().inEea);
        ConsentForm first = activity.consentForm;
        assertNotNull(first);
        // In the stub only show calls onConsentFormOpened, and it does so synchronously, so a
        // count of one means the form was shown once during setup.
        assertEquals(1, opened());
        assertEquals(View.VISIBLE, activity.adsSettingsButton.getVisibility());

        activity.adsSettingsButton.performClick();
        // A settings click builds a new form rather than showing the old one again, and opening it
        // adds a second log line.
        assertNotSame(first, activity.consentForm);
        assertEquals(2, opened());
    }

    /**
     * Counts messages under the "Puzzle" tag that start with "onConsentFormOpened"; ShadowLog
     * keeps every line logged in the test, so the count grows with each opening.
     */
    private static long opened() {
        return ShadowLog.getLogsForTag("Puzzle").stream().filter(log -> log.msg.startsWith("onConsentFormOpened")).count();
    }
}
