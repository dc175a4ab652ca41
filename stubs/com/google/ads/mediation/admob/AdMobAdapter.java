// Stand-in for Google Mobile Ads' AdMobAdapter, written for this project: the ad service is not rebuilt.
// Only its class is used, as the key of the network extras ("npa") in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
