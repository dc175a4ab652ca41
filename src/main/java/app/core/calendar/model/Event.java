/*
 * A base class that holds the fields every kind of stored event shares, read and written through
 * plain getters and setters. Subclasses add only their own recurrence fields on top. clone makes a
 * shallow copy, so a clone shares its Date objects with the event it was copied from.
 */
package app.core.calendar.model;

import com.zallerel.tinycalendar.common.enums.EventType;

import java.util.Date;

/**
 * A stored event: what the store keeps for every kind, plus the day it is shown on (date) and the
 * kind it was collected as (eventType).
 */
public abstract class Event implements Cloneable {
    private String id;
    private String parentId;
    private String replacedEventId;
    private String header;
    private String description;
    private int color;
    private String image;
    private Date startDate;
    private Date endDate;
    private long startTime;
    private long endTime;
    private boolean openEnded;
    private boolean recurrent;
    /**
     * A new event starts with -1 here rather than the int default of 0.
     */
    private int reminderOption = -1;
    /**
     * Starts as an empty string rather than null, so a new event never gives null for its reminder
     * ids.
     */
    private String reminderIds = "";
    private EventType eventType;
    /**
     * Kept apart from startDate and endDate, so each clone of one event can be given its own shown
     * day without changing the span it covers.
     */
    private Date date;

    /**
     * Implementing Cloneable is what lets super.clone copy the fields instead of throwing
     * CloneNotSupportedException. The copy is field by field, so the Date fields point to the same
     * instances: changing a Date in place through one event changes it for both, but giving one a
     * new Date through a setter does not.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getReplacedEventId() {
        return replacedEventId;
    }

    public void setReplacedEventId(String replacedEventId) {
        this.replacedEventId = replacedEventId;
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

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isOpenEnded() {
        return openEnded;
    }

    public void setOpenEnded(boolean openEnded) {
        this.openEnded = openEnded;
    }

    public boolean isRecurrent() {
        return recurrent;
    }

    public void setRecurrent(boolean recurrent) {
        this.recurrent = recurrent;
    }

    public int getReminderOption() {
        return reminderOption;
    }

    public void setReminderOption(int reminderOption) {
        this.reminderOption = reminderOption;
    }

    public String getReminderIds() {
        return reminderIds;
    }

    public void setReminderIds(String reminderIds) {
        this.reminderIds = reminderIds;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
