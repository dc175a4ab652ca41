/*
 * Tells the user that the premium version is active, in a dialog that only its OK button can
 * close. setupView must be called before the dialog is shown, since the constructor does not build
 * the view. OK clears the flag that shows this dialog and calls the reload listener, logging any
 * exception, but does not dismiss the dialog itself.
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
 * Dialog which shows a message that the premium version is activated.
 */
public class PremiumActiveDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final AppSettings settings;
    private CompletionListener reloadListener;
    private View view;

    public PremiumActiveDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
    }

    private Button getOkButton() {
        return view.findViewById(R.id.btnOk);
    }

    private void handleOk() {
        try {
            settings.setShouldShowPremiumVersionDialog(false);
            // The flag is stored before the listener runs, so it is saved even if no listener is
            // set or the listener throws.
            reloadListener.onCompleted();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_you_have_the_premium_version, null);
        this.setView(view);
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
