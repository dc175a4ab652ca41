/*
 * Builds per-day calendar views and saves events with their reminders, reading and writing through
 * ParametersStore and scheduling through ReminderScheduler. For a range, loadEventData asks the
 * store for single, daily, weekly, monthly and yearly events, and each collect method turns its
 * events into a map from a DateUtils.formatIsoDate day key to the events on that day.
 * createDayEntryWithEvents then merges the five maps for each listed day, clones every event so
 * each day gets its own dated copy, and drops occurrences replaced by single events as well as
 * excluded single events, while buildDayNames adds holiday and note names from the country
 * calendar in the settings. The two save-with-reminder methods cancel the stored event's old
 * reminders, copy the event with its reminder ids, validate and insert or update it, and only then
 * schedule reminders from the saved value. One Parameters record under a fixed id holds the remind
 * flag and the int and date parameters.
 */
package app.event.service;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import app.billing.CalendarRegistry;
import app.billing.CountryCalendar;
import app.core.calendar.data.holidays.records.DayNote;
import app.core.calendar.data.holidays.records.HolidayInfo;
import app.logging.ErrorLogger;
import app.core.calendar.errors.ValidationException;
import app.core.calendar.model.DayEntry;
import app.core.calendar.model.Event;
import app.core.calendar.model.EventData;
import app.core.calendar.model.Parameters;
import app.core.calendar.model.SingleEvent;
import app.core.calendar.model.StoredDateEvent;
import app.core.calendar.model.StoredWeeklyEvent;
import app.core.calendar.model.types.EventKind;
import app.core.calendar.store.ParametersStore;
import app.prefs.AppSettings;
import app.prefs.Clock;
import app.calendar.schedule.DateUtils;
import app.calendar.schedule.EventScheduler;
import app.calendar.schedule.FileUtils;
import app.calendar.schedule.IdGenerator;
import app.calendar.schedule.WeekdayUtils;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.common.enums.EventType;
import com.zallerel.tinycalendar.ui.notification.ReminderScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-call state beyond the four collaborators set in the constructor; every query
 * rebuilds its maps from the store.
 */
public class EventManager implements EventService {

    /**
     * Given to every ValidationException and to the EventScheduler calls that take a context.
     */
    private final Context context;
    /**
     * Supplies the calendar country code for CalendarRegistry and the locale whose language
     * selects holiday and note names.
     */
    private final AppSettings settings;
    private final ParametersStore parametersStore;
    private final ReminderScheduler reminderScheduler;

    public EventManager(Context context, AppSettings settings,
                        ParametersStore parametersStore, ReminderScheduler reminderScheduler) {
        this.context = context;
        this.settings = settings;
        this.parametersStore = parametersStore;
        this.reminderScheduler = reminderScheduler;
    }

