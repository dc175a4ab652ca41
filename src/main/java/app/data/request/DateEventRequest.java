/*
 * Carries what StoredEventRepository.updateDateEvent hands to
 * EventManager.saveTimedEventWithReminder: the edited event, a previous notification id and the
 * stored version.
 */
package app.data.request;

import com.zallerel.tinycalendar.sl.dto.VRecurrentDateEvent;

/**
 * Saves a date event; the stored version's notification id is cancelled unless it is
 * previousNotificationId.
 */
public class DateEventRequest {
    private final VRecurrentDateEvent event;
    private final int previousNotificationId;
    /**
     * May be null. updateEvent passes the same object here as in event, with -1 as the previous
     * notification id.
     */
    private final VRecurrentDateEvent storedEvent;

    public DateEventRequest(VRecurrentDateEvent event, int previousNotificationId, VRecurrentDateEvent storedEvent) {
        this.event = event;
        this.previousNotificationId = previousNotificationId;
        this.storedEvent = storedEvent;
    }

    public VRecurrentDateEvent getEvent() {
        return event;
    }

    public int getPreviousNotificationId() {
        return previousNotificationId;
    }

    public VRecurrentDateEvent getStoredEvent() {
        return storedEvent;
    }
}
