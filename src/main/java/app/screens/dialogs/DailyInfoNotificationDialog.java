/*
 * Asks about the daily info notification in a dialog that can only be closed with its OK button.
 * The constructor builds the view. OK saves that the user was asked, dismisses the dialog and then
 * calls the reload listener, and any exception is logged.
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
 * Dialog which asks the user about the daily info notification.
 */
public class DailyInfoNotificationDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final AppSettings settings;
    private CompletionListener reloadListener;
    private View view;

    public DailyInfoNotificationDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
        // Built here, so the view and its button exist before the dialog is shown.
        setupView();
    }

    private Button getOkButton() {
        return view.findViewById(R.id.btnOk);
    }

    private void handleOk() {
        try {
            settings.setHasBeenAskedToReceiveNotification(true);
            dismiss();
            reloadListener.onCompleted();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_want_daily_info_notification, null);
        this.setView(view);
        // With cancel and outside touch turned off, OK is the only way to close the dialog.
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
        // The feature request must come before super.onCreate, which installs the dialog's
        // content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
