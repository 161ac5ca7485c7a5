/*
 * Stand-in for the consent SDK's consent form, which is not served here. No form page is
 * fetched or shown: loading and showing only tell the listener.
 */
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    /** Loads the form. */
    public void a() {
        listener.a();
    }

    /** Shows the loaded form. */
    public void b() {
        listener.c();
    }

    public static class Builder {
        private ConsentFormListener listener = new ConsentFormListener() {
        };

        public Builder(Context context, URL privacyPolicyUrl) {
        }

        public Builder a(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offers personalized ads. */
        public Builder a() {
            return this;
        }

        /** Offers non-personalized ads. */
        public Builder b() {
            return this;
        }

        /** Builds the form. */
        public ConsentForm c() {
            return new ConsentForm(listener);
        }
    }
}
