/*
 * Declares calls for reading days with their events over a date range, finding stored events by
 * id, and saving date and weekly events together with their reminders. It also declares scheduling
 * a reminder for any event, and getters and setters for one boolean, one int and one date
 * parameter.
 */
package app.event.service;

import app.core.calendar.model.DayEntry;
import app.core.calendar.model.Event;
import app.core.calendar.model.SingleEvent;
import app.core.calendar.model.StoredDateEvent;
import app.core.calendar.model.StoredWeeklyEvent;

import java.util.Date;
import java.util.List;

/**
 * The app's event service: days with their holiday names and events, stored events, their
 * reminders, and the parameters record.
 */
public interface EventService {
    boolean isRemindUser() throws Exception;

    void setRemindUser(boolean remindUser) throws Exception;

    int getIntParameter() throws Exception;

    void setIntParameter(int value) throws Exception;

    Date getDateParameter() throws Exception;

    void setDateParameter(Date date) throws Exception;

    StoredDateEvent getTimedEvent(String id) throws Exception;

    StoredWeeklyEvent getWeeklyEvent(String id) throws Exception;

    SingleEvent getSingleEvent(String id) throws Exception;

    /**
     * EventsRepository asks for a single day as 00:00 to 23:59 of that date.
     */
    DayEntry getDayWithEvents(Date start, Date stop) throws Exception;

    List<DayEntry> getDaysWithEvents(Date start, Date stop) throws Exception;

    /**
     * Unlike the other day queries, it declares no checked exception.
     */
    List<DayEntry> getDaysWithoutEvents(Date start, Date stop);

    void scheduleReminder(Event event) throws Exception;

    /**
     * StoredEventRepository re-saves an existing event by passing -1 here and the event itself as
     * storedEvent.
     */
    StoredDateEvent saveTimedEventWithReminder(StoredDateEvent event, int previousNotificationId,
                                               StoredDateEvent storedEvent) throws Exception;

    StoredWeeklyEvent saveWeeklyEventWithReminders(StoredWeeklyEvent event, String customReminders,
                                                   int previousNotificationId, StoredWeeklyEvent storedEvent) throws Exception;
}
