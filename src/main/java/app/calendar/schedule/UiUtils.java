package app.calendar.schedule;

import android.app.Activity;
import android.app.ProgressDialog;

public class UiUtils {

    /**
     * False for a missing, finishing or destroyed activity, which can show no dialog.
     */
    public static boolean isActivityActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void dismissProgress(ProgressDialog dialog, Activity activity) {
        if (dialog != null && dialog.isShowing() && isActivityActive(activity)) {
            dialog.dismiss();
        }
    }
}
