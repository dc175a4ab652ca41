/*
 * Explains the premium version in a dialog that only its OK button closes, once setupView has
 * built the view. OK always dismisses the dialog. While shouldShowWhyBuyPremiumDialog is set, OK
 * also clears that flag and calls the reload listener, so the listener runs only while the flag is
 * set.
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
import app.logging.ErrorLogger;
import app.ui.listeners.CompletionListener;

/**
 * Dialog which explains why the premium version should be bought.
 */
public class WhyBuyPremiumDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final AppSettings settings;
    private CompletionListener reloadListener;
    private View view;

    public WhyBuyPremiumDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
    }

    private Button getOkButton() {
        return view.findViewById(R.id.btnOk);
    }

    private void handleOk() {
        try {
            // Example: with the flag set, OK clears it, dismisses the dialog and calls the
            // listener; with the flag already clear, OK only dismisses.
            if (settings.shouldShowWhyBuyPremiumDialog()) {
                settings.setShouldShowWhyBuyPremiumDialog(false);
                dismiss();
                reloadListener.onCompleted();
            } else {
                dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_why_buy_premium_version, null);
        this.setView(view);
        // Cancel and outside touch are turned off, so OK is the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getOkButton().setOnClickListener(this);
    }

    public void setReloadListener(CompletionListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    @Override
    public void onClick(View v) {
        if (v == view.findViewById(R.id.btnOk)) {
            handleOk();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // Requested before super.onCreate, which installs the content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
