package app.calendar.fragments;

import java.util.Calendar;

/**
 * Base for the month screens: next and previous move the calendar a month, refresh the header and
 * load that month.
 */
public abstract class BaseMonthFragment extends BaseCalendarFragment {

    /**
     * Shows the calendar's month in the header.
     */
    protected abstract void updateDisplay();

    @Override
    protected void onNext() {
        calendar.add(Calendar.MONTH, 1);
        updateDisplay();
        scheduleLoad();
    }

    @Override
    protected void onPrevious() {
        calendar.add(Calendar.MONTH, -1);
        updateDisplay();
        scheduleLoad();
    }
}
