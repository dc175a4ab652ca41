package app.calendar.schedule;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for new stored events: "RDE" for date events and "RWE" for weekly events, followed by
 * digits only, so they never contain "SE" (EventScheduler.loadEvent tests for that first).
 */
public class IdGenerator {
    private static final AtomicInteger counter = new AtomicInteger();

    public static String nextTimedId() {
        return "RDE" + nextNumber();
    }

    public static String nextWeeklyId() {
        return "RWE" + nextNumber();
    }

    private static String nextNumber() {
        return System.currentTimeMillis() + "" + counter.incrementAndGet();
    }
}
