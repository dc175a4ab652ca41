/*
 * Shows a non-cancelable ad consent choice and sends each control to its own outcome. The two ad
 * buttons write the personalized-ads flag and the consent-made flag through a new
 * PreferenceSettings and then notify the CompletionListener. The no-ads button hands off to the
 * TrialListener's purchase callback, and the info text opens the privacy policy URL. setupView
 * must run before show, because it inflates the layout that onClick searches, and each listener
 * must be set before its button is pressed, since neither is checked for null.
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
import android.widget.TextView;

import com.zallerel.no.tinycalendar.R;

import app.prefs.AppSettings;
import app.prefs.PreferenceSettings;
import app.ui.listeners.CompletionListener;
import app.ui.listeners.TrialListener;

public class ConsentDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    /**
     * Inflated layout root; it is null until setupView runs, and every find helper and onClick
     * look up their views inside it.
     */
    private View view;
    private CompletionListener resultListener;
    private TrialListener choiceListener;

    public ConsentDialog(final Context context) {
        super(context);
        this.context = context;
    }

    private Button findIrrelevantAdsButton() {
        return view.findViewById(R.id.btnChooseShowIrrelevantAds);
    }


    private Button findRelevantAdsButton() {
        return view.findViewById(R.id.btnChooseShowRelevantAds);
    }

    private Button findNoAdsButton() {
        return view.findViewById(R.id.btnChooseShowNoAds);
    }

    private TextView findDataInfoView() {
        return view.findViewById(R.id.tvLearnHowDataIsUsed);
    }

    private void openPrivacyPolicy() {
        // The URL comes from a string resource and is opened by whichever app handles ACTION_VIEW;
        // this dialog is not dismissed and stays behind it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url)));
        context.startActivity(intent);
    }

    private void chooseIrrelevantAds() {
        // A fresh PreferenceSettings is built for each choice rather than injected. The ads flag
        // is written before the consent flag, the listener is called last, and neither choice
        // dismisses the dialog.
        AppSettings settings = new PreferenceSettings(context);
        settings.setShouldShowPersonalizedAds(false);
        settings.setHasMadeAdConsent(true);
        resultListener.onCompleted();
    }

    private void chooseRelevantAds() {
        AppSettings settings = new PreferenceSettings(context);
        settings.setShouldShowPersonalizedAds(true);
        settings.setHasMadeAdConsent(true);
        resultListener.onCompleted();
    }

    public void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_ad_consent, null);
        setView(view);
        // Back press and outside taps cannot close the dialog, so the button handlers are the only
        // way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findRelevantAdsButton().setOnClickListener(this);
        findIrrelevantAdsButton().setOnClickListener(this);
        findNoAdsButton().setOnClickListener(this);
        findDataInfoView().setOnClickListener(this);
    }

    public void setResultListener(CompletionListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setChoiceListener(TrialListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    public void onClick(View sender) {
        // Each branch compares the clicked view by identity with the view found under that id in
        // the inflated layout. A click from any view other than these four falls through every
        // branch and does nothing.
        if (sender == view.findViewById(R.id.btnChooseShowRelevantAds)) {
            chooseRelevantAds();
        } else if (sender == view.findViewById(R.id.btnChooseShowIrrelevantAds)) {
            chooseIrrelevantAds();
        } else if (sender == view.findViewById(R.id.btnChooseShowNoAds)) {
            choiceListener.onPurchase();
        } else if (sender == view.findViewById(R.id.tvLearnHowDataIsUsed)) {
            openPrivacyPolicy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // Title removal has to be requested before super.onCreate, because AlertDialog installs
        // its content there and a window feature cannot be requested once content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
