package app.data.request;

import java.util.Date;

/**
 * One day, from its first to its last minute.
 */
public class DayQuery {
    private final Date from;
    private final Date to;

    public DayQuery(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }
}
