/*
 * Holds an event's fields behind plain getters and setters, with no checks between them; concrete
 * events extend it. The Date getters return the very object held, so changing a returned Date
 * changes the event.
 */
package com.zallerel.tinycalendar.sl.dto;

import java.util.Date;

/**
 * An event as the screens see it. The associator is the event's image path or its colour as a
 * number; calendarDate is the day of the occurrence shown; template marks an open-ended event and
 * reminderInMinutes is -1 for no reminder.
 */
public abstract class VBaseEvent {
    /**
     * Null until set; nothing here gives it a value.
     */
    private String pk_pkey;
    private String header;
    private String description;
    private String associator;
    private Date startDate;
    /**
     * Kept apart from startDate with no check that it comes after it.
     */
    private Date toDate;
    private long startTime;
    private long toTime;
    /**
     * Template and recurrent are separate flags; nothing here keeps them consistent with each
     * other.
     */
    private boolean template;
    private boolean recurrent;
    /**
     * A new event starts without a reminder until a setter gives it minutes.
     */
    private int reminderInMinutes = -1;
    /**
     * Starts as an empty string, so a new event returns non-null here until a setter passes null.
     */
    private String notificationIds = "";
    /**
     * Separate from startDate, so a shown occurrence can carry its own day while startDate keeps
     * the event's first one.
     */
    private Date calendarDate;

    public String getPk_pkey() {
        return pk_pkey;
    }

    public void setPk_pkey(String pk_pkey) {
        this.pk_pkey = pk_pkey;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAssociator() {
        return associator;
    }

    public void setAssociator(String associator) {
        this.associator = associator;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getToTime() {
        return toTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public boolean isRecurrent() {
        return recurrent;
    }

    public void setRecurrent(boolean recurrent) {
        this.recurrent = recurrent;
    }

    public int getReminderInMinutes() {
        return reminderInMinutes;
    }

    public void setReminderInMinutes(int reminderInMinutes) {
        this.reminderInMinutes = reminderInMinutes;
    }

    public String getNotificationIds() {
        return notificationIds;
    }

    public void setNotificationIds(String notificationIds) {
        this.notificationIds = notificationIds;
    }

    public Date getCalendarDate() {
        return calendarDate;
    }

    public void setCalendarDate(Date calendarDate) {
        this.calendarDate = calendarDate;
    }
}
