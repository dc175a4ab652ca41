package app.core.calendar.storage.query.keys;

/**
 * Looks up a daily, monthly or yearly event by its id.
 */
public class DateEventKey {
    private final String id;

    public DateEventKey(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
