package app.core.calendar.storage.query.keys;

/**
 * Looks up a weekly event by its id.
 */
public class WeeklyEventKey {
    private final String id;

    public WeeklyEventKey(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
