/*
 * Stand-in for the consent SDK's update listener, which is not served here.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdate(String reason);
}