    /**
     * Used by getDaysBasic: one DayEntry per day from DateUtils.listDays, in list order, carrying
     * day names but no events.
     */
    private List<DayEntry> createDayEntries(EventData events,
                                            Date start, Date stop) {
        Map<String, DayEntry> dayMap = new HashMap<>();
        List<DayEntry> result = new ArrayList<>();

        List<Date> days = DateUtils.listDays(start, stop);
        for (Date d : days) {
            result.add(createDayEntry(events, dayMap, d));
        }

        return result;
    }
    /**
     * Same walk as createDayEntries, but each entry also gets its events; a failing clone surfaces
     * as CloneNotSupportedException.
     */
    private List<DayEntry> createDayEntriesWithEvents(EventData events,
                                                      Date start, Date stop) throws CloneNotSupportedException {
        Map<String, DayEntry> dayMap = new HashMap<>();
        List<DayEntry> result = new ArrayList<>();

        List<Date> days = DateUtils.listDays(start, stop);
        for (Date d : days) {
            result.add(createDayEntryWithEvents(events, dayMap, d));
        }

        return result;
    }
    /**
     * Finds daily events whose stored range covers each day of the range. The store is queried
     * with 1-based month and day numbers: a start on day 30 of month 1 and a stop on day 2 of
     * month 2 query (1, 30) to (2, 2). expandRecurringEvents then filters that result in place
     * before the per-day check.
     */
    public Map<String, List<Event>> collectDailyEvents(Date start, Date stop) throws Exception {
        Calendar cal = Calendar.getInstance();

        cal.setTime(start);
        int startMonth = cal.get(Calendar.MONTH) + 1;
        int startDay = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(stop);
        int stopMonth = cal.get(Calendar.MONTH) + 1; //months are between 0 and 11
        int stopDay = cal.get(Calendar.DAY_OF_MONTH);

        List<StoredDateEvent> storedEvents = parametersStore.getDailyEvents(startMonth, startDay,
                stopMonth, stopDay);
        expandRecurringEvents(start, stop, storedEvents);

        Map<String, List<Event>> stableDayMap = new HashMap<>();

        List<Date> days = DateUtils.listDays(start, stop);
        // The same StoredDateEvent instance goes into the list of every day it covers, and each
        // setDate overwrites the previous one, so after the loop its date is the last covered day;
        // applyDayOccurrences later clones and re-dates each occurrence.
        for (StoredDateEvent storedDateEvent : storedEvents) {
            // Setting the type marks the stored event itself.
            storedDateEvent.setEventType(EventType.RecurrentDailyEvent);
            for (Date day : days) {
                cal.setTime(day);

                //Does this event cover this day?
                if (EventScheduler.overlapsRange(day,
                        day, storedDateEvent.getStartDate(), storedDateEvent.getEndDate(),
                        storedDateEvent.isRecurrent())) {
                    //Format the date
                    String dateString = DateUtils.formatIsoDate(cal.getTime());
                    // Both branches leave the day's list holding this event; the first appends to
                    // a list created by an earlier event on the same day.
                    if (stableDayMap.containsKey(dateString)) {
                        List<Event> list = stableDayMap.get(dateString);
                        storedDateEvent.setDate(cal.getTime());
                        list.add(storedDateEvent);
                        stableDayMap.put(dateString, list);
                    } else {
                        List<Event> list = new ArrayList<Event>();
                        storedDateEvent.setDate(cal.getTime());
                        list.add(storedDateEvent);
                        stableDayMap.put(dateString, list);
                    }
                }
            }
        }

        return stableDayMap;
    }
    /**
     * Places each monthly event on its day of month in every month DateUtils.listMonths returns,
     * after the same month/day query and in-place filtering as collectDailyEvents. Keys can fall
     * outside start..stop; day lookups read only the keys of listed days.
     */
    public Map<String, List<Event>> collectMonthlyEvents(Date start, Date stop) throws Exception {
        Calendar cal = Calendar.getInstance();

        cal.setTime(start);
        int startMonth = cal.get(Calendar.MONTH) + 1;
        int startDay = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(stop);
        int stopMonth = cal.get(Calendar.MONTH) + 1; //months are between 0 and 11
        int stopDay = cal.get(Calendar.DAY_OF_MONTH);

        List<StoredDateEvent> storedEvents = parametersStore.getMonthlyEvents(startMonth, startDay,
                stopMonth, stopDay);
        expandRecurringEvents(start, stop, storedEvents);

        Map<String, List<Event>> stableDayMap = new HashMap<>();

        List<Date> months = DateUtils.listMonths(start, stop);
        // As in collectDailyEvents, one instance is shared by all of its month keys and ends dated
        // to the last month.
        for (StoredDateEvent storedDateEvent : storedEvents) {
            storedDateEvent.setEventType(EventType.RecurrentMonthlyEvent);
            int day = storedDateEvent.getDay();

            for (Date month : months) {
                cal.setTime(month);
                // Calendar.getInstance is lenient by default, so a day the month lacks rolls
                // forward: day 31 set in a 30-day month yields day 1 of the next month, and the
                // event is keyed there.
                cal.set(Calendar.DAY_OF_MONTH, day);

                String dateString = DateUtils.formatIsoDate(cal.getTime());
                if (stableDayMap.containsKey(dateString)) {
                    List<Event> list = stableDayMap.get(dateString);
                    storedDateEvent.setDate(cal.getTime());
                    list.add(storedDateEvent);
                    stableDayMap.put(dateString, list);
                } else {
                    List<Event> list = new ArrayList<Event>();
                    storedDateEvent.setDate(cal.getTime());
                    list.add(storedDateEvent);
                    stableDayMap.put(dateString, list);
                }
            }
        }

        return stableDayMap;
    }
    /**
     * Weekly events come from the store by range and are expanded to concrete dates by
     * EventScheduler.listWeeklyReminderDates, using the event's own start, end and week frequency.
     * Unlike the other collectors, each date gets a clone, so every occurrence keeps its own date.
     */
    public Map<String, List<Event>> collectWeeklyEvents(Date start, Date stop)
            throws Exception {
        List<StoredWeeklyEvent> reminders = parametersStore.getWeeklyEvents(start, stop);
        Map<String, List<Event>> weeklyMap = new HashMap<>();

        for (StoredWeeklyEvent weeklyEvent : reminders) {
            weeklyEvent.setEventType(EventType.RecurrentWeeklyEvent);

            Date eventStart = weeklyEvent.getStartDate();
            Date eventStop = weeklyEvent.getEndDate();
            // The weekdays string holds comma-separated "day:flag" pieces with days numbered as
            // Calendar.DAY_OF_WEEK and flag "1" meaning on; "1:0,2:1" marks Sunday off and Monday
            // on. A piece without a colon or with a non-numeric day throws.
            String[] values = weeklyEvent.getWeekdays().split(",");
            SparseBooleanArray weekDays = new SparseBooleanArray();
            for (String value : values) {
                String[] split = value.split(":");
                int day = Integer.parseInt(split[0]);
                boolean on = split[1].equals("1");
                if (weekDays.indexOfKey(day) <= 0) {
                    weekDays.put(day, on);
                }
            }

            List<Date> days = EventScheduler.listWeeklyReminderDates(context, eventStart, eventStop, weekDays,
                    weeklyEvent.getWeekFrequency(), start, stop);
            Calendar cal = Calendar.getInstance();

            //Put event on days
            for (Date date : days) {
                cal.setTime(date);
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                // Weekdays that are absent from the string and weekdays flagged off both skip the
                // date.
                if (weekDays.indexOfKey(dayOfWeek) >= 0 && weekDays.get(dayOfWeek)) {
                    //Format the date
                    String dateString = DateUtils.formatIsoDate(date);

                    if (weeklyMap.containsKey(dateString)) {
                        List<Event> list = weeklyMap.get(dateString);
                        Event clone = (StoredWeeklyEvent) weeklyEvent.clone();
                        clone.setDate(date);
                        list.add(clone);
                        weeklyMap.put(dateString, list);
                    } else {
                        List<Event> list = new ArrayList<>();
                        Event clone = (StoredWeeklyEvent) weeklyEvent.clone();
                        clone.setDate(date);
                        list.add(clone);
                        weeklyMap.put(dateString, list);
                    }
                }
            }
        }

        return weeklyMap;
    }
    /**
     * Places each yearly event on its stored month and day in every year from DateUtils.listYears.
     * The stored month is 1-based, as in the store query. The Calendar keeps the time of day of
     * stop from the earlier setTime, so each keyed Date carries that time.
     */
    public Map<String, List<Event>> collectYearlyEvents(Date start, Date stop) throws Exception {
        Calendar cal = Calendar.getInstance();

        cal.setTime(start);
        int startMonth = cal.get(Calendar.MONTH) + 1;
        int startDay = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(stop);
        int stopMonth = cal.get(Calendar.MONTH) + 1; //months are between 0 and 11
        int stopDay = cal.get(Calendar.DAY_OF_MONTH);

        List<StoredDateEvent> reminders = parametersStore.getYearlyEvents(startMonth, startDay,
                stopMonth, stopDay);
        expandRecurringEvents(start, stop, reminders);

        Map<String, List<Event>> yearlyDayMap = new HashMap<>();

        List<Integer> years = DateUtils.listYears(start, stop);
        // As in the other date-based collectors, one instance is shared across all of its year
        // keys and ends dated to the last year.
        for (StoredDateEvent reminder : reminders) {
            reminder.setEventType(EventType.RecurrentYearlyEvent);

            int month = reminder.getMonth();
            int day = reminder.getDay();

            for (Integer year : years) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month - 1); //Java months are from 0 to 11
                // The set fields resolve leniently at getTime: month 2 day 29 in a year without
                // that day becomes day 1 of month 3.
                cal.set(Calendar.DAY_OF_MONTH, day);

                String dateString = DateUtils.formatIsoDate(cal.getTime());

                if (yearlyDayMap.containsKey(dateString)) {
                    List<Event> list = yearlyDayMap.get(dateString);
                    reminder.setDate(cal.getTime());
                    list.add(reminder);
                    yearlyDayMap.put(dateString, list);
                } else {
                    List<Event> list = new ArrayList<Event>();
                    reminder.setDate(cal.getTime());
                    list.add(reminder);
                    yearlyDayMap.put(dateString, list);
                }
            }
        }

        return yearlyDayMap;
    }
    /**
     * Spreads each single event over the days from its start day to its end day. Every day before
     * the end's day is added; the end's day is added only when DateUtils.isMidnight does not
     * report the end time. Example: 10:00 on day 3 to 00:00 on day 5 covers days 3 and 4, while
     * 10:00 on day 3 to 09:00 on day 5 covers 3, 4 and 5; an event from 09:00 to 11:00 on one day
     * skips the loop and is added once by the end check.
     */
    public Map<String, List<Event>> collectSingleEvents(Date start, Date stop) throws Exception {
        List<SingleEvent> events = parametersStore.getSingleEvents(start, stop);
        //Store reminder events
        Map<String, List<Event>> singleDayMap = new HashMap<>();
        Calendar cal = Calendar.getInstance();

        //Iterate through each single event
        for (SingleEvent single : events) {
            single.setEventType(EventType.SingleEvent);
            //Put event on each day it stretches over
            cal.setTime(DateUtils.startOfDay(single.getStartDate()));

            List<Date> daysCovered = new ArrayList<Date>();

            while (cal.getTime().before(DateUtils.startOfDay(single.getEndDate()))) {
                daysCovered.add(cal.getTime());
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Reached with cal on the end's day unless the start day lies after it, in which case
            // nothing is added.
            if (DateUtils.startOfDay(cal.getTime()).equals(DateUtils.startOfDay(
                    single.getEndDate()))) {
                if (!DateUtils.isMidnight(new Date(single.getEndTime()))) {
                    daysCovered.add(cal.getTime());
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
            }

            // The single event instance is shared across its days and ends dated to the last one,
            // as in the other date-based collectors.
            for (Date d : daysCovered) {
                //Format the date
                String dateString = DateUtils.formatIsoDate(d);

                if (singleDayMap.containsKey(dateString)) {
                    List<Event> list = singleDayMap.get(dateString);
                    single.setDate(d);
                    list.add(single);
                    singleDayMap.put(dateString, list);
                } else {
                    List<Event> list = new ArrayList<Event>();
                    single.setDate(d);
                    list.add(single);
                    singleDayMap.put(dateString, list);
                }
            }
        }

        return singleDayMap;
    }

    /**
     * Maps the configured country's holidays for one year by day key; a later holiday on the same
     * day replaces the earlier one here, whereas combineDayNames joins their names.
     */
    private Map<String, HolidayInfo> loadYearInfoMap(int year) {
        CountryCalendar countryCalendar = CalendarRegistry.forCountry(settings.getCalendarCountryIso());
        List<HolidayInfo> holidayList = countryCalendar.getHolidays(year, true);
        Map<String, HolidayInfo> holidayMap = new HashMap<>();

        for (HolidayInfo r : holidayList) {
            String formattedDate = DateUtils.formatIsoDate(r.getDate());
            holidayMap.put(formattedDate, r);
        }

        return holidayMap;
    }

    /**
     * The list order is single, yearly, monthly, weekly, then daily events, and that order carries
     * into the DayEntry.
     */
    private List<Event> collectEventsForDay(EventData events, String dateString) {
        List<Event> eventList = new ArrayList<>();

        // Single events
        addEventsForKey(events.getSingleEvents(), dateString, eventList);
        // Yearly events
        addEventsForKey(events.getYearlyEvents(), dateString, eventList);
        // Monthly events
        addEventsForKey(events.getMonthlyEvents(), dateString, eventList);
        // Weekly events
        addEventsForKey(events.getWeeklyEvents(), dateString, eventList);
        // Daily events
        addEventsForKey(events.getDailyEvents(), dateString, eventList);
        return eventList;
    }

    /**
     * A day with no entry in the map adds nothing.
     */
    private void addEventsForKey(Map<String, List<Event>> source, String dateString, List<Event> target) {
        if (source.containsKey(dateString)) {
            target.addAll(source.get(dateString));
        }
    }

    /**
     * Each event is cloned before dating because the collected maps share one instance across many
     * days; setting the date on the clone keeps occurrences apart. Replaced occurrences are
     * removed before excluded single events, and the replacing events come from the source map
     * rather than from result, so an excluded single event still hides the occurrence it replaces.
     */
    private List<Event> applyDayOccurrences(Map<String, List<Event>> events,
                                            Date dayDate, DayEntry dayEntry, List<Event> flatEventList)
            throws CloneNotSupportedException {
        List<Event> result = new ArrayList<>();

        for (int i = 0; i < flatEventList.size(); i++) {
            Event event = (Event) flatEventList.get(i).clone();
            event.setDate(dayEntry.getDate());
            result.add(event);
        }

        // Remove occurrences that were replaced
        removeOverriddenOccurrences(events, dayDate, result);
        // Remove excluded single events
        removeExcludedSingleEvents(result);

        return result;
    }

    /**
     * Uses the iterator's remove so the list can shrink during the walk without a
     * ConcurrentModificationException.
     */
    private void removeExcludedSingleEvents(List<Event> eventList) {
        for (Iterator<Event> it = eventList.iterator(); it.hasNext();) {
            Event event = it.next();

            if (event instanceof SingleEvent) {
                SingleEvent single = (SingleEvent) event;
                if (single.isExcluded()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Every event stored under this day in the given map that names a replaced event id removes
     * all occurrences with that id from result.
     */
    private void removeOverriddenOccurrences(Map<String, List<Event>> events,
                                             Date dayDate, List<Event> result) {
        // Remove occurrences that are replaced by events stored for this day
        String key = DateUtils.formatIsoDate(dayDate);

        if (events.containsKey(key)) {
            removeMatchingIds(events.get(key), result);
        }
    }

    /**
     * Used for day lists without events: only the holiday map of start's year is set.
     */
    private EventData createBaseEventData(Date start, Date stop) {
        Map<String, HolidayInfo> yearInfoMap =
                loadYearInfoMap(DateUtils.getYear(start));

        EventData eventData = new EventData();
        eventData.setHolidays(yearInfoMap);
        return eventData;
    }

    /**
     * Runs the five collectors for the same range; a store or parsing failure in any one
     * propagates and no EventData is returned. Holidays cover only the year of start.
     */
    private EventData loadEventData(Date start,
                                    Date stop) throws Exception {
        Map<String, HolidayInfo> yearInfoMap =
                loadYearInfoMap(DateUtils.getYear(start));
        Map<String, List<Event>> reminders = collectSingleEvents(start, stop);
        Map<String, List<Event>> dailyReminders = collectDailyEvents(start, stop);
        Map<String, List<Event>> weeklyReminders = collectWeeklyEvents(start, stop);
        Map<String, List<Event>> monthlyReminders = collectMonthlyEvents(start, stop);
        Map<String, List<Event>> yearlyReminders = collectYearlyEvents(start, stop);

        EventData eventData = new EventData();
        eventData.setHolidays(yearInfoMap);
        eventData.setSingleEvents(reminders);
        eventData.setDailyEvents(dailyReminders);
        eventData.setWeeklyEvents(weeklyReminders);
        eventData.setMonthlyEvents(monthlyReminders);
        eventData.setYearlyEvents(yearlyReminders);
        return eventData;
    }

    /**
     * A DayEntry already in dayMap for the day is reused; otherwise a new one is created for d.
     * Day names are set in both cases.
     */
    private DayEntry createDayEntry(EventData eventData, Map<String, DayEntry> dayMap,
                                                        Date d) {
        String dateString = DateUtils.formatIsoDate(d);
        DayEntry dayEntry;

        if (dayMap.containsKey(dateString)) {
            dayEntry = dayMap.get(dateString);
        } else {
            dayEntry = new DayEntry(d);
        }

        Map<String, String> dayNames = buildDayNames(d, dateString);
        dayEntry.setDayNames(dayNames);
        return dayEntry;
    }
    /**
     * Builds the day's names, then its events: the day's entries from all five maps are merged and
     * passed on to applyDayOccurrences.
     */
    private DayEntry createDayEntryWithEvents(EventData eventData,
                                                                  Map<String, DayEntry> dayMap,
                                                                  Date d) throws CloneNotSupportedException {
        String dateString = DateUtils.formatIsoDate(d);
        DayEntry dayEntry;

        if (dayMap.containsKey(dateString)) {
            dayEntry = dayMap.get(dateString);
        } else {
            dayEntry = new DayEntry(d);
        }

        Map<String, String> dayNames = buildDayNames(d, dateString);
        dayEntry.setDayNames(dayNames);

        List<Event> eventList = collectEventsForDay(eventData, dateString);

        // Only the single-event map is consulted for replacements, so only single events can
        // replace an occurrence.
        List<Event> occurrences = applyDayOccurrences(eventData.getSingleEvents(), d, dayEntry, eventList);
        dayEntry.setEvents(occurrences);

        return dayEntry;
    }

    /**
     * Events are loaded for the whole start..stop range, but only the entry for start is built and
     * returned.
     */
    private DayEntry loadSingleDay(Date start,
                                                       Date stop) throws Exception {
        EventData eventData = loadEventData(start, stop);
        Map<String, DayEntry> dayMap = new HashMap<>();
        return createDayEntryWithEvents(eventData, dayMap, start);
    }

    private List<DayEntry> getDaysBasic(Date start,
                                                            Date stop) {
        EventData eventData = createBaseEventData(start, stop);
        return createDayEntries(eventData, start, stop);
    }
    private List<DayEntry> getDaysFull(Date start,
                                                           Date stop) throws Exception {
        EventData eventData = loadEventData(start, stop);
        return createDayEntriesWithEvents(eventData, start, stop);
    }

    /**
     * Filters the stored events in place: an event is kept only if EventScheduler.getEventKind
     * reports yearly, monthly or daily and the matching range check passes, and any other kind is
     * dropped. An exception for one event is logged and drops that event without stopping the
     * rest. The caller's list is cleared and refilled, so it sees the filtered result.
     */
    private void expandRecurringEvents(Date start, Date stop, List<StoredDateEvent> storedDateEvents) {
        List<StoredDateEvent> entries = new ArrayList<StoredDateEvent>();
        for (StoredDateEvent err : storedDateEvents) {
            try {
                EventKind eventKind = EventScheduler.getEventKind(context, err);

                switch (eventKind) {
                    case RecurrentYearlyEvent:
                        addIfYearlyInRange(start, stop, err, entries);
                        break;
                    case RecurrentMonthlyEvent:
                        addIfMonthlyInRange(start, stop, err, entries);
                        break;
                    case RecurrentDailyEvent:
                        addIfDailyInRange(start, stop, err, entries);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        storedDateEvents.clear();
        storedDateEvents.addAll(entries);
    }

    /**
     * Kept when EventScheduler.overlapsRange reports overlap between the query range and the
     * event's own dates.
     */
    private void addIfDailyInRange(Date start, Date stop, StoredDateEvent err,
                                   List<StoredDateEvent> entries) {
        if (EventScheduler.overlapsRange(start, stop,
                err.getStartDate(), err.getEndDate(), err.isRecurrent())) {
            entries.add(err);
        }
    }

    /**
     * Example: a start on day 30 of month 1, a stop on day 2 of month 2 and a stored day of 1
     * check month 1 day 1 and month 2 day 1, keeping the event if either check passes. A range
     * spanning more than two months checks only its first and last month.
     */
    private void addIfMonthlyInRange(Date start, Date stop,
                                     StoredDateEvent err,
                                     List<StoredDateEvent> entries) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        // The event's day is checked within start's month and, for a range that runs into the
        // next month, within stop's month.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        cal.setTime(stop);

        int day = err.getDay();
        if (EventScheduler.isEventInRange(start, stop,
                err.getStartDate(), err.getEndDate(), year, month, day, err.isRecurrent())
                || EventScheduler.isEventInRange(start, stop, err.getStartDate(), err.getEndDate(),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, day, err.isRecurrent())) {
            entries.add(err);
        }
    }
    /**
     * A range spanning several years checks only start's and stop's years, each with the stored
     * month and day.
     */
    private void addIfYearlyInRange(Date start, Date stop, StoredDateEvent err,
                                    List<StoredDateEvent> entries) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        // The date is checked in start's year and, for a range over the new year, in stop's year.
        int year = cal.get(Calendar.YEAR);
        cal.setTime(stop);

        int month = err.getMonth();
        int day = err.getDay();
        if (EventScheduler.isEventInRange(start, stop,
                err.getStartDate(), err.getEndDate(), year, month, day, err.isRecurrent())
                || EventScheduler.isEventInRange(start, stop, err.getStartDate(), err.getEndDate(),
                cal.get(Calendar.YEAR), month, day, err.isRecurrent())) {
            entries.add(err);
        }
    }

    /**
     * Builds the name map for one day: the holidays of the whole year of date and the day notes
     * for date are each reduced to one record per day key, then mergeDayNames picks this day's
     * key. The holiday list is fetched again for every day built.
     */
    private Map<String, String> buildDayNames(Date date, String dateString) {
        CountryCalendar countryCalendar = CalendarRegistry.forCountry(settings.getCalendarCountryIso());

        Map<String, HolidayInfo> dayNames = combineDayNames(date, countryCalendar);

        Map<String, String> holidayNames;
        Map<String, DayNote> dayNotes = loadNoteNames(date, countryCalendar);

        holidayNames = mergeDayNames(dateString, dayNames, dayNotes);

        return holidayNames;
    }

    /**
     * Holidays sharing a day key are joined in the locale's language: names A then B give "A, B".
     * The later record receives the joined name in its own names map, which is changed in place,
     * and replaces the earlier one in the result.
     */
    private Map<String, HolidayInfo> combineDayNames(Date date, CountryCalendar countryCalendar) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        List<HolidayInfo> dayNames = countryCalendar.getHolidays(cal.get(Calendar.YEAR), true);

        Map<String, HolidayInfo> holidayNames = new HashMap<>();

        for (HolidayInfo r : dayNames) {
            String formattedDate = DateUtils.formatIsoDate(r.getDate());

            if (holidayNames.containsKey(formattedDate)) {
                HolidayInfo duplicate = holidayNames.get(formattedDate);
                String combined = duplicate.getNames().get(settings.getLocale().getLanguage()) + ", "
                        + r.getNames().get(settings.getLocale().getLanguage());
                r.getNames().put(settings.getLocale().getLanguage(), combined);
            }

            holidayNames.put(formattedDate, r);
        }

        return holidayNames;
    }

    /**
     * Same joining as combineDayNames, applied to the notes CountryCalendar.getDayNotes returns
     * for date.
     */
    private Map<String, DayNote> loadNoteNames(Date date, CountryCalendar countryCalendar) {
        List<DayNote> dayNotes = countryCalendar.getDayNotes(date);

        Map<String, DayNote> noteRecords = new HashMap<>();

        for (DayNote r : dayNotes) {
            String formattedDate = DateUtils.formatIsoDate(r.getDate());

            if (noteRecords.containsKey(formattedDate)) {
                DayNote duplicate = noteRecords.get(formattedDate);
                String combined = duplicate.getNames().get(settings.getLocale().getLanguage()) + ", "
                        + r.getNames().get(settings.getLocale().getLanguage());
                r.getNames().put(settings.getLocale().getLanguage(), combined);
            }

            noteRecords.put(formattedDate, r);
        }

        return noteRecords;
    }

    /**
     * Returns a map with at most one entry, keyed by the locale language: the holiday and note
     * names joined as "holiday, note", either one alone, or no entry when neither exists for
     * dateString.
     */
    private Map<String, String> mergeDayNames(String dateString, Map<String, HolidayInfo> holidays,
                                              Map<String, DayNote> notes) {
        String holidayName = "";
        if (holidays.containsKey(dateString)) {
            holidayName = holidays.get(dateString).getNames().get(settings.getLocale().getLanguage());
        }

        String noteName = "";

        if (notes.containsKey(dateString)) {
            noteName = notes.get(dateString).getNames().get(settings.getLocale().getLanguage());
        }

        Map<String, String> holidayNames = new HashMap<>();

        if (!holidayName.equals("") && !noteName.equals("")) {
            holidayNames.put(settings.getLocale().getLanguage(), holidayName + ", " + noteName);
        } else if (!holidayName.equals("")) {
            holidayNames.put(settings.getLocale().getLanguage(), holidayName);
        } else if (!noteName.equals("")) {
            holidayNames.put(settings.getLocale().getLanguage(), noteName);
        }

        return holidayNames;
    }

    /**
     * Removes every event whose id equals eventId, not just the first one.
     */
    private void removeEventsWithId(final String eventId,
                                    List<Event> eventList) {
        Iterator<Event> it = eventList.iterator();

        while (it.hasNext()) {
            Event e = it.next();

            if (e.getId().equals(eventId)) it.remove();
        }
    }

    /**
     * Only events that name a replaced id take part; the others are ignored.
     */
    private void removeMatchingIds(List<Event> replacingEvents, List<Event> eventList) {
        for (Event e : replacingEvents) {
            if (e.getReplacedEventId() != null) {
                removeEventsWithId(e.getReplacedEventId(), eventList);
            }
        }
    }

    /**
     * The settings live in one Parameters record under the fixed id PARAMETERS_ID. When none is
     * stored, a new Parameters with no id is returned, which saveParameters then inserts.
     */
    private Parameters loadParameters() throws Exception {
        Parameters parameters = parametersStore.findParameters("PARAMETERS_ID");

        if (parameters == null) {
            parameters = new Parameters();
        }

        return parameters;
    }

    /**
     * A null id marks a record not yet stored: it gets the fixed id and is inserted, and any other
     * id updates. Paired with loadParameters, the first setter call creates the record.
     */
    private Parameters saveParameters(Parameters parameters) throws Exception {
        if (parameters.getId() == null) {
            parameters.setId("PARAMETERS_ID");
            return parametersStore.insertParameters(parameters);
        } else {
            return parametersStore.updateParameters(parameters);
        }
    }

    /**
     * True only when the event being saved already had an id and the stored copy holds non-empty
     * reminder ids; each of the three handled types applies the same test, and a null or other
     * stored event gives false.
     */
    private boolean hasRemindersToCancel(String idBeforeSave, Event storedEvent) {
        boolean remindersToCancel = false;
        if (storedEvent != null) {
            if (storedEvent instanceof SingleEvent) {
                if (idBeforeSave != null && !storedEvent.getReminderIds().equals("")) {
                    remindersToCancel = true;
                }
            } else if (storedEvent instanceof StoredWeeklyEvent) {
                if (idBeforeSave != null && !storedEvent.getReminderIds().equals("")) {
                    remindersToCancel = true;
                }
            } else if (storedEvent instanceof StoredDateEvent) {
                if (idBeforeSave != null && !storedEvent.getReminderIds().equals("")) {
                    remindersToCancel = true;
                }
            }
        }
        return remindersToCancel;
    }

    /**
     * Cancels each notification id parsed from the stored event except previousReminder; with ids
     * "2:17,4:18," and previousReminder 18, only 17 is cancelled.
     */
    private void cancelWeeklyReminders(int previousReminder, StoredWeeklyEvent storedEvent) {
        ArrayList<Integer> reminderIndices = parseReminderIndexes(
                storedEvent.getReminderIds());

        for (final int reminderIndex : reminderIndices) {
            if (reminderIndex != previousReminder) {
                reminderScheduler.cancel(reminderIndex, storedEvent);
            }
        }
    }

    /**
     * Reads the value after the colon of each "weekday:id" entry: "2:17,4:18," gives [17, 18]
     * because String.split drops the trailing empty piece. An entry without a colon throws, and so
     * does an empty string; the save methods reach this only after hasRemindersToCancel has seen
     * a non-empty value.
     */
    private ArrayList<Integer> parseReminderIndexes(String reminderIds) {
        String[] reminderIndices = reminderIds.split(",");
        ArrayList<Integer> returnValue = new ArrayList<Integer>();
        for (String value : reminderIndices) {
            String[] split = value.split(":");
            int index = Integer.parseInt(split[1]);
            returnValue.add(index);
        }
        return returnValue;
    }

    /**
     * Timed events keep a single integer in reminderIds, as written by copyTimedEvent; it is
     * cancelled unless it equals previousNotificationId.
     */
    private void cancelTimedReminder(int previousNotificationId, StoredDateEvent storedEvent) {
        int notificationId = Integer.parseInt(storedEvent.getReminderIds());
        if (notificationId != previousNotificationId) {
            reminderScheduler.cancel(notificationId, storedEvent);
        }
    }

    /**
     * Throws only when FileUtils.isEmpty reports an image and the header is null or empty; with no
     * image, an empty header passes.
     */
    private void validateHeaderOrImage(String header, String image) throws ValidationException {
        if (!FileUtils.isEmpty(image)) {
            if (header == null || header.equals("")) {
                throw new ValidationException(context, R.string.either_header_or_image_or_color_must_be_set);
            }
        }

    }

    /**
     * An open-ended event skips every check. Otherwise a start is required, an end is required
     * unless the event is recurrent, and start and end times of 0 count as unset.
     */
    private void validateDates(boolean openEnded, Date start, Date stop, long startTime,
                               long stopTime, boolean isRecurrent) throws ValidationException {
        if (openEnded) {
            //Do nothing
        } else {
            if (start == null) {
                throw new ValidationException(context, R.string.start_date_is_not_set);
            }
            if (stop == null && !isRecurrent) {
                throw new ValidationException(context, R.string.end_date_is_not_set);
            }

            if (startTime == 0) {
                throw new ValidationException(context, R.string.start_time_is_not_set);
            }
            if (stopTime == 0) {
                throw new ValidationException(context, R.string.end_time_is_not_set);
            }

            // A non-recurrent event with a null stop has already failed above, so stop is non-null
            // here.
            if (!isRecurrent) {
                if (stop.before(start)) {
                    throw new ValidationException(context, R.string.end_date_cannot_be_before_start_date);
                }
            }
        }
    }

    /**
     * Runs the date checks, then requires a month for yearly events and a day for yearly and
     * monthly events, 0 meaning unset, and finally lets EventScheduler.validateRange check the
     * range and returns its result.
     */
    private boolean validateTimedEvent(StoredDateEvent err) throws Exception {
        validateDates(err.isOpenEnded(), err.getStartDate(), err.getEndDate(),
                err.getStartTime(), err.getEndTime(), err.isRecurrent());

        if (err.getEventTypeName().equals(EventType.RecurrentYearlyEvent.toString())
                && err.getMonth() == 0) {
            throw new ValidationException(context, R.string.month_is_not_set);
        }
        if ((err.getEventTypeName().equals(EventType.RecurrentYearlyEvent.toString())
                || err.getEventTypeName().equals(EventType.RecurrentMonthlyEvent.toString())) && err.getDay() == 0) {
            throw new ValidationException(context, R.string.day_is_not_set);
        }

        boolean recurrent = EventScheduler.validateRange(context, err.getStartDate(), err.getEndDate(),
                err.getEventTypeName(), err.getMonth(), err.getDay(), err.isRecurrent());

        return recurrent;
    }

    /**
     * Weekly events get only the shared date checks here; saveWeeklyEvent adds the header and
     * frequency checks.
     */
    private void validateWeeklyEvent(StoredWeeklyEvent err) throws ValidationException {
        validateDates(err.isOpenEnded(), err.getStartDate(), err.getEndDate(),
                err.getStartTime(), err.getEndTime(), err.isRecurrent());
    }
    
    /**
     * SparseBooleanArray.get returns false for a missing key, so a weekday absent from the string
     * counts as off; the event is rejected unless at least one of the seven is on.
     */
    private void validateWeekdays(String stringWeekdays) throws ValidationException {
        SparseBooleanArray weekdays = EventScheduler.parseWeekdayFlagsChecked(stringWeekdays);

        boolean monday = weekdays.get(Calendar.MONDAY),
                tuesday = weekdays.get(Calendar.TUESDAY),
                wednesday = weekdays.get(Calendar.WEDNESDAY),
                thursday = weekdays.get(Calendar.THURSDAY),
                friday = weekdays.get(Calendar.FRIDAY),
                saturday = weekdays.get(Calendar.SATURDAY),
                sunday = weekdays.get(Calendar.SUNDAY);

        if (!monday && !tuesday && !wednesday && !thursday
                && !friday && !saturday && !sunday) {
            throw new ValidationException(context, R.string.at_least_one_weekday_must_be_chosen);
        }
    }

    /**
     * Builds the event to store from the edited one. When a reminder is wanted, a fresh
     * notification id is drawn from reminderScheduler and stored as its decimal string, the
     * single-integer form that cancelTimedReminder and scheduleTimedReminder parse; otherwise the
     * reminder ids are empty, which hasRemindersToCancel later treats as nothing to cancel.
     */
    private StoredDateEvent copyTimedEvent(StoredDateEvent originalEvent, boolean safeToSchedule) throws Exception {
        int reminderIndex = safeToSchedule ? reminderScheduler.nextNotificationId() : -1;
        StoredDateEvent err = new StoredDateEvent();
        err.setId(originalEvent.getId());
        err.setHeader(originalEvent.getHeader());
        err.setDescription(originalEvent.getDescription());
        err.setColor(originalEvent.getColor());
        err.setEventTypeName(originalEvent.getEventTypeName());
        err.setStartDate(originalEvent.getStartDate());
        err.setEndDate(originalEvent.getEndDate());
        err.setMonth(originalEvent.getMonth());
        err.setDay(originalEvent.getDay());
        err.setStartTime(originalEvent.getStartTime());
        err.setEndTime(originalEvent.getEndTime());
        err.setImage(originalEvent.getImage());
        err.setOpenEnded(originalEvent.isOpenEnded());
        err.setRecurrent(originalEvent.isRecurrent());
        err.setReminderOption(originalEvent.getReminderOption());
        err.setReminderIds(safeToSchedule ? Integer.toString(reminderIndex) : "");
        return err;
    }

    /**
     * Default notification ids are generated only when a reminder is wanted and customReminders is
     * null; otherwise a wanted reminder keeps customReminders, and no reminder stores it empty.
     */
    private StoredWeeklyEvent copyWeeklyEvent(StoredWeeklyEvent originalEvent, boolean safeToSchedule, String customReminders) throws Exception {
        // notification ids for the selected weekdays
        String reminderIndexes = safeToSchedule && customReminders == null ?
                serializeWeekdayArray(WeekdayUtils.createDefaultReminders(reminderScheduler, originalEvent.getWeekdays())) :
                customReminders;
        StoredWeeklyEvent err = new StoredWeeklyEvent();
        err.setId(originalEvent.getId());
        err.setHeader(originalEvent.getHeader());
        err.setDescription(originalEvent.getDescription());
        err.setColor(originalEvent.getColor());
        err.setStartDate(originalEvent.getStartDate());
        err.setStartTime(originalEvent.getStartTime());
        err.setEndDate(originalEvent.getEndDate());
        err.setEndTime(originalEvent.getEndTime());
        err.setWeekdays(originalEvent.getWeekdays());
        err.setWeekFrequency(originalEvent.getWeekFrequency());
        err.setImage(originalEvent.getImage());
        err.setOpenEnded(originalEvent.isOpenEnded());
        err.setRecurrent(originalEvent.isRecurrent());
        err.setReminderOption(originalEvent.getReminderOption());
        // Without a reminder the ids are stored empty even when customReminders was given.
        err.setReminderIds(safeToSchedule ? reminderIndexes : "");
        return err;
    }

    /**
     * Reads the stored flag, or the default of a new Parameters when no record exists.
     */
    @Override
    public boolean isRemindUser() throws Exception {
        return loadParameters().isRemindUser();
    }

    @Override
    public int getIntParameter() throws Exception {
        return loadParameters().getIntParameter();
    }

    @Override
    public Date getDateParameter() throws Exception {
        return loadParameters().getDateParameter();
    }

    @Override
    public StoredDateEvent getTimedEvent(String id) throws Exception {
        return parametersStore.findTimedEvent(id);
    }

    @Override
    public StoredWeeklyEvent getWeeklyEvent(String id) throws Exception {
        return parametersStore.findWeeklyEvent(id);
    }

    @Override
    public SingleEvent getSingleEvent(String id) throws Exception {
        return parametersStore.findSingleEvent(id);
    }

    /**
     * Builds the DayEntry for start with its events, loaded for the range start..stop.
     */
    @Override
    public DayEntry getDayWithEvents(Date start, Date stop) throws Exception {
        return loadSingleDay(start, stop);
    }

    @Override
    public void setRemindUser(boolean remindUser) throws Exception {
        Parameters params = loadParameters();
        params.setRemindUser(remindUser);
        saveParameters(params);
    }

    /**
     * Day entries with names only; no events are read from the store.
     */
    @Override
    public List<DayEntry> getDaysWithoutEvents(Date start, Date stop) {
        return getDaysBasic(start, stop);
    }

    /**
     * Refuses events whose open-ended state or reminder option disables reminders, then dispatches
     * by runtime type; any other Event type throws.
     */
    @Override
    public void scheduleReminder(Event event) throws Exception {
        if (!EventScheduler.isReminderEnabled(event.isOpenEnded(), event.getReminderOption())) {
            throw new Exception("User does not want a reminder for this event");
        }
        if (event instanceof SingleEvent) {
            scheduleSingleReminder((SingleEvent) event);
        } else if (event instanceof StoredWeeklyEvent) {
            scheduleWeeklyReminders((StoredWeeklyEvent) event);
        } else if (event instanceof StoredDateEvent) {
            scheduleTimedReminder((StoredDateEvent) event);
        } else {
            throw new Exception("Not yet implemented");
        }
    }

    @Override
    public void setDateParameter(Date date) throws Exception {
        Parameters params = loadParameters();
        params.setDateParameter(date);
        saveParameters(params);
    }

    @Override
    public List<DayEntry> getDaysWithEvents(Date start, Date stop) throws Exception {
        return getDaysFull(start, stop);
    }

    @Override
    public void setIntParameter(int value) throws Exception {
        Parameters params = loadParameters();
        params.setIntParameter(value);
        saveParameters(params);
    }

    /**
     * reminderIds must hold one integer here; when EventScheduler.getNextReminder finds no next
     * date, nothing is scheduled and no error is raised.
     */
    private void scheduleTimedReminder(StoredDateEvent err) throws Exception {
        int notificationId = Integer.parseInt(err.getReminderIds());
        Date d = EventScheduler.getNextReminder(err);
        if (d != null) {
            reminderScheduler.schedule(err, notificationId, d);
        }
    }

    /**
     * For each weekday 1 to 7 that is flagged on, the next reminder after now is computed and
     * scheduled under that weekday's id from reminderIds. A weekday missing from reminderIds gets
     * SparseIntArray's default of 0 as its id.
     */
    private void scheduleWeeklyReminders(StoredWeeklyEvent weeklyEvent) throws Exception {
        SparseBooleanArray weekdays = EventScheduler.parseWeekdayFlagsUnchecked(weeklyEvent.getWeekdays());
        SparseIntArray parseIntMap = EventScheduler.parseIntMap(weeklyEvent.getReminderIds());

        Date reference = new Date();

        // check all 7 weekdays for values
        for (int weekday = 1; weekday <= 7; weekday += 1) {
            if (weekdays.indexOfKey(weekday) >= 0 && weekdays.get(weekday)) {
                // toWeekdayIndex passes the 1-to-7 loop value on as a Calendar weekday constant.
                Date weeklyReminder = EventScheduler.getNextWeeklyReminder(weeklyEvent,
                        toWeekdayIndex(weekday), reference);
                if (weeklyReminder != null) {
                    reminderScheduler.schedule(weeklyEvent, parseIntMap.get(weekday), weeklyReminder);
                }
            }
        }
    }

    /**
     * With no reminder date left, the event is rejected only while its end is still in the future,
     * asking for another reminder option; an event that has already ended stays unscheduled
     * without error.
     */
    private void scheduleSingleReminder(SingleEvent single) throws Exception {
        int notificationId = Integer.parseInt(single.getReminderIds());
        Date d = EventScheduler.getSingleReminder(single, Clock.now());
        if (d != null) {
            reminderScheduler.schedule(single, notificationId, d);
        } else {
            if (single.getEndDate().after(Clock.now())) {
                throw new ValidationException(context, R.string.reminder_date_has_passed_choose_other_reminder_option);
            }
        }
    }

    /**
     * previousNotificationId is spared when old reminders are cancelled. Reminders are scheduled
     * from the saved value rather than from weeklyEvent, so they use the ids the copy actually
     * stored.
     */
    @Override
    public StoredWeeklyEvent saveWeeklyEventWithReminders(StoredWeeklyEvent weeklyEvent, String customReminders,
            int previousNotificationId, StoredWeeklyEvent storedEvent) throws Exception {
        // gracefully report validation errors before going into any further processing
        validateWeekdays(weeklyEvent.getWeekdays());
        // cancel previous app reminder before storing the potentially changed event
        if (hasRemindersToCancel(weeklyEvent.getId(), storedEvent)) {
            cancelWeeklyReminders(previousNotificationId, storedEvent);
        }

        final boolean mayNeedReminder = EventScheduler.isReminderEnabled(weeklyEvent.isOpenEnded(),
                weeklyEvent.getReminderOption());

        StoredWeeklyEvent valueAfter = saveWeeklyEvent(copyWeeklyEvent(weeklyEvent, mayNeedReminder, customReminders));

        if (mayNeedReminder) {
            scheduleReminder(valueAfter);
        }

        return valueAfter;
    }

    /**
     * Same order as the weekly save but without the weekday check: cancel the stored reminder
     * unless it equals previousNotificationId, store a copy carrying a fresh notification id when
     * a reminder is wanted, then schedule from the stored copy.
     */
    @Override
    public StoredDateEvent saveTimedEventWithReminder(StoredDateEvent originalEvent, int previousNotificationId,
            StoredDateEvent storedEvent) throws Exception {
        if (hasRemindersToCancel(originalEvent.getId(), storedEvent)) {
            cancelTimedReminder(previousNotificationId, storedEvent);
        }

        final boolean mayNeedReminder = EventScheduler.isReminderEnabled(originalEvent.isOpenEnded(),
                originalEvent.getReminderOption());

        StoredDateEvent after = saveTimedEvent(copyTimedEvent(originalEvent, mayNeedReminder));

        if (mayNeedReminder) {
            scheduleReminder(after);
        }

        return after;
    }

    /**
     * Validates, then picks insert or update: a null id gets a new id from IdGenerator and is
     * inserted, an id the store does not know is inserted as given, and a known id is updated.
     * Callers receive the object the store returns.
     */
    public StoredDateEvent saveTimedEvent(StoredDateEvent timedEvent) throws Exception {
        validateTimedEvent(timedEvent);

        if (timedEvent.getId() == null) {
            String id = IdGenerator.nextTimedId();
            timedEvent.setId(id);
            return parametersStore.insertTimedEvent(timedEvent);
        } else if (parametersStore.findTimedEvent(timedEvent.getId()) == null) {
            return parametersStore.insertTimedEvent(timedEvent);
        } else {
            return parametersStore.updateTimedEvent(timedEvent);
        }
    }

    /**
     * Same insert-or-update choice as saveTimedEvent, after requiring a header when an image is
     * set, the shared date checks and a non-zero week frequency.
     */
    public StoredWeeklyEvent saveWeeklyEvent(StoredWeeklyEvent err) throws Exception {
        validateHeaderOrImage(err.getHeader(), err.getImage());
        validateWeeklyEvent(err);

        // 0 means unset; any other value is stored as the frequency later handed to
        // listWeeklyReminderDates.
        if (err.getWeekFrequency() == 0) {
            throw new ValidationException(context, R.string.week_frequency_is_not_set);
        }

        if (err.getId() == null) {
            String id = IdGenerator.nextWeeklyId();

            err.setId(id);
            return parametersStore.insertWeeklyEvent(err);
        } else if (parametersStore.findWeeklyEvent(err.getId()) == null) {
            return parametersStore.insertWeeklyEvent(err);
        } else {
            return parametersStore.updateWeeklyEvent(err);
        }
    }

    /**
     * Writes weekday keys 1 to 7 in order as "day:value," pieces, each with a trailing comma: {2:
     * 17, 4: 18} gives "2:17,4:18,". Keys outside 1 to 7 are left out, and an empty array gives an
     * empty string. parseReminderIndexes reads this form back.
     */
    public static String serializeWeekdayArray(SparseIntArray array) {
        StringBuilder sb = new StringBuilder();

        for (int i = 1; i <= 7; i += 1) {
            if (array.indexOfKey(i) >= 0) {
                sb.append(i);
                sb.append(":");
                sb.append(array.get(i));
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Calendar.SUNDAY through Calendar.SATURDAY are 1 through 7, so each case returns its own
     * input; any other value throws.
     */
    private int toWeekdayIndex(int weekday) throws Exception {
        switch (weekday) {
        case 1:
            return Calendar.SUNDAY;
        case 2:
            return Calendar.MONDAY;
        case 3:
            return Calendar.TUESDAY;
        case 4:
            return Calendar.WEDNESDAY;
        case 5:
            return Calendar.THURSDAY;
        case 6:
            return Calendar.FRIDAY;
        case 7:
            return Calendar.SATURDAY;
        default:
            throw new Exception("Value '" + weekday + "' not supported.");
        }
    }
}
