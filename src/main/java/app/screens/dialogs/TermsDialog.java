/*
 * Presents the terms of service with two actions that report through different listeners. The
 * terms button opens the privacy policy URL and then calls the CompletionListener, leaving the
 * dialog open. OK switches off the creator-not-responsible info setting, dismisses the dialog and
 * calls the TermsListener's onDone. Both listeners must be set before their buttons are pressed.
 */
package app.screens.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zallerel.no.tinycalendar.R;

import app.prefs.AppSettings;
import app.ui.listeners.CompletionListener;
import app.ui.listeners.TermsListener;

public class TermsDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final AppSettings settings;
    private View view;
    private CompletionListener resultListener;
    private TermsListener termsListener;

    public TermsDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
    }

    private Button findOkButton() {
        return view.findViewById(R.id.btnOk);
    }

    private Button findTermsButton() {
        return view.findViewById(R.id.btnTermsOfService);
    }

    private void acceptTerms() {
        settings.setShowCreatorNotResponsibleInfo(false);
        // The setting is written before dismiss and the callback, so onDone runs with the info
        // already switched off.
        dismiss();
        termsListener.onDone();
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url)));
        context.startActivity(intent);
        // onCompleted runs as soon as startActivity returns, not when the user comes back from the
        // viewer.
        resultListener.onCompleted();
    }

    public void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_terms_of_service, null);
        setView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findTermsButton().setOnClickListener(this);
        findOkButton().setOnClickListener(this);
    }

    public void setTermsListener(TermsListener termsListener) {
        this.termsListener = termsListener;
    }

    public void setResultListener(CompletionListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(View sender) {
        // The terms-of-service button is routed to openPrivacyPolicy.
        if (sender == view.findViewById(R.id.btnTermsOfService)) {
            openPrivacyPolicy();
        } else if (sender == view.findViewById(R.id.btnOk)) {
            acceptTerms();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // Must run before super.onCreate, because the content installed there prevents later
        // feature requests.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
