package app.core.calendar.storage.query.keys;

/**
 * Looks up a single event by its id.
 */
public class SingleEventKey {
    private final String id;

    public SingleEventKey(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
