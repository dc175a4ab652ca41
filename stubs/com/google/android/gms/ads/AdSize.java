// Stand-in for Google Mobile Ads' AdSize, written for this project: the ad service is not rebuilt.
// Only the standard banner size (320 x 50 dp), whose height the stand-in AdView takes.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
