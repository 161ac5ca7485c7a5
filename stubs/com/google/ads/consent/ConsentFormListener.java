/*
 * Stand-in for the consent SDK's form listener, which is not served here.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormError() {
    }

    public void onConsentFormOpened() {
    }

    /**
     * The SDK passes the chosen status here; this stub passes nothing.
     */
    public void onConsentFormClosed() {
    }
}
