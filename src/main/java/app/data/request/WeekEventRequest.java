/*
 * Carries what StoredEventRepository.updateWeekEvent hands to
 * EventManager.saveWeeklyEventWithReminders, in that call's argument order: the edited event,
 * custom notification ids, a previous notification id and the stored version.
 */
package app.data.request;

import com.zallerel.tinycalendar.sl.dto.VRecurrentWeekEvent;

/**
 * Saves a weekly event with its weekday notification ids; the stored version's ids other than
 * previousNotificationId are cancelled.
 */
public class WeekEventRequest {
    private final VRecurrentWeekEvent event;
    /**
     * Passed on as the custom reminders argument; updateEvent sets it to null.
     */
    private final String notificationIds;
    private final int previousNotificationId;
    /**
     * May be null, and then no stored weekly event is passed on. updateEvent uses the event itself
     * here, with -1 as the previous notification id.
     */
    private final VRecurrentWeekEvent storedEvent;

    public WeekEventRequest(VRecurrentWeekEvent event, String notificationIds, int previousNotificationId,
                            VRecurrentWeekEvent storedEvent) {
        this.event = event;
        this.notificationIds = notificationIds;
        this.previousNotificationId = previousNotificationId;
        this.storedEvent = storedEvent;
    }

    public VRecurrentWeekEvent getEvent() {
        return event;
    }

    public String getNotificationIds() {
        return notificationIds;
    }

    public int getPreviousNotificationId() {
        return previousNotificationId;
    }

    public VRecurrentWeekEvent getStoredEvent() {
        return storedEvent;
    }
}
