package com.zallerel.tinycalendar.sl.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * One day as the screens see it. specialCalendarDay holds the day's holiday and note names by
 * language, or is null on a plain day; notUsed marks padding days of another month.
 */
public class VCalendarDay {
    private Date date;
    private ArrayList<VBaseEvent> events = new ArrayList<>();
    private Map<String, String> specialCalendarDay;
    private boolean notUsed;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ArrayList<VBaseEvent> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<VBaseEvent> events) {
        this.events = events;
    }

    public Map<String, String> getSpecialCalendarDay() {
        return specialCalendarDay;
    }

    public void setSpecialCalendarDay(Map<String, String> specialCalendarDay) {
        this.specialCalendarDay = specialCalendarDay;
    }

    public boolean isNotUsed() {
        return notUsed;
    }

    public void setNotUsed(boolean notUsed) {
        this.notUsed = notUsed;
    }
}
