/*
 * Single callback; InterstitialLoader runs onDone when its ad closes.
 */
package app.ui.listeners;

public interface TermsListener {
    void onDone();
}
