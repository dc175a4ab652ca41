/*
 * Both public entry points open the same consent dialog. When the user picks its purchase choice,
 * the consent dialog is dismissed and the caller's TrialListener is told. The non-personalized-ads
 * dialog then opens at once, without waiting for the purchase to finish. Both dialogs report to
 * the same CompletionListener.
 */
package app.tiny.calendar.ui.helpers;

import android.content.Context;

import app.prefs.AppSettings;
import app.screens.dialogs.ConsentDialog;
import app.screens.dialogs.NonPersonalizedAdsDialog;
import app.ui.listeners.CompletionListener;
import app.ui.listeners.TrialListener;

/**
 * Asks for the ad consent, on first start and again from the drawer's consent item. Choosing no
 * ads starts the purchase and then tells that non-personalized ads will be shown.
 */
public class AdConsentHelper {
    private final Context context;
    private final AppSettings settings;
    /**
     * Shared by both dialogs, so the caller hears completion from whichever one finishes.
     */
    private final CompletionListener resultListener;
    private final TrialListener trialListener;

    public AdConsentHelper(Context context, AppSettings settings, CompletionListener resultListener, TrialListener trialListener) {
        this.context = context;
        this.settings = settings;
        this.resultListener = resultListener;
        this.trialListener = trialListener;
    }

    private void showConsentDialog() {
        final ConsentDialog dialog = new ConsentDialog(context);
        dialog.setResultListener(resultListener);
        // Wraps the caller's TrialListener so the dismissal and the follow-up dialog happen around
        // its onPurchase.
        dialog.setChoiceListener(new TrialListener() {
            @Override
            public void onPurchase() {
                // Dismissed first so the second dialog does not open on top of it.
                dialog.dismiss();
                trialListener.onPurchase();
                showNonPersonalizedAdsDialog();
            }
        });
        // setupView runs after both listeners are set, before show.
        dialog.setupView();
        dialog.show();
    }

    private void showNonPersonalizedAdsDialog() {
        NonPersonalizedAdsDialog dialog = new NonPersonalizedAdsDialog(context, settings);
        dialog.setResultListener(resultListener);
        dialog.setupView();
        dialog.show();
    }

    /**
     * Does exactly what askAgain does.
     */
    public void askOnFirstRun() {
        showConsentDialog();
    }

    public void askAgain() {
        showConsentDialog();
    }
}
