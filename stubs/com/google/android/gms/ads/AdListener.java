// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), written for this project:
// the ad service is not rebuilt. Only the callbacks the app overrides or the stand-in ads call.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
