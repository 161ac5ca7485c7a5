/*
 * Stand-in for the consent SDK's debug geography, which is not served here.
 */
package com.google.ads.consent;

public enum DebugGeography {
    /**
     * The SDK also defines DISABLED and NOT_EEA.
     */
    DEBUG_GEOGRAPHY_EEA
}
