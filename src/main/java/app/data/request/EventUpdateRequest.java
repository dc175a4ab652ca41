package app.data.request;

import com.zallerel.tinycalendar.sl.dto.VBaseEvent;

/**
 * Saves an event again, which reschedules its reminder.
 */
public class EventUpdateRequest {
    private final VBaseEvent event;

    public EventUpdateRequest(VBaseEvent event) {
        this.event = event;
    }

    public VBaseEvent getEvent() {
        return event;
    }
}
