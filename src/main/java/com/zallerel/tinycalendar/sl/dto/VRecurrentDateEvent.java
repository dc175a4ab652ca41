package com.zallerel.tinycalendar.sl.dto;

/**
 * A daily, monthly or yearly event; iteration is the EventType name of its recurrence.
 */
public class VRecurrentDateEvent extends VBaseEvent {
    private String iteration;
    private int month;
    private int day;

    public String getIteration() {
        return iteration;
    }

    public void setIteration(String iteration) {
        this.iteration = iteration;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
