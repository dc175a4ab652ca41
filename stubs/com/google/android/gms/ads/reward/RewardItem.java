// Stand-in for Google Mobile Ads' RewardItem, written for this project: the ad service is not rebuilt.
// The app reads nothing from it; the stand-in rewarded ad hands one to onRewarded.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
