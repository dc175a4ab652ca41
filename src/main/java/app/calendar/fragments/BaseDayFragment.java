package app.calendar.fragments;

import java.util.Calendar;

/**
 * Base for the day screen: next and previous move the calendar a day, refresh the header and load
 * that day.
 */
public abstract class BaseDayFragment extends BaseCalendarFragment {

    /**
     * Shows the calendar's day in the header.
     */
    protected abstract void updateDisplay();

    @Override
    protected void onNext() {
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        updateDisplay();
        scheduleLoad();
    }

    @Override
    protected void onPrevious() {
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        updateDisplay();
        scheduleLoad();
    }
}
