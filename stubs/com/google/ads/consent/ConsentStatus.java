/*
 * Stand-in for the consent SDK's status, which is not served here.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    PERSONALIZED,
    NON_PERSONALIZED
}
