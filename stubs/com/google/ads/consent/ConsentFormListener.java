/*
 * Stand-in for the consent SDK's form listener, which is not served here: a() loaded, b() error,
 * c() opened, d() closed.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
