/*
 * Signals, with no data, that a step such as choosing a language finished.
 */
package app.ui.listeners;

public interface CompletionListener {
    void onCompleted();
}
