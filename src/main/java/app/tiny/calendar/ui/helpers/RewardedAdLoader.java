package app.tiny.calendar.ui.helpers;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.zallerel.tinycalendar.app.App;

/**
 * Loads the rewarded video that unlocks a feature. Every country shares the one ad unit.
 */
public class RewardedAdLoader {

    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Starts a new load of the given ad; there is nothing to load while it is null (premium users, or
     * before the activity has fetched the instance).
     */
    public static void load(String countryIso, RewardedVideoAd rewardedAd) {
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.loadAd(REWARDED_AD_UNIT_ID, BannerAdLoader.buildRequest(App.getAppContext()));
    }
}
