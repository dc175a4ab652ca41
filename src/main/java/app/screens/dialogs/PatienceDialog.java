/*
 * Shows a thank-you message with a single OK button. Pressing OK turns off the setting that makes
 * this dialog show, then calls the CompletionListener. setupView must run before show, and
 * setResultListener must be called before OK is pressed.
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

import app.logging.ErrorLogger;
import app.prefs.AppSettings;
import app.ui.listeners.CompletionListener;

public class PatienceDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final AppSettings settings;
    private View view;
    private CompletionListener resultListener;

    public PatienceDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
    }

    private Button findOkButton() {
        return view.findViewById(R.id.btnOk);
    }

    private void acknowledgePatience() {
        try {
            // The flag is cleared before the listener is notified, so the listener already sees it
            // as false. The dialog is not dismissed here, and errors are logged.
            settings.setShouldShowPatienceThanksDialog(false);
            resultListener.onCompleted();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_thanks_for_having_patience, null);
        setView(view);
        setCancelable(false);
        // Back press and outside taps are disabled, leaving OK as the only exit.
        setCanceledOnTouchOutside(false);
        findOkButton().setOnClickListener(this);
    }

    public void setResultListener(CompletionListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(View sender) {
        if (sender == view.findViewById(R.id.btnOk)) {
            acknowledgePatience();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // Kept ahead of super.onCreate, since window features are locked once AlertDialog sets its
        // content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
