/*
 * Starts the trial period when its single button is pressed. It turns off the flag that shows this
 * dialog, stores an end date seven days after the click, stores preferred view 1300, dismisses the
 * dialog and notifies the CompletionListener. The whole sequence is wrapped so that an exception
 * is logged rather than thrown.
 */
package app.screens.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zallerel.no.tinycalendar.R;

import app.calendar.schedule.DateUtils;
import app.logging.ErrorLogger;
import app.prefs.AppSettings;
import app.ui.listeners.CompletionListener;

import java.util.Date;

public class TrialStartDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final AppSettings settings;
    private View view;
    private CompletionListener resultListener;

    public TrialStartDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
    }

    private Button findStartButton() {
        return view.findViewById(R.id.btnStartTrialPeriod);
    }

    private void startTrialPeriod() {
        try {
            settings.setShouldShowTrialPeriodDialog(false);
            // Taken at click time, so the end is relative to the press: a press on day 3 of a
            // month gives an end on day 10.
            Date date = new Date();
            // Trial period ends seven days from now
            settings.setTrialPeriodEndDate(DateUtils.addDays(date, 7));
            // Stored before dismiss, so the preference is already in place when the listener runs.
            settings.setPreferredView(1300);
            // If any earlier write throws, dismiss and the listener are both skipped and the
            // dialog stays open.
            dismiss();
            resultListener.onCompleted();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_start_trial_period, null);
        setView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findStartButton().setOnClickListener(this);
    }

    public void setResultListener(CompletionListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(View sender) {
        if (sender == view.findViewById(R.id.btnStartTrialPeriod)) {
            startTrialPeriod();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // Requested before super.onCreate, where AlertDialog installs its content and after which
        // features are fixed.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
