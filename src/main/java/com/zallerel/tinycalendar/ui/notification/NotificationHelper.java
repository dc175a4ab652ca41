package com.zallerel.tinycalendar.ui.notification;

import android.content.Context;

import app.calendar.schedule.DateUtils;
import app.core.calendar.storage.query.keys.DateEventKey;
import app.data.EventRepository;
import app.data.request.DateEventRequest;
import app.logging.ErrorLogger;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.common.enums.EventType;
import com.zallerel.tinycalendar.sl.dto.VRecurrentDateEvent;

import java.util.Date;

/**
 * The daily info notification, kept as a stored daily event under a fixed id: its header is the
 * notification text (R.string.daily_notification until the user writes one), its reminder goes
 * off at its start time every day until DateUtils.maxDate().
 */
public class NotificationHelper {
    private static final String EVENT_ID = "RDE_DAILY_INFO";

    private final Context context;
    private final EventRepository repository;

    public NotificationHelper(Context context, EventRepository repository) {
        this.context = context;
        this.repository = repository;
    }

    /**
     * Stores the daily event starting at startTime, keeping a text already written, and sets the
     * alarm for its next occurrence.
     */
    public void setStartTime(Date startTime) {
        try {
            VRecurrentDateEvent stored = getEvent();
            VRecurrentDateEvent event = new VRecurrentDateEvent();
            event.setPk_pkey(EVENT_ID);
            event.setHeader(stored != null ? stored.getHeader()
                    : context.getResources().getString(R.string.daily_notification));
            event.setIteration(EventType.RecurrentDailyEvent.toString());
            event.setStartDate(startTime);
            event.setToDate(DateUtils.maxDate());
            event.setStartTime(startTime.getTime());
            event.setToTime(startTime.getTime());
            event.setReminderInMinutes(0);
            repository.updateDateEvent(new DateEventRequest(event, -1, stored));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The stored daily event, or null when the notification is off.
     */
    public VRecurrentDateEvent getEvent() throws Exception {
        return repository.getDateEvent(new DateEventKey(EVENT_ID));
    }

    /**
     * Makes text the notification's text; false when there is no daily event or it failed.
     */
    public boolean saveText(String text) {
        try {
            VRecurrentDateEvent event = getEvent();
            if (event == null) {
                return false;
            }
            event.setHeader(text);
            repository.updateDateEvent(new DateEventRequest(event, -1, event));
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * Turns the notification off: removes the daily event and cancels its alarm.
     */
    public void reset() {
        try {
            repository.deleteDateEvent(new DateEventKey(EVENT_ID));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
