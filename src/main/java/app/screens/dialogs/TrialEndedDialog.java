/*
 * Tells the user that the trial has ended and offers to buy. Unlike the other dialogs, it builds
 * its view in the constructor through a private setupView, so it can be shown as soon as it is
 * constructed. Both buttons turn off the trial-ended flag. No also dismisses the dialog, while Buy
 * keeps it open and calls the TrialListener's purchase callback, so setTrialListener must be
 * called before Buy is pressed.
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

import app.prefs.AppSettings;
import app.ui.listeners.TrialListener;

public class TrialEndedDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final AppSettings settings;
    private View view;
    private TrialListener trialListener;

    public TrialEndedDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
        // Runs here so callers cannot skip it; setView therefore happens before onCreate, which
        // the AlertDialog needs in order to use the custom view.
        setupView();
    }

    private Button findBuyButton() {
        return view.findViewById(R.id.btnBuy);
    }

    private Button findNoButton() {
        return view.findViewById(R.id.btnNo);
    }

    private void buyFullVersion() {
        // The flag is cleared before the purchase callback, and neither step dismisses the dialog
        // or catches an exception.
        settings.setShouldShowTrialEndedDialog(false);
        trialListener.onPurchase();
    }

    private void dismissTrialEnded() {
        settings.setShouldShowTrialEndedDialog(false);
        dismiss();
    }

    private void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_trial_period_has_ended, null);
        setView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findBuyButton().setOnClickListener(this);
        findNoButton().setOnClickListener(this);
    }

    public void setTrialListener(TrialListener trialListener) {
        this.trialListener = trialListener;
    }

    @Override
    public void onClick(View sender) {
        if (sender == view.findViewById(R.id.btnBuy)) {
            buyFullVersion();
        } else if (sender == view.findViewById(R.id.btnNo)) {
            dismissTrialEnded();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // Placed before super.onCreate because AlertDialog sets its content there, and a feature
        // cannot be requested after that.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
