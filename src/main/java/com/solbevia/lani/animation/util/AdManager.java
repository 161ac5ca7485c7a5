/*
 * A lazily made singleton whose public fields hold the consent result and the interstitial shared
 * by all screens. Callers stamp each ad request with its time, and isBannerDue and
 * isInterstitialDue report whether 60 s or 3 min have passed since. buildRequest reads
 * consentStatus at the moment it is called.
 */
package com.solbevia.lani.animation.util;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Ad state shared by the screens: the consent, the one interstitial and when ads were last
 * requested.
 */
public class AdManager {
    private static final long BANNER_INTERVAL_MS = 60 * 1000;
    private static final long INTERSTITIAL_INTERVAL_MS = 3 * 60 * 1000;
    private static AdManager instance;

    public String privacyPolicyUrl = "https://example.com/privacy-policy";
    public ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    public boolean inEea;
    public InterstitialAd interstitial;
    /**
     * Long.MIN_VALUE plus an interval is still far below any clock reading, so both ads are due
     * until the first time is set.
     */
    private long bannerRequestTime = Long.MIN_VALUE;
    private long interstitialRequestTime = Long.MIN_VALUE;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * A request that is non-personalized when the user chose so.
     */
    public AdRequest buildRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Only NON_PERSONALIZED adds the extras; UNKNOWN and PERSONALIZED build a plain request.
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    public void setBannerRequestTime(long time) {
        bannerRequestTime = time;
    }

    public boolean isBannerDue() {
        // A banner stamped at 1 000 000 ms is due again from 1 060 000 ms.
        return System.currentTimeMillis() >= bannerRequestTime + BANNER_INTERVAL_MS;
    }

    public void setInterstitialRequestTime(long time) {
        interstitialRequestTime = time;
    }

    public boolean isInterstitialDue() {
        return System.currentTimeMillis() >= interstitialRequestTime + INTERSTITIAL_INTERVAL_MS;
    }
}
