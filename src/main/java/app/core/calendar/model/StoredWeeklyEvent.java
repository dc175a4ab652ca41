package app.core.calendar.model;

/**
 * A weekly event; weekdays holds "day:flag" pairs with day as Calendar.DAY_OF_WEEK.
 */
public class StoredWeeklyEvent extends Event {
    private String weekdays;
    private int weekFrequency;

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    public int getWeekFrequency() {
        return weekFrequency;
    }

    public void setWeekFrequency(int weekFrequency) {
        this.weekFrequency = weekFrequency;
    }
}
