package app.screens.helpers;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.ui.activities.MainActivity2;

import app.prefs.AppSettings;
import app.prefs.Clock;

/**
 * Only the reward callback acts; all other callbacks do nothing.
 */
public class UnlockAdListener implements com.google.android.gms.ads.s.d_2 {

    private final MainActivity2 activity;
    private int featureId = 0;
    private final AppSettings settings;

    public UnlockAdListener(MainActivity2 activity, int featureId, AppSettings settings) {
        this.activity = activity;
        this.featureId = featureId;
        this.settings = settings;
    }

    @Override
    public void K0(com.google.android.gms.ads.s.b_2 rewardItem) {
        unlockFeature();
    }

    @Override
    public void J0() {

    }

    @Override
    public void v0() {

    }

    @Override
    public void J() {
    }

    @Override
    public void H() {
    }

    @Override
    public void C0() {
    }

    @Override
    public void s0(int i) {
    }

    @Override
    public void B0() {
    }

    /**
     * Only feature 200 unlocks anything. Storing it as the preferred view makes
     * createPreferredFragment return the detailed month view afterwards. The view is refreshed for
     * any featureId.
     */
    private void unlockFeature() {
        // 200 is the detailed month view
        if(featureId== 200) {
            settings.setDetailedCalendarMonthViewUnlocked(true);
            Fragment fragment = FragmentNavigator.createDetailedMonthFragment();
            activity.showFragment(fragment);
            showUnlockedToast();
            settings.setPreferredView(featureId);
        }
        activity.refreshView();
    }

    private void showUnlockedToast() {
        Toast.makeText(activity, Clock.getLocalizedString(R.string.the_feature_has_been_unlocked), Toast.LENGTH_LONG).show();
    }
}
