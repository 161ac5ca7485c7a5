/*
 * Stand-in for the consent SDK's consent information, which is not served here. No consent
 * server is asked: an update answers with the status held here, and the user counts as in the
 * EEA only when the EEA debug geography is set.
 */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;
    private DebugGeography debugGeography;
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public static ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** With no server to ask, the stand-in needs the test device for nothing. */
    public void addTestDevice(String deviceId) {
    }

    public void setDebugGeography(DebugGeography geography) {
        debugGeography = geography;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers synchronously, before the call returns, whereas the SDK answers only after
        // asking its server.
        listener.onConsentInfoUpdated(status);
    }

    /** No location is ever unknown here: true only under the EEA debug geography. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }
}
