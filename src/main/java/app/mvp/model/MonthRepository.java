/*
 * Loads, through EventRepository, the days between two dates and keeps that list until the next
 * load, so getDays always hands out the list from the latest successful load.
 */
package app.mvp.model;

import com.zallerel.tinycalendar.sl.dto.VCalendarDay;

import java.util.ArrayList;
import java.util.Date;

import app.data.EventRepository;
import app.data.request.RangeQuery;

/**
 * Holds the days, with their events, of the range that was last loaded.
 */
public class MonthRepository {
    private final EventRepository repository;
    /**
     * Starts empty, so getDays before any load returns an empty list rather than null.
     */
    private ArrayList<VCalendarDay> days = new ArrayList<VCalendarDay>();

    public MonthRepository(EventRepository repository) {
        this.repository = repository;
    }

    public void load(Date fromDate, Date toDate) throws Exception {
        // The field is only replaced once getDaysInRange returns; if it throws, the days of the
        // previous load stay.
        days = repository.getDaysInRange(new RangeQuery(fromDate, toDate));
    }

    public ArrayList<VCalendarDay> getDays() {
        return days;
    }
}
