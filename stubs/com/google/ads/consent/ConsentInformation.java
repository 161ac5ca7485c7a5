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

    public static ConsentInformation a(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Adds a test device; with no server to ask, the stand-in needs it for nothing. */
    public void a(String deviceId) {
    }

    /** Sets the debug geography. */
    public void a(DebugGeography geography) {
        debugGeography = geography;
    }

    /** Requests the consent status for the publishers. */
    public void a(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(status);
    }

    /** True when the user is in the EEA. */
    public boolean e() {
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }
}
