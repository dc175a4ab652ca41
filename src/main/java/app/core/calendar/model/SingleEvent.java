package app.core.calendar.model;

/**
 * An event on one date span; with a parent id it is a changed occurrence of a recurring event.
 */
public class SingleEvent extends Event {
    private boolean excluded;

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }
}
