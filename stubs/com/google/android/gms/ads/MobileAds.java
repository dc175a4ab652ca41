// Stand-in for Google Mobile Ads' MobileAds, written for this project: the ad service is not rebuilt.
// Only the rewarded video entry point the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
