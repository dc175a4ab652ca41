/*
 * Reacts to a rewarded video ad: once the reward is granted, it unlocks the feature given by
 * featureId. Only id 200 is handled; it turns on the detailed month view, shows it, confirms with
 * a toast and stores it as the preferred view. The other ad callbacks do nothing.
 */
package app.screens.helpers;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.ui.activities.BaseActivity;

import app.prefs.AppSettings;
import app.prefs.Clock;

public class UnlockAdListener implements RewardedVideoAdListener {

    private final BaseActivity activity;
    private int featureId = 0;
    private final AppSettings settings;

    public UnlockAdListener(BaseActivity activity, int featureId, AppSettings settings) {
        this.activity = activity;
        this.featureId = featureId;
        this.settings = settings;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        unlockFeature();
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    private void unlockFeature() {
        // 200 is the detailed month view
        if(featureId== 200) {
            settings.setDetailedCalendarMonthViewUnlocked(true);
            Fragment fragment = FragmentNavigator.createDetailedMonthFragment();
            activity.showFragment(fragment);
            showUnlockedToast();
            // Storing 200 makes createPreferredFragment open the detailed month view next time.
            settings.setPreferredView(featureId);
        }
        // The drawer list is rebuilt for every reward, so the detailed-view entry switches from
        // its unlock label to its normal label.
        activity.refreshDrawerList();
    }

    private void showUnlockedToast() {
        Toast.makeText(activity, Clock.getLocalizedString(R.string.the_feature_has_been_unlocked), Toast.LENGTH_LONG).show();
    }
}
