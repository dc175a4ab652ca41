/*
 * Tells the user that the free version has only basic features and offers the full version. Both
 * buttons write the same fixed trial end date built by DateUtils.createDate and turn off the flag
 * that shows this dialog. OK then dismisses the dialog and notifies the CompletionListener. Buy
 * leaves the dialog open and calls the TrialListener's purchase callback. setupView must run
 * before show, and each listener must be set before its button is pressed.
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
import app.ui.listeners.TrialListener;

public class FreeVersionDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final AppSettings settings;
    private View view;
    private CompletionListener resultListener;
    private TrialListener trialListener;

    public FreeVersionDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
    }

    private Button findBuyButton() {
        return view.findViewById(R.id.btnBuy);
    }

    private Button findOkButton() {
        return view.findViewById(R.id.btnOk);
    }

    private void buyFullVersion() {
        // This path has no try/catch, unlike confirmFreeVersion, so an exception from settings or
        // the listener propagates out of onClick.
        settings.setTrialPeriodEndDate(DateUtils.createDate(2019, 5, 1));
        settings.setShouldShowFreeVersionDialog(false);
        trialListener.onPurchase();
    }

    private void confirmFreeVersion() {
        try {
            settings.setTrialPeriodEndDate(DateUtils.createDate(2019, 5, 1));
            settings.setShouldShowFreeVersionDialog(false);
            // The settings are written before dismiss, so if either write throws, the error is
            // logged and the dialog stays open.
            dismiss();
            resultListener.onCompleted();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_free_version_will_only_have_basic_functionality, null);
        setView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findBuyButton().setOnClickListener(this);
        findOkButton().setOnClickListener(this);
    }

    public void setResultListener(CompletionListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setTrialListener(TrialListener trialListener) {
        this.trialListener = trialListener;
    }

    @Override
    public void onClick(View sender) {
        if (sender == view.findViewById(R.id.btnBuy)) {
            buyFullVersion();
        } else if (sender == view.findViewById(R.id.btnOk)) {
            confirmFreeVersion();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // Requested ahead of super.onCreate because window features cannot be added after
        // AlertDialog sets its content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
