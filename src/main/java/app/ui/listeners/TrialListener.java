/*
 * Single callback; AdConsentHelper forwards onPurchase from its consent dialog's choice.
 */
package app.ui.listeners;

public interface TrialListener {
    void onPurchase();
}
