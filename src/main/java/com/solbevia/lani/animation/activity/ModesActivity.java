/*
 * Acts as the main menu: difficulty buttons launch ImageSelectorActivity with the chosen mode, and
 * other buttons share the app or open Play Store pages. onCreate picks up to four entries of the
 * app_packages resource that are neither this app nor already installed, shows their asset icons
 * and links each icon to its store page. It also asks the consent SDK for the user's ad consent
 * status and stores the result and the EEA flag on the AdManager singleton. For users in the EEA
 * or at an unknown location it shows the ads settings button, and a consent form while no choice
 * is recorded.
 */
package com.solbevia.lani.animation.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.solbevia.lani.animation.R;
import com.solbevia.lani.animation.util.AdManager;
import com.solbevia.lani.animation.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class ModesActivity extends Activity {
    private LinearLayout otherAppsLayout;
    private TextView otherAppsText;
    private ImageView app1Image;
    private ImageView app2Image;
    private ImageView app3Image;
    private ImageView app4Image;
    /**
     * Holds the full resource list only briefly. onCreate replaces it with the random selection,
     * whose length (0 to 4) decides which icons and click listeners are set.
     */
    private String[] otherAppPackages;
    /**
     * Kept across taps, so a view id that play does not recognize launches with the last chosen
     * difficulty.
     */
    private Difficulty difficulty = Difficulty.Easy;
    private int selectedIndex = 0;
    Button adsSettingsButton;
    /**
     * The form listener calls show on this field once loading finishes.
     */
    ConsentForm consentForm;

    /**
     * Constant names travel as strings in the "mode" extra and are parsed back with valueOf, so
     * renaming a constant changes what is sent and what is accepted.
     */
    public enum Difficulty { Easy, Medium, Hard, XHard, XXHard, XXXHard}

    /**
     * Builds a form that offers both personalized and non-personalized ads and links to the
     * AdManager privacy policy URL. If that URL is malformed, the stack trace is printed and null
     * is passed to the builder. The form is not loaded here: callers call load, and the listener
     * shows the form once loading completes.
     */
    final ConsentForm buildConsentForm(final Context context)
    {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(AdManager.getInstance().privacyPolicyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return new ConsentForm.Builder(context, privacyUrl)
            .withListener(new ConsentFormListener() {
                @Override
                public void onConsentFormLoaded()
                {
                    Log.d("Puzzle", "onConsentFormLoaded: ");
                    // Uses the consentForm field, so callers must assign the built form to it
                    // before calling load().
                    consentForm.show();
                }

                @Override
                public void onConsentFormError()
                {
                    Log.d("Puzzle", "onConsentFormError: ");
                }

                @Override
                public void onConsentFormOpened()
                {
                    Log.d("Puzzle", "onConsentFormOpened: ");
                }

                @Override
                public void onConsentFormClosed()
                {
                    Log.d("Puzzle", "onConsentFormClosed: ");
                }


            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build();
    }

    private void setOtherAppClickListener(View app, final int index) {
        // Slots past the end of the selection get no listener.
        if(index < otherAppPackages.length) {
            final Context activity = this;
            app.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String packageName = otherAppPackages[index];
                    //Open the Play Store app, falling back to the web page
                    try {
                        // The market scheme opens the Play Store app; if no app handles it, the
                        // same listing opens in a browser.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            });
        }
    }

    private void loadOtherAppIcon(ImageView imageView, int index) {
        // Slots without a package are hidden with GONE so they take no space in the row.
        if(index < otherAppPackages.length) {
            // The icon is read from OtherApps/<package>.png.
            imageView.setImageBitmap(AppUtils.loadAssetBitmap(this, "OtherApps/" + otherAppPackages[index] + ".png"));
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modes);

        // Candidates exclude this app's own package and any package that is already installed.
        otherAppPackages = getResources().getStringArray(R.array.app_packages);
        ArrayList<String> otherPackageArrayList = new ArrayList<>();
        String currentAppPackage = getApplicationContext().getPackageName();
        for(int i = 0; i< otherAppPackages.length; i++) {
            if(!otherAppPackages[i].equals(currentAppPackage) && !AppUtils.isPackageInstalled(this,otherAppPackages[i])) {
                otherPackageArrayList.add(otherAppPackages[i]);
            }
        }
        // Picks without replacement. With 6 candidates, maxAppCount is 4, and each pick removes
        // its entry from the list, so the four packages are distinct and in random order. With no
        // candidates the array is empty.
        int maxAppCount = Math.min(4,otherPackageArrayList.size());
        otherAppPackages = new String[maxAppCount];
        for(int i=0; i<maxAppCount && !otherPackageArrayList.isEmpty(); i++) {
            int random = new Random().nextInt(otherPackageArrayList.size());
            otherAppPackages[i] = otherPackageArrayList.get(random);
            otherPackageArrayList.remove(random);
        }

        //Show other apps if applicable
        otherAppsLayout = (LinearLayout) findViewById(R.id.linearLayoutOtherApps);
        otherAppsText = (TextView) findViewById(R.id.textViewOtherApps);
        app1Image = (ImageView) findViewById(R.id.imageViewApp1Image);
        app2Image = (ImageView) findViewById(R.id.imageViewApp2Image);
        app3Image = (ImageView) findViewById(R.id.imageViewApp3Image);
        app4Image = (ImageView) findViewById(R.id.imageViewApp4Image);
        findViewById(R.id.imageViewPlusImage);
        adsSettingsButton = (Button) findViewById(R.id.btnAdsSettings);

        // INVISIBLE hides the section but keeps its space in the layout.
        if(otherAppPackages.length<=0) {
            otherAppsText.setVisibility(View.INVISIBLE);
            otherAppsLayout.setVisibility(View.INVISIBLE);
        }

        setOtherAppClickListener(app1Image,0);
        setOtherAppClickListener(app2Image,1);
        setOtherAppClickListener(app3Image,2);
        setOtherAppClickListener(app4Image,3);

        loadOtherAppIcon(app1Image,0);
        loadOtherAppIcon(app2Image,1);
        loadOtherAppIcon(app3Image,2);
        loadOtherAppIcon(app4Image,3);

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        final String testDevice = getResources().getString(R.string.test_device);
        // A test_device value of "-1" means no test device. Any other value registers that device
        // and forces the debug location to the EEA, so the consent path can be exercised.
        if (!"-1".equals(testDevice)) {
            ConsentInformation.getInstance(this).addTestDevice(testDevice);
            ConsentInformation.getInstance(this).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }

        String publisherId = getResources().getString(R.string.admob_banner_id);
        // Takes the text between "pub-" and the first '/' of the banner id. For
        // "ca-app-pub-123/456", publisherNum is "123" and the request uses "pub-123".
        String publisherNum = publisherId.substring(publisherId.indexOf("pub-")+4,publisherId.indexOf('/'));
        String[] publisherIds = { "pub-" + publisherNum };
        final Activity activity = this;
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus)
            {
                // User's consent status successfully updated.
                AdManager.getInstance().consentStatus = consentStatus;
                // In the EEA or at an unknown location, the form is shown only when no choice is
                // recorded yet, and the settings button lets the user change it later. Elsewhere
                // the status is set to PERSONALIZED.
                AdManager.getInstance().inEea = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
                if(AdManager.getInstance().inEea) {
                    if (AdManager.getInstance().consentStatus == ConsentStatus.UNKNOWN) {
                        consentForm = buildConsentForm(activity);
                        consentForm.load();
                    }
                    adsSettingsButton.setVisibility(View.VISIBLE);
                }
                else {
                    AdManager.getInstance().consentStatus = ConsentStatus.PERSONALIZED;
                }

                Log.d("onConsentInfoUpdated",AdManager.getInstance().consentStatus.toString());

            }

            @Override
            public void onFailedToUpdate(String errorDescription)
            {
                // User's consent status failed to update.
                AdManager.getInstance().consentStatus = ConsentStatus.UNKNOWN;
                // The status was just set to UNKNOWN, so a user in the EEA or at an unknown
                // location always gets the consent form here.
                AdManager.getInstance().inEea = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
                if(AdManager.getInstance().inEea) {
                    if (AdManager.getInstance().consentStatus == ConsentStatus.UNKNOWN) {
                        consentForm = buildConsentForm(activity);
                        consentForm.load();
                    }
                    adsSettingsButton.setVisibility(View.VISIBLE);
                }
                else {
                    AdManager.getInstance().consentStatus = ConsentStatus.PERSONALIZED;
                }

                Log.d("onFailedToUpdate",errorDescription);
            }
        });
    }

    public void openPlayStoreForOtherApps(View v) {
        final String publisherName = getResources().getString(R.string.publisher_name);
        try {
            // Searches the store for the publisher_name resource, and falls back to the developer
            // page in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisherName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + publisherName)));
        }
    }

    public void play(View v) {
        switch(v.getId()) {
            case R.id.btnEasy:
                difficulty = Difficulty.Easy;
                break;
            case R.id.btnMedium:
                difficulty = Difficulty.Medium;
                break;
            case R.id.btnHard:
                difficulty = Difficulty.Hard;
                break;
            case R.id.btnXHard:
                difficulty = Difficulty.XHard;
                break;
            case R.id.btnXXHard:
                difficulty = Difficulty.XXHard;
                break;
            case R.id.btnXXXHard:
                difficulty = Difficulty.XXXHard;
                break;
        }

        Intent i = new Intent(this, ImageSelectorActivity.class);
        Bundle b = new Bundle();
        b.putString("mode", difficulty.toString());
        // Sends 0 as imageNum; the image is chosen later on the selector grid.
        b.putInt("imageNum", 0);
        i.putExtras(b);
        startActivity(i);
    }

    public void settings(View v)
    {
        // Each tap builds a new form and assigns it to the field before load, as the form listener
        // requires.
        consentForm = buildConsentForm(this);
        consentForm.load();
    }

    public void shareApp(View v) {
        // Shares a store link for this app's package through a chooser. Any exception is caught
        // and ignored, which leaves the menu on screen.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String shareMessage= "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n\n";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(sendIntent, "choose one"));
        } catch(Exception e) {
        }
    }
}
