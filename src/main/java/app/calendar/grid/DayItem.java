package app.calendar.grid;

import android.view.View;

/**
 * The views DayCellBinder built for one cell of the month grid: the header row with the day
 * number and flag, and the frame below it coloured for red and flag days.
 */
public class DayItem {
    public View cellView;
    public View frameView;
}
