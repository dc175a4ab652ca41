package app.data.request;

import java.util.Date;

/**
 * The days from one date to another, both included.
 */
public class RangeQuery {
    private final Date from;
    private final Date to;

    public RangeQuery(Date from, Date to) {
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
