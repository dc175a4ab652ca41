package app.data;

import app.core.calendar.storage.query.keys.DateEventKey;
import app.core.calendar.storage.query.keys.SingleEventKey;
import app.core.calendar.storage.query.keys.WeeklyEventKey;
import app.data.request.DateEventRequest;
import app.data.request.DayQuery;
import app.data.request.EventUpdateRequest;
import app.data.request.RangeQuery;
import app.data.request.WeekEventRequest;

import com.zallerel.tinycalendar.sl.dto.VBaseEvent;
import com.zallerel.tinycalendar.sl.dto.VCalendarDay;
import com.zallerel.tinycalendar.sl.dto.VRecurrentDateEvent;
import com.zallerel.tinycalendar.sl.dto.VRecurrentWeekEvent;
import com.zallerel.tinycalendar.sl.dto.VSingleEvent;

import java.util.ArrayList;

/**
 * The stored events and the days they fall on, as the screens and the notification code see
 * them. EventRepositoryFactory.create gives the app's one implementation.
 */
public interface EventRepository {
    /** Every day of the range with its holiday names and events. */
    ArrayList<VCalendarDay> getDaysInRange(RangeQuery query) throws Exception;

    /** The query's first day with its holiday names and events. */
    VCalendarDay getDay(DayQuery query) throws Exception;

    /** The stored event, or null. */
    VRecurrentDateEvent getDateEvent(DateEventKey key) throws Exception;

    VRecurrentWeekEvent getWeeklyEvent(WeeklyEventKey key) throws Exception;

    VSingleEvent getSingleEvent(SingleEventKey key) throws Exception;

    /** Validates and stores the event, then schedules its reminder; returns what was stored. */
    VRecurrentDateEvent updateDateEvent(DateEventRequest request) throws Exception;

    VRecurrentWeekEvent updateWeekEvent(WeekEventRequest request) throws Exception;

    /** Stores a date or weekly event again, by its type, which reschedules its reminder. */
    VBaseEvent updateEvent(EventUpdateRequest request) throws Exception;

    /** Removes the stored date event and cancels its reminder. */
    void deleteDateEvent(DateEventKey key) throws Exception;

    /** The permissions the reminders need. */
    String[] getRequiredPermissions();
}
