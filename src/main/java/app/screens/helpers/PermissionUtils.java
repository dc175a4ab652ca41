package app.screens.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.prefs.AppSettings;
import app.prefs.PreferenceSettings;
import app.screens.dialogs.TrialEndedDialog;
import app.ui.listeners.TrialListener;

/**
 * Picks the start fragment, keeping the month-plus-day view (1300) to premium users and the
 * trial period, and checks granted permissions.
 */
public class PermissionUtils {
    private final Context context;
    private final AppSettings settings;
    private TrialListener callback;

    public PermissionUtils(Context context, AppSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public void setCallback(TrialListener callback) {
        this.callback = callback;
    }

    /**
     * Once the trial has ended without a purchase, the month-plus-day view falls back to the month
     * overview (100), and the trial-ended dialog is shown until one of its buttons is tapped.
     */
    public Fragment createFragment(boolean isPremium) {
        if (settings.getPreferredView() == 1300 && !isFeatureAvailable(context, isPremium)) {
            if (settings.shouldShowTrialEndedDialog()) {
                TrialEndedDialog dialog = new TrialEndedDialog(context, settings);
                dialog.setTrialListener(callback);
                dialog.show();
            }
            settings.setPreferredView(100);
        }
        return FragmentNavigator.createPreferredFragment();
    }

    /**
     * Premium, or the trial period still running.
     */
    public static boolean isFeatureAvailable(Context context, boolean isPremium) {
        return isPremium || new PreferenceSettings(context).isTrialPeriodEnded();
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
