package app.mvp.view;

/**
 * A month screen that shows the days its presenter loaded.
 */
public interface EventLoadListener {
    /**
     * Called once the days are loaded; the screen rebuilds its views on the UI thread.
     */
    void refreshOnUi();
}
