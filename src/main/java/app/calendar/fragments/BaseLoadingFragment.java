package app.calendar.fragments;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.zallerel.no.tinycalendar.R;

import app.calendar.schedule.UiUtils;

/**
 * A class which serves as the base for fragments whose data is loaded on a background handler
 * thread. The scheduleLoad method runs loadData there after a short delay.
 */
public abstract class BaseLoadingFragment extends BaseDateFragment implements View.OnClickListener {
    /**
     * Delay before loadData runs on the loader thread.
     */
    private final int delayMillis = 350;
    private Handler handler = null; // Scheduler thread
    private ProgressDialog progressDialog;
    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    protected abstract void loadData();

    protected void cancelDelayedLoad() {
        // Only valid once scheduleLoad or startLoaderThread has created the handler. Before that,
        // handler is null and this throws.
        handler.removeCallbacks(loadRunnable);
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Ends the loader thread; quitting drops the loads still waiting on it.
        if (handler != null) {
            handler.getLooper().quit();
        }
        super.onDestroy();
    }

    protected void hideProgress() {
        UiUtils.dismissProgress(progressDialog, activity);
    }

    protected void startLoaderThread() {
        HandlerThread thread = new HandlerThread("");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    protected void showProgress() {
        // Shows nothing for an inactive activity. Skips showing while a dialog is already up, so
        // repeated calls do not stack dialogs.
        if (UiUtils.isActivityActive(activity)) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(activity, "",
                        activity.getResources().getString(R.string.loading));
            }
        }
    }

    /**
     * Creates the loader thread on first use, so loadData never runs on the main thread.
     * postDelayed does not merge posts, so two calls within 350 ms queue two loads.
     */
    protected void scheduleLoad() {
        if (handler == null) {
            startLoaderThread();
        }
        handler.postDelayed(loadRunnable, delayMillis);
    }
}
