/*
 * A mutable bundle of one range's holidays and its events, with one map for each kind of
 * recurrence. Every map starts empty, so reading a kind that no one set gives an empty map, not
 * null. The setters replace the map reference without copying it.
 */
package app.core.calendar.model;

import app.core.calendar.data.holidays.records.HolidayInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The holidays and events of a range, each map keyed by DateUtils.formatIsoDate.
 */
public class EventData {
    private Map<String, HolidayInfo> holidays = new HashMap<>();
    /**
     * Each value is a list because one date key can have several events shown on it.
     */
    private Map<String, List<Event>> singleEvents = new HashMap<>();
    private Map<String, List<Event>> dailyEvents = new HashMap<>();
    private Map<String, List<Event>> weeklyEvents = new HashMap<>();
    private Map<String, List<Event>> monthlyEvents = new HashMap<>();
    private Map<String, List<Event>> yearlyEvents = new HashMap<>();

    public void setHolidays(Map<String, HolidayInfo> holidays) {
        this.holidays = holidays;
    }

    /**
     * Returns the live map, so callers can fill it in place. The other getters here work the same
     * way.
     */
    public Map<String, List<Event>> getSingleEvents() {
        return singleEvents;
    }

    public void setSingleEvents(Map<String, List<Event>> singleEvents) {
        this.singleEvents = singleEvents;
    }

    public Map<String, List<Event>> getDailyEvents() {
        return dailyEvents;
    }

    public void setDailyEvents(Map<String, List<Event>> dailyEvents) {
        this.dailyEvents = dailyEvents;
    }

    public Map<String, List<Event>> getWeeklyEvents() {
        return weeklyEvents;
    }

    public void setWeeklyEvents(Map<String, List<Event>> weeklyEvents) {
        this.weeklyEvents = weeklyEvents;
    }

    public Map<String, List<Event>> getMonthlyEvents() {
        return monthlyEvents;
    }

    public void setMonthlyEvents(Map<String, List<Event>> monthlyEvents) {
        this.monthlyEvents = monthlyEvents;
    }

    public Map<String, List<Event>> getYearlyEvents() {
        return yearlyEvents;
    }

    public void setYearlyEvents(Map<String, List<Event>> yearlyEvents) {
        this.yearlyEvents = yearlyEvents;
    }
}
