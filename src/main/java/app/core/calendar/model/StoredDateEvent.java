package app.core.calendar.model;

/**
 * A daily, monthly or yearly event; eventTypeName is the EventType name of its recurrence, month
 * (1-12) and day (1-31) are 0 when unset.
 */
public class StoredDateEvent extends Event {
    private String eventTypeName;
    private int month;
    private int day;

    public String getEventTypeName() {
        return eventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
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
