/*
 * An interface with no behaviour of its own. Every method declares throws Exception, so any
 * storage failure reaches the caller without a narrower type. The single and weekly queries take
 * Date bounds, while the daily, monthly and yearly queries take month and day pairs.
 */
package app.core.calendar.store;

import app.core.calendar.model.Parameters;
import app.core.calendar.model.SingleEvent;
import app.core.calendar.model.StoredDateEvent;
import app.core.calendar.model.StoredWeeklyEvent;

import java.util.Date;
import java.util.List;

/**
 * Where EventManager keeps events and the parameters record. The find methods give null for an
 * unknown id; the recurring queries take months 1-12 and leave the exact range check to the caller.
 */
public interface ParametersStore {
    /**
     * Month and day pairs carry no year, so a range that crosses the new year has stopMonth below
     * startMonth. For example, December 20 to January 10 is passed as 12, 20, 1, 10.
     */
    List<StoredDateEvent> getDailyEvents(int startMonth, int startDay, int stopMonth, int stopDay) throws Exception;

    List<StoredDateEvent> getMonthlyEvents(int startMonth, int startDay, int stopMonth, int stopDay) throws Exception;

    List<StoredDateEvent> getYearlyEvents(int startMonth, int startDay, int stopMonth, int stopDay) throws Exception;

    List<StoredWeeklyEvent> getWeeklyEvents(Date start, Date stop) throws Exception;

    List<SingleEvent> getSingleEvents(Date start, Date stop) throws Exception;

    StoredDateEvent findTimedEvent(String id) throws Exception;

    /**
     * Insert and update hand back an event of the same type, which the caller can then use in
     * place of the one it passed in.
     */
    StoredDateEvent insertTimedEvent(StoredDateEvent event) throws Exception;

    StoredDateEvent updateTimedEvent(StoredDateEvent event) throws Exception;

    void deleteTimedEvent(String id) throws Exception;

    StoredWeeklyEvent findWeeklyEvent(String id) throws Exception;

    StoredWeeklyEvent insertWeeklyEvent(StoredWeeklyEvent event) throws Exception;

    StoredWeeklyEvent updateWeeklyEvent(StoredWeeklyEvent event) throws Exception;

    SingleEvent findSingleEvent(String id) throws Exception;

    Parameters findParameters(String id) throws Exception;

    Parameters insertParameters(Parameters parameters) throws Exception;

    Parameters updateParameters(Parameters parameters) throws Exception;
}
