/*
 * Tells the user that non-personalized ads will be shown. On OK it sets the personalized-ads flag
 * to false and the consent-made flag to true, then notifies the CompletionListener. These are the
 * same two writes as the irrelevant-ads choice in ConsentDialog.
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

public class NonPersonalizedAdsDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final AppSettings settings;
    private View view;
    private CompletionListener resultListener;

    public NonPersonalizedAdsDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
    }

    private Button findOkButton() {
        return view.findViewById(R.id.btnOk);
    }

    private void acceptNonPersonalizedAds() {
        try {
            // Both writes happen before the listener call, so the listener sees the stored
            // consent. An exception anywhere on this path is logged, and the dialog is not
            // dismissed here.
            settings.setShouldShowPersonalizedAds(false);
            settings.setHasMadeAdConsent(true);
            resultListener.onCompleted();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_non_personalized_ads_will_be_shown, null);
        setView(view);
        // Not cancelable by back press or outside tap, so OK is the only way to record the
        // outcome.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findOkButton().setOnClickListener(this);
    }

    public void setResultListener(CompletionListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(View sender) {
        if (sender == view.findViewById(R.id.btnOk)) {
            acceptNonPersonalizedAds();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // Placed before super.onCreate because AlertDialog sets its content there, after which
        // feature requests fail.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
