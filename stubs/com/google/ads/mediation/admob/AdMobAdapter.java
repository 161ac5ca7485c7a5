/*
 * Stand-in for the AdMob mediation adapter, which is not served here: only its class is used, as
 * the key of the network extras in an ad request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
