/*
 * Adapts EventManager to the repository interface. Reads fetch model objects or day entries from
 * EventManager and turn them into screen DTOs through toDay and toEvent. Writes rebuild
 * StoredDateEvent or StoredWeeklyEvent models from DTOs through copyToModel and pass them to
 * EventManager's save-with-reminder calls. The constructor wires one SQLite store and one
 * ReminderScheduler into the EventManager and keeps both, so deleteDateEvent can cancel a reminder
 * and remove the row itself. An event's color and image share the DTO's single associator string:
 * toEvent fills it and copyToModel splits it again.
 */
package app.data;

import android.Manifest;
import android.content.Context;

import app.calendar.schedule.EventScheduler;
import app.calendar.schedule.FileUtils;
import app.core.calendar.model.DayEntry;
import app.core.calendar.model.Event;
import app.core.calendar.model.SingleEvent;
import app.core.calendar.model.StoredDateEvent;
import app.core.calendar.model.StoredWeeklyEvent;
import app.core.calendar.storage.query.keys.DateEventKey;
import app.core.calendar.storage.query.keys.SingleEventKey;
import app.core.calendar.storage.query.keys.WeeklyEventKey;
import app.core.calendar.store.ParametersStore;
import app.core.calendar.store.SQLiteParametersStore;
import app.data.request.DateEventRequest;
import app.data.request.DayQuery;
import app.data.request.EventUpdateRequest;
import app.data.request.RangeQuery;
import app.data.request.WeekEventRequest;
import app.event.service.EventManager;
import app.prefs.PreferenceSettings;

import com.zallerel.tinycalendar.sl.dto.VBaseEvent;
import com.zallerel.tinycalendar.sl.dto.VCalendarDay;
import com.zallerel.tinycalendar.sl.dto.VRecurrentDateEvent;
import com.zallerel.tinycalendar.sl.dto.VRecurrentWeekEvent;
import com.zallerel.tinycalendar.sl.dto.VSingleEvent;
import com.zallerel.tinycalendar.ui.notification.ReminderScheduler;

import java.util.ArrayList;

/**
 * EventRepository over EventManager on the SQLite store: model objects and day entries go out as
 * the screens' DTOs, and DTOs come back in as model objects.
 */
public class StoredEventRepository implements EventRepository {
    /**
     * The same store instance EventManager reads, so a row deleted here is absent from its next
     * query.
     */
    private final ParametersStore store;
    private final ReminderScheduler reminderScheduler;
    private final EventManager eventManager;

    public StoredEventRepository(Context context) {
        store = new SQLiteParametersStore(context);
        reminderScheduler = new ReminderScheduler(context);
        eventManager = new EventManager(context, new PreferenceSettings(context), store, reminderScheduler);
    }

    @Override
    public ArrayList<VCalendarDay> getDaysInRange(RangeQuery query) throws Exception {
        ArrayList<VCalendarDay> days = new ArrayList<>();
        // One DTO per entry, in the order EventManager returns them.
        for (DayEntry entry : eventManager.getDaysWithEvents(query.getFrom(), query.getTo())) {
            days.add(toDay(entry));
        }
        return days;
    }

    @Override
    public VCalendarDay getDay(DayQuery query) throws Exception {
        return toDay(eventManager.getDayWithEvents(query.getFrom(), query.getTo()));
    }

    @Override
    public VRecurrentDateEvent getDateEvent(DateEventKey key) throws Exception {
        // toEvent turns a null model into null, which the cast lets through. For any other model
        // the cast holds only if EventScheduler.createEventFor returns a VRecurrentDateEvent for a
        // StoredDateEvent.
        return (VRecurrentDateEvent) toEvent(eventManager.getTimedEvent(key.getId()));
    }

    @Override
    public VRecurrentWeekEvent getWeeklyEvent(WeeklyEventKey key) throws Exception {
        return (VRecurrentWeekEvent) toEvent(eventManager.getWeeklyEvent(key.getId()));
    }

    @Override
    public VSingleEvent getSingleEvent(SingleEventKey key) throws Exception {
        return (VSingleEvent) toEvent(eventManager.getSingleEvent(key.getId()));
    }

    @Override
    public VRecurrentDateEvent updateDateEvent(DateEventRequest request) throws Exception {
        // With no stored version, null is passed on rather than an empty model.
        StoredDateEvent stored = request.getStoredEvent() == null ? null : toDateEvent(request.getStoredEvent());
        return (VRecurrentDateEvent) toEvent(eventManager.saveTimedEventWithReminder(
                toDateEvent(request.getEvent()), request.getPreviousNotificationId(), stored));
    }

    @Override
    public VRecurrentWeekEvent updateWeekEvent(WeekEventRequest request) throws Exception {
        StoredWeeklyEvent stored = request.getStoredEvent() == null ? null : toWeeklyEvent(request.getStoredEvent());
        return (VRecurrentWeekEvent) toEvent(eventManager.saveWeeklyEventWithReminders(
                toWeeklyEvent(request.getEvent()), request.getNotificationIds(),
                request.getPreviousNotificationId(), stored));
    }

