package com.zallerel.tinycalendar.sl.dto;

/**
 * A weekly event; weekdays holds "day:flag" pairs, weekInterval the weeks between occurrences.
 */
public class VRecurrentWeekEvent extends VBaseEvent {
    private String weekdays;
    private int weekInterval;

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    public int getWeekInterval() {
        return weekInterval;
    }

    public void setWeekInterval(int weekInterval) {
        this.weekInterval = weekInterval;
    }
}
