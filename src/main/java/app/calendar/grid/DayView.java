package app.calendar.grid;

import android.view.View;

/**
 * The views WeekRowBinder built for one day row of the detailed month list.
 */
public class DayView {
    public View dateView;
    public View weekNumberView;
    public View rowView;
}
