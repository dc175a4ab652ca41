package app.mvp.view;

import java.util.Calendar;

/**
 * The day screen as its presenter sees it: the day it shows, and a refresh once that day is loaded.
 */
public interface EventsView {
    /**
     * The calendar whose day is loaded.
     */
    Calendar getCalendar();

    /**
     * Called once the day is loaded; the screen binds it on the UI thread.
     */
    void refreshOnUi();
}
