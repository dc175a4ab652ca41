/*
 * Receives the date the user selected, as a Date.
 */
package app.ui.listeners;

import java.util.Date;

public interface DateSelectedListener {
    void onDateChanged(Date date);
}
