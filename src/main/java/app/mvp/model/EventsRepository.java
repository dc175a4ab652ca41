package app.mvp.model;

import com.zallerel.tinycalendar.sl.dto.VCalendarDay;

import java.util.Date;

import app.calendar.schedule.DateUtils;
import app.data.EventRepository;
import app.data.request.DayQuery;

/**
 * Holds the day, with its events, that was last loaded.
 */
public class EventsRepository {
    private final EventRepository repository;
    private VCalendarDay day;

    public EventsRepository(EventRepository repository) {
        this.repository = repository;
    }

    /**
     * The query spans 00:00 to 23:59 of the date.
     */
    public void load(Date date) throws Exception {
        day = repository.getDay(new DayQuery(DateUtils.withTime(date, 0, 0),
                DateUtils.withTime(date, 23, 59)));
    }

    public VCalendarDay getDay() {
        return day;
    }
}