    /**
     * Date and weekly events are saved again with new reminder ids; a single event gets its
     * reminder scheduled under the id it has.
     */
    @Override
    public VBaseEvent updateEvent(EventUpdateRequest request) throws Exception {
        VBaseEvent event = request.getEvent();
        // The weekly type is tested first; a DTO that is neither weekly nor date-based goes to the
        // last branch.
        if (event instanceof VRecurrentWeekEvent) {
            VRecurrentWeekEvent weekEvent = (VRecurrentWeekEvent) event;
            // Saves with no custom reminder ids, -1 as the previous notification id, and the event
            // itself as the stored version.
            return updateWeekEvent(new WeekEventRequest(weekEvent, null, -1, weekEvent));
        } else if (event instanceof VRecurrentDateEvent) {
            VRecurrentDateEvent dateEvent = (VRecurrentDateEvent) event;
            return updateDateEvent(new DateEventRequest(dateEvent, -1, dateEvent));
        } else {
            // This branch writes nothing to the store. It builds a SingleEvent from the DTO only
            // to schedule its reminder, then returns the same DTO object.
            SingleEvent single = new SingleEvent();
            copyToModel(event, single);
            eventManager.scheduleReminder(single);
            return event;
        }
    }

    @Override
    public void deleteDateEvent(DateEventKey key) throws Exception {
        StoredDateEvent event = eventManager.getTimedEvent(key.getId());
        if (event == null) {
            return;
        }
        // The reminder is cancelled before the row is removed, so if cancel throws, the row stays.
        // reminderIds must hold one integer here, e.g. "17"; any other text makes parseInt throw
        // NumberFormatException.
        if (!FileUtils.isEmpty(event.getReminderIds())) {
            reminderScheduler.cancel(Integer.parseInt(event.getReminderIds()), event);
        }
        store.deleteTimedEvent(key.getId());
    }

    /**
     * Re-arming the reminders after a restart, and their vibration.
     */
    @Override
    public String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.VIBRATE};
    }

    private VCalendarDay toDay(DayEntry entry) {
        VCalendarDay day = new VCalendarDay();
        day.setDate(entry.getDate());
        // An empty list of day names reaches the DTO as null, not as an empty list.
        day.setSpecialCalendarDay(entry.getDayNames().isEmpty() ? null : entry.getDayNames());
        ArrayList<VBaseEvent> events = new ArrayList<>();
        for (Event event : entry.getEvents()) {
            events.add(toEvent(event));
        }
        day.setEvents(events);
        return day;
    }

    private VBaseEvent toEvent(Event event) {
        if (event == null) {
            return null;
        }
        // createEventFor chooses the DTO subclass for the model. The casts below and in the public
        // getters depend on that choice.
        VBaseEvent dto = EventScheduler.createEventFor(event);
        dto.setPk_pkey(event.getId());
        dto.setHeader(event.getHeader());
        dto.setDescription(event.getDescription());
        // With no image the color goes out as decimal text, e.g. 255 becomes "255". Otherwise the
        // image string is sent and the color is not.
        dto.setAssociator(FileUtils.isEmpty(event.getImage())
                ? Integer.toString(event.getColor()) : event.getImage());
        dto.setStartDate(event.getStartDate());
        dto.setToDate(event.getEndDate());
        dto.setStartTime(event.getStartTime());
        dto.setToTime(event.getEndTime());
        dto.setTemplate(event.isOpenEnded());
        dto.setRecurrent(event.isRecurrent());
        dto.setReminderInMinutes(event.getReminderOption());
        dto.setNotificationIds(event.getReminderIds());
        dto.setCalendarDate(event.getDate());
        // The weekly type is tested before the date type; a model of neither kind gets only the
        // shared fields.
        if (event instanceof StoredWeeklyEvent) {
            StoredWeeklyEvent weekly = (StoredWeeklyEvent) event;
            ((VRecurrentWeekEvent) dto).setWeekdays(weekly.getWeekdays());
            ((VRecurrentWeekEvent) dto).setWeekInterval(weekly.getWeekFrequency());
        } else if (event instanceof StoredDateEvent) {
            StoredDateEvent dated = (StoredDateEvent) event;
            ((VRecurrentDateEvent) dto).setIteration(dated.getEventTypeName());
            ((VRecurrentDateEvent) dto).setMonth(dated.getMonth());
            ((VRecurrentDateEvent) dto).setDay(dated.getDay());
        }
        return dto;
    }

    private StoredDateEvent toDateEvent(VRecurrentDateEvent dto) {
        StoredDateEvent event = new StoredDateEvent();
        copyToModel(dto, event);
        event.setEventTypeName(dto.getIteration());
        event.setMonth(dto.getMonth());
        event.setDay(dto.getDay());
        return event;
    }

    private StoredWeeklyEvent toWeeklyEvent(VRecurrentWeekEvent dto) {
        StoredWeeklyEvent event = new StoredWeeklyEvent();
        copyToModel(dto, event);
        event.setWeekdays(dto.getWeekdays());
        event.setWeekFrequency(dto.getWeekInterval());
        return event;
    }

    /**
     * Parent id, replaced event id and calendar date are not copied, so models built from DTOs
     * leave them unset.
     */
    private void copyToModel(VBaseEvent dto, Event event) {
        event.setId(dto.getPk_pkey());
        event.setHeader(dto.getHeader());
        event.setDescription(dto.getDescription());
        // Reverses toEvent's associator. Text that FileUtils.isFilePath accepts becomes the image.
        // Other non-empty text is parsed as the color, so "255" gives 255 and non-integer text
        // throws. Empty text leaves both fields unchanged.
        if (FileUtils.isFilePath(dto.getAssociator())) {
            event.setImage(dto.getAssociator());
        } else if (!FileUtils.isEmpty(dto.getAssociator())) {
            event.setColor(Integer.parseInt(dto.getAssociator()));
        }
        event.setStartDate(dto.getStartDate());
        event.setEndDate(dto.getToDate());
        event.setStartTime(dto.getStartTime());
        event.setEndTime(dto.getToTime());
        event.setOpenEnded(dto.isTemplate());
        event.setRecurrent(dto.isRecurrent());
        event.setReminderOption(dto.getReminderInMinutes());
        event.setReminderIds(dto.getNotificationIds());
    }
}
