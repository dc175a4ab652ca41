/*
 * A mutable holder for one day: the date is fixed at construction, while the name map and the
 * event list start empty and can be replaced later.
 */
package app.core.calendar.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One day: its holiday and note names by language, and the events shown on it.
 */
public class DayEntry {
    private final Date date;
    private Map<String, String> dayNames = new HashMap<>();
    private List<Event> events = new ArrayList<>();

    public DayEntry(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public Map<String, String> getDayNames() {
        return dayNames;
    }

    public void setDayNames(Map<String, String> dayNames) {
        this.dayNames = dayNames;
    }

    /**
     * Returns the stored list itself, so adding to it changes this entry; setEvents keeps the list
     * it is given without copying it.
     */
    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }
}
