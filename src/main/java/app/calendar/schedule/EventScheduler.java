/*
 * Computes reminder times, display order, date-range checks and event kinds for a calendar app,
 * using only static methods. getNextReminder sends a stored date event to the daily, monthly or
 * yearly method according to its type name. Each of those, like the weekly method, checks
 * isReminderEnabled and builds the first occurrence with the event's time of day. It then
 * subtracts the reminder minutes, steps by its period until the time is not before fromDate, and
 * passes the result to clampToEnd. The validation methods throw ValidationException with a
 * localized message instead of returning false, and the kind lookups read the event repository.
 * Country calendars answer name days, days off and flag days, and weekday maps are parsed from
 * comma-separated key:value text.
 */
package app.calendar.schedule;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.common.enums.EventType;
import com.zallerel.tinycalendar.sl.dto.VBaseEvent;
import com.zallerel.tinycalendar.sl.dto.VRecurrentDateEvent;
import com.zallerel.tinycalendar.sl.dto.VRecurrentWeekEvent;
import com.zallerel.tinycalendar.sl.dto.VSingleEvent;

import app.billing.CalendarRegistry;
import app.billing.CountryCalendar;
import app.billing.EmptyCountryCalendar;
import app.prefs.Clock;
import app.prefs.PreferenceSettings;
import app.core.calendar.errors.ValidationException;
import app.core.calendar.model.Event;
import app.core.calendar.model.SingleEvent;
import app.core.calendar.model.StoredDateEvent;
import app.core.calendar.model.StoredWeeklyEvent;
import app.core.calendar.model.types.EventKind;
import app.data.EventRepositoryFactory;
import app.data.EventRepository;
import app.core.calendar.storage.query.keys.DateEventKey;
import app.core.calendar.storage.query.keys.SingleEventKey;
import app.core.calendar.storage.query.keys.WeeklyEventKey;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Has no fields, so every call depends only on its arguments, the current clock, the stored
 * preferences and the event repository.
 */
public class EventScheduler
{

    /**
     * Collects the dates of a weekly event that repeats every multiplier weeks on the weekdays
     * flagged true, starting from the first flagged day on or after fromDate. Days of the current
     * target week are checked one by one. Once the week number changes, the cursor jumps to the
     * first day of the week that lies count times multiplier weeks after the anchor week, and that
     * week becomes the new target. At least one flag must be true, or the initial search never
     * ends.
     */
    public static List<Date> listWeeklyReminderDates(Context context, Date fromDate, Date toDate,
            SparseBooleanArray weekdayFlags, int multiplier, Date startDate, Date endDate)
    {
        Calendar reminderDate = Calendar.getInstance();
        reminderDate.setTime(fromDate);
        
        /*
         * Locates the first date that corresponds to the
         * selected weekdays.
         */
        int weekday;
        while (true)
        {
            weekday = reminderDate.get(Calendar.DAY_OF_WEEK);
            
            // Keys are Calendar.DAY_OF_WEEK values, from 1 for Sunday to 7 for Saturday.
            // SparseBooleanArray.get returns false for a missing key, so unlisted weekdays count
            // as unset.
            if (weekdayFlags.get(weekday) == true)
            {
                break;
            }
            
            reminderDate.add(Calendar.DATE, 1);
        }
        
        // The first flagged day is the anchor that every later jump is measured from.
        Date startDateNew = reminderDate.getTime();
        
        // Holds the week number currently being filled; comparing it with the cursor's week shows
        // when the cursor has left that week.
        int firstWeekOfYear = reminderDate.get(Calendar.WEEK_OF_YEAR);
        
        List<Date> reminderDates = new ArrayList<Date>();
        // Moves from the anchor in steps of multiplier weeks and yields the week number of each
        // next target week, separately from the cursor.
        Calendar recurrance = Calendar.getInstance();
        recurrance.setTime(startDateNew);
        
        // Counts the jumps made so far; the n-th jump lands n times multiplier weeks after the
        // anchor week.
        int count = 1;
        
        // Runs while the cursor lies on or after startDate and on or before both toDate and
        // endDate, or while it is still before startDate, so days before the event begins do not
        // end the walk.
        while (isDayWithinSpans(startDate, endDate, fromDate, toDate, reminderDate.getTime()) || reminderDate.getTime().before(startDate))
        {
            int actualWeekOfYear = reminderDate.get(Calendar.WEEK_OF_YEAR);

            // Each day of the current week whose weekday flag is set is added here.
            if (actualWeekOfYear == firstWeekOfYear)
            {
                Date current = reminderDate.getTime();
                if (weekdayFlags.get(reminderDate.get(Calendar.DAY_OF_WEEK)))
                {
                    reminderDates.add(current);
                }
                // Moves one day on; the next pass notices a week change and takes the jump branch.
                reminderDate.add(Calendar.DATE, 1);
            }
            else
            {
                // The target advances by multiplier weeks on each jump, so it stays in step with
                // where the cursor lands below.
                recurrance.add(Calendar.WEEK_OF_YEAR, multiplier);
                firstWeekOfYear = recurrance.get(Calendar.WEEK_OF_YEAR);

                // The cursor restarts from the anchor and is aligned to the start of its week
                // before jumping, so each jump is measured from the same week rather than from the
                // previous jump.
                reminderDate.setTime(startDateNew);

                // Omstart
                PreferenceSettings settings = new PreferenceSettings(context);
                // Only Sunday, Monday and Saturday are handled; any other stored value leaves the
                // cursor on the anchor's own weekday.
                int firstDayInWeek = settings.getFirstDayInWeek();

                switch (firstDayInWeek)
                {
                    case Calendar.SUNDAY:
                        reminderDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        break;

                    case Calendar.MONDAY:
                        reminderDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;

                    case Calendar.SATURDAY:
                        reminderDate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        break;
                }

                // Example with multiplier 2 and the anchor in week 10: count 1 moves the aligned
                // anchor to week 12 and count 2 to week 14, matching the target weeks produced by
                // recurrance.
                reminderDate.add(Calendar.WEEK_OF_YEAR, count * multiplier);
                count++;
            }
        }

        return reminderDates;
    }

    /**
     * Returns the next positive time that the user will be reminded
     * of this event.
     * Returns null if there is no next reminding time.
     *
     * @param event
     * @return
     * @throws Exception
     */
    public static Date getNextReminder(StoredDateEvent event) throws Exception
    {
        // The current time from Clock is the lower bound, so the result is the first reminder at
        // or after now.
        Date fromDate = Clock.now();

        // The event type name selects daily, monthly or yearly stepping; any other name reaches
        // the exception below.
        if (event.getEventTypeName().equals(EventType.RecurrentDailyEvent.toString()))
        {
            return getNextDailyReminder(event, fromDate);
        }
        else
            if (event.getEventTypeName().equals(EventType.RecurrentMonthlyEvent.toString()))
            {
                return getNextMonthlyReminder(event, fromDate);
            }
            else
                if (event.getEventTypeName().equals(EventType.RecurrentYearlyEvent.toString()))
                {
                    return getNextYearlyReminder(event, fromDate);
                }

        throw new Exception("Is not supported");
    }

    /**
     * Returns the next positive date that a user will be reminded of
     * this event.
     * Returns null if no more reminding of this event exists.
     *
     * @param event
     * @return
     * @throws Exception
     */
    public static Date getSingleReminder(SingleEvent event, Date fromDate) throws Exception
    {
        // A disabled reminder is reported by throwing; null is reserved for a reminder that has
        // already passed.
        if (!isReminderEnabled(event.isOpenEnded(), event.getReminderOption()))
        {
            throw new Exception("User does not want a reminder for this event");
        }

        Date date = millisToDate(event.getStartTime());

        Calendar reminderDate = Calendar.getInstance();
        reminderDate.setTime(date);

        // Example: a start at 10:00 with reminderOption 15 gives a reminder at 09:45.
        reminderDate.add(Calendar.MINUTE, event.getReminderOption() * -1);

        // A single event never repeats, so a reminder before fromDate yields null instead of being
        // moved forward.
        if (reminderDate.getTime().before(fromDate))
        {
            return null;
        }

        return reminderDate.getTime();
    }

    /**
     * Puts the time of day from startTime on the start date, subtracts the reminder minutes and
     * adds whole days until the time is no longer before fromDate. The end date is inclusive and
     * is compared as an exact instant.
     */
    public static Date getNextDailyReminder(StoredDateEvent event, Date fromDate) throws Exception
    {
        if (!isReminderEnabled(event.isOpenEnded(), event.getReminderOption()))
        {
            throw new Exception("User doesn´t want a reminder for this event");
        }

        Date date = withTimeOfDay(event.getStartDate(), event.getStartTime());

        Calendar reminderDate = Calendar.getInstance();
        reminderDate.setTime(date);

        reminderDate.add(Calendar.MINUTE, event.getReminderOption() * -1);

        // Example: a first reminder at 09:45 on the 1st and fromDate at 12:00 on the 3rd step
        // through the 2nd and the 3rd and give 09:45 on the 4th.
        while (reminderDate.getTime().before(fromDate))
        {
            reminderDate.add(Calendar.DATE, 1);
        }

        // Returns null once the stepped reminder falls after the end date; a null end date makes
        // clampToEnd throw.
        return clampToEnd(reminderDate.getTime(), event.getEndDate());
    }

    /**
     * Works like the daily case, but the first occurrence comes from nextMonthlyOccurrence on the
     * event's day of month and the reminder steps by months.
     */
    public static Date getNextMonthlyReminder(StoredDateEvent event, Date fromDate) throws Exception
    {
        if (!isReminderEnabled(event.isOpenEnded(), event.getReminderOption()))
        {
            throw new Exception("User doesn´t want a reminder for this event");
        }

        Date date = nextMonthlyOccurrence(event.getStartDate(), event.getStartTime(), event.getDay());

        Calendar reminderDate = Calendar.getInstance();
        reminderDate.setTime(date);

        reminderDate.add(Calendar.MINUTE, event.getReminderOption() * -1);

        // Kept fixed so that each month step starts again from the first reminder.
        Date firstReminder = reminderDate.getTime();
        int months = 0;
        while (reminderDate.getTime().before(fromDate))
        {
            // Months are counted from the first reminder, so the 31st falls on the last day of a
            // shorter month and on the 31st again after it.
            reminderDate.setTime(firstReminder);
            reminderDate.add(Calendar.MONTH, ++months);
        }

        return clampToEnd(reminderDate.getTime(), event.getEndDate());
    }

    /**
     * Builds the occurrence on the given day in startDate's month, with the time of day from
     * toTimeInMillis, and moves it one month on if it is earlier than startDate. Calendar.MONTH is
     * zero-based, hence the plus one for createDate. Example: a start on the 20th with day 5 gives
     * the 5th of the following month.
     */
    public static Date nextMonthlyOccurrence(Date startDate, long toTimeInMillis, int day)
    {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(startDate);

        int year = startTime.get(Calendar.YEAR);
        int month = startTime.get(Calendar.MONTH);

        Date date = DateUtils.createDate(year, month + 1, day);

        date = withTimeFromMillis(date, toTimeInMillis);

        Calendar nextTime = Calendar.getInstance();
        nextTime.setTime(date);

        if (nextTime.getTime().before(startDate))
        {
            nextTime.add(Calendar.MONTH, 1);
        }

        return nextTime.getTime();
    }

    /**
     * Finds the first reminder at or after fromDate for one weekday of a weekly event, stepping by
     * the event's week frequency. That frequency must be at least 1, or the loop never moves
     * forward.
     */
    public static Date getNextWeeklyReminder(StoredWeeklyEvent event, int dayOfWeek, Date fromDate)
        throws Exception
    {
        if (!isReminderEnabled(event.isOpenEnded(), event.getReminderOption()))
        {
            throw new Exception("User doesn´t want a reminder for this event");
        }

        Date date = nextWeeklyOccurrence(event.getStartDate(), dayOfWeek, event.getStartTime());

        Calendar reminderDate = Calendar.getInstance();
        reminderDate.setTime(date);

        reminderDate.add(Calendar.MINUTE, event.getReminderOption() * -1);

        while (reminderDate.getTime().before(fromDate))
        {
            reminderDate.add(Calendar.WEEK_OF_YEAR, event.getWeekFrequency());
        }

        return clampToEnd(reminderDate.getTime(), event.getEndDate());
    }

    /**
     * Moves startDate to the requested Calendar.DAY_OF_WEEK within its own calendar week, then
     * forward in 7-day steps until it is not before startDate, and finally sets hour and minute
     * from toTimeInMillis. Example: with weeks starting on Sunday or Monday, a Wednesday start
     * asked for Monday first lands on the earlier Monday and is moved to the next one.
     */
    public static Date nextWeeklyOccurrence(Date startDate, int dayOfWeek, long toTimeInMillis)
    {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(startDate);

        startTime.set(Calendar.DAY_OF_WEEK, dayOfWeek);

        if (startTime.getTime().before(startDate))
        {
            do
            {
                startTime.add(Calendar.DATE, 7);
            }
            while (startTime.getTime().before(startDate));
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(toTimeInMillis);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        return DateUtils.withTime(startTime.getTime(), hour, minute);
    }

    /**
     * Steps whole years from the occurrence built by nextYearlyOccurrence. Unlike the monthly
     * case, each year is added to the running value, so a reminder moved from 29 February to 28
     * February stays on the 28th in later years.
     */
    public static Date getNextYearlyReminder(StoredDateEvent event, Date fromDate)
        throws Exception
    {
        if (!isReminderEnabled(event.isOpenEnded(), event.getReminderOption()))
        {
            throw new Exception("User doesn´t want a reminder for this event");
        }

        Date date = nextYearlyOccurrence(event.getStartDate(), event.getStartTime(), event.getMonth(), event.getDay());

        Calendar reminderDate = Calendar.getInstance();
        reminderDate.setTime(date);

        reminderDate.add(Calendar.MINUTE, event.getReminderOption() * -1);

        while (reminderDate.getTime().before(fromDate))
        {
            reminderDate.add(Calendar.YEAR, 1);
        }

        return clampToEnd(reminderDate.getTime(), event.getEndDate());
    }

    /**
     * Keeps a reminder only when it is at or before the end date, compared as exact instants, and
     * returns null when it is after. Both arguments are required; a null throws a
     * RuntimeException.
     */
    private static Date clampToEnd(Date date, Date endDate)
    {
        if (date == null)
        {
            throw new RuntimeException("nextDate is null");
        }
        
        if (endDate == null)
        {
            throw new RuntimeException("toDate is null");
        }
        
        if (date.equals(endDate) || date.before(endDate))
        {
            return date;
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds the occurrence in startDate's year on the given month and day, with the time from
     * toTimeInMillis, and moves it a year on if it is earlier than startDate. month goes to
     * createDate unchanged, so it uses the same numbering that nextMonthlyOccurrence produces with
     * its plus one.
     */
    public static Date nextYearlyOccurrence(Date startDate, long toTimeInMillis, int month, int dayOfMonth)
    {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(startDate);

        int year = startTime.get(Calendar.YEAR);

        Date date = DateUtils.createDate(year, month, dayOfMonth);

        date = withTimeFromMillis(date, toTimeInMillis);

        Calendar nextTime = Calendar.getInstance();
        nextTime.setTime(date);

        if (nextTime.getTime().before(startDate))
        {
            nextTime.add(Calendar.YEAR, 1);
        }

        return nextTime.getTime();
    }

    /**
     * Looks up the country calendar for the ISO code and returns its description for the date's
     * month and day, or an empty string when it has none.
     */
    public static String getNameDays(Date date, String countryIso)
    {
        CountryCalendar countryCalendar = CalendarRegistry.forCountry(countryIso);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        
        // Calendar.MONTH is zero-based, while the country calendar is asked with months counted
        // from 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        String desc = countryCalendar.getDescription(month, day);
        
        if (desc == null)
        {
            desc = "";
        }
        
        return desc;
    }

    /**
     * month counts from 1 and indexes the months string array at month minus 1; 0 or a value past
     * the array's length throws ArrayIndexOutOfBoundsException.
     */
    public static String getMonthName(Context context, int month)
    {
        return context.getResources().getStringArray(R.array.months)[month - 1];
    }

    public static boolean isDayOff(Date date, String countryIso)
    {
        // Asks the country calendar for the ISO code whether the date is a day off.
        CountryCalendar countryCalendar = CalendarRegistry.forCountry(countryIso);
        
        // An EmptyCountryCalendar never matches, so it is answered before the calendar is asked.
        if (countryCalendar instanceof EmptyCountryCalendar)
        {
            return false;
        }
        
        return countryCalendar.isDayOff(date);
    }

    /**
     * Sorts a list of events by their date.
     * And then header, if the date is the same.
     *
     * @param result
     */
    public static void sortByDisplayDate(List<VBaseEvent> result)
    {
        // Insertion sort into a new list. Each event goes before the first entry with a later
        // display date, or with the same date and a larger header; if there is no such entry, it
        // goes to the end. Events with equal date and header keep their input order. Every element
        // must be one of the three view types, since a null display date cannot be compared.
        List<VBaseEvent> sorted = new ArrayList<VBaseEvent>();

        for (int i = 0; i < result.size(); i++)
        {
            VBaseEvent newEvent = result.get(i);

            Date newDate = getDisplayDate(newEvent);

            if (i == 0)
            {
                // First element in list
                sorted.add(newEvent);
            }
            else
            {
                for (int j = 0; j < sorted.size(); j++)
                {
                    VBaseEvent old = sorted.get(j);

                    Date oldDate = getDisplayDate(old);

                    if (newDate.before(oldDate))
                    {
                        sorted.add(j, newEvent);
                        break;
                    }
                    else
                        if (newDate.equals(oldDate))
                        {
                            // String.compareTo is case-sensitive, so headers starting with
                            // uppercase letters sort before lowercase ones.
                            int compare = newEvent.getHeader().compareTo(old.getHeader());

                            if (compare < 0)
                            {
                                sorted.add(j, newEvent);
                                break;
                            }
                        }

                    // Reaching the last entry without an insert appends the event. The break is
                    // needed because the list has just grown: the next pass would compare the
                    // event with itself and append it again without end.
                    if (j == sorted.size() - 1)
                    {
                        sorted.add(newEvent);
                        break;
                    }
                }

            }
        }

        // The caller's list is refilled in place, so existing references to it see the sorted
        // order; an empty input stays empty.
        result.clear();
        result.addAll(sorted);
    }

    /**
     * Checks the day against three bounds: on or after from, and on or before both fromEnd and to.
     * Equality is tested on the ISO date string, so a same-day match counts whatever the time of
     * day.
     */
    private static boolean isDayWithinSpans(Date from, Date to, Date fromStart, Date fromEnd, Date dayOfMonth)
    {
        // Cheking that day is within the span of dates (from - to)
        boolean onOrAfterStartDate = false;

        if (DateUtils.formatIsoDate(dayOfMonth).equals(
            DateUtils.formatIsoDate(from))
            || dayOfMonth.after(from))
        {
            onOrAfterStartDate = true;
        }

        boolean onOrBeforeEndDate = false;

        if ((dayOfMonth.before(fromEnd)
            || DateUtils.formatIsoDate(dayOfMonth).equals(
                DateUtils.formatIsoDate(fromEnd)))
            && (dayOfMonth.before(to)
                || DateUtils.formatIsoDate(dayOfMonth).equals(
                    DateUtils.formatIsoDate(to))))
        {
            onOrBeforeEndDate = true;
        }

        if (onOrAfterStartDate && onOrBeforeEndDate)
        {
            return true;
        }

        return false;
    }

    /**
     * Gives the moment an event is shown at. All-day events use midnight of the day in their start
     * time. Others use the calendar date with the hour and minute of the start time: a calendar
     * date on the 5th and a start time of 14:30 on the 1st give 14:30 on the 5th. Any other event
     * type gives null.
     */
    public static Date getDisplayDate(VBaseEvent event)
    {
        Date displayDate = null;

        Calendar toTime = Calendar.getInstance();

        if (event instanceof VSingleEvent)
        {
            VSingleEvent singleEvent = (VSingleEvent) event;

            if (isAllDayEvent(singleEvent, singleEvent.getCalendarDate()))
            {
                displayDate = startOfDay(singleEvent.getStartTime());
            }
            else
            {
                toTime.setTimeInMillis(singleEvent.getStartTime());
                int hour = toTime.get(Calendar.HOUR_OF_DAY);
                int minute = toTime.get(Calendar.MINUTE);

                displayDate = DateUtils.withTime(singleEvent.getCalendarDate(), hour, minute);
            }

        }
        else
            if (event instanceof VRecurrentWeekEvent)
            {
                VRecurrentWeekEvent recurrentEvent = (VRecurrentWeekEvent) event;

                if (isAllDayEvent(recurrentEvent, recurrentEvent.getCalendarDate()))
                {
                    displayDate = startOfDay(recurrentEvent.getStartTime());
                }
                else
                {
                    toTime.setTimeInMillis(recurrentEvent.getStartTime());
                    int hour = toTime.get(Calendar.HOUR_OF_DAY);
                    int minute = toTime.get(Calendar.MINUTE);

                    displayDate = DateUtils.withTime(recurrentEvent.getCalendarDate(), hour, minute);
                }
            }
            else
                if (event instanceof VRecurrentDateEvent)
                {
                    VRecurrentDateEvent dateEvent = (VRecurrentDateEvent) event;

                    if (isAllDayEvent(dateEvent, dateEvent.getCalendarDate()))
                    {
                        displayDate = startOfDay(dateEvent.getStartTime());
                    }
                    else
                    {
                        toTime.setTimeInMillis(dateEvent.getStartTime());
                        int hour = toTime.get(Calendar.HOUR_OF_DAY);
                        int minute = toTime.get(Calendar.MINUTE);

                        displayDate = DateUtils.withTime(dateEvent.getCalendarDate(), hour, minute);
                    }
                }

        return displayDate;
    }

    /**
     * Start of day 00:00.
     *
     * @param time
     * @return
     */
    private static Date startOfDay(long time)
    {
        // Works in the default time zone of Calendar.getInstance, clearing every field below the
        // day.
        Calendar specified = Calendar.getInstance();
        specified.setTimeInMillis(time);

        specified.set(Calendar.HOUR_OF_DAY, 0);
        specified.set(Calendar.MINUTE, 0);
        specified.set(Calendar.SECOND, 0);
        specified.set(Calendar.MILLISECOND, 0);

        return specified.getTime();
    }

    /**
     * Single and date events count as all-day when their start time is 00:00, judged by hour and
     * minute only. Weekly events also count when their end time is exactly 24 hours after their
     * start.
     */
    private static boolean isAllDayEvent(VBaseEvent event, Date date)
    {
        boolean isAllDay = false;

        if (event instanceof VSingleEvent)
        {
            VSingleEvent si = (VSingleEvent) event;

            Calendar fromTime = Calendar.getInstance();
            fromTime.setTimeInMillis(si.getStartTime());
            int hours1 = fromTime.get(Calendar.HOUR_OF_DAY);
            int minutes1 = fromTime.get(Calendar.MINUTE);

            if (hours1 == 0 && minutes1 == 0)
            {
                isAllDay = true;
            }

        }
        else
            if (event instanceof VRecurrentWeekEvent)
            {
                VRecurrentWeekEvent re = (VRecurrentWeekEvent) event;

                // We check if it is 24 hours, and also if it starts at 00:00
                Calendar toTime = Calendar.getInstance();
                toTime.setTime(event.getStartDate());
                toTime.add(Calendar.HOUR, 24);
                toTime.set(Calendar.HOUR_OF_DAY, 0);
                toTime.set(Calendar.MINUTE, 0);
                toTime.set(Calendar.SECOND, 0);
                toTime.set(Calendar.MILLISECOND, 0);

                Date withTime = toTime.getTime();

                long millisWithTime = withTime.getTime();
                long millisStartDate = event.getStartDate().getTime();
                // A span of exactly 24 * 60 * 60 * 1000 = 86,400,000 milliseconds returns true at
                // once.
                long diff = re.getToTime() - re.getStartTime();

                if (diff == 24 * 60 * 60 * 1000)
                {
                    return true;
                }

                toTime = Calendar.getInstance();
                toTime.setTimeInMillis(re.getStartTime());
                int hours1 = toTime.get(Calendar.HOUR_OF_DAY);
                int minutes1 = toTime.get(Calendar.MINUTE);

                if (hours1 == 0 && minutes1 == 0)
                {
                    isAllDay = true;
                }

            }
            else
                if (event instanceof VRecurrentDateEvent)
                {
                    VRecurrentDateEvent rde = (VRecurrentDateEvent) event;

                    Calendar fromTime = Calendar.getInstance();
                    fromTime.setTimeInMillis(rde.getStartTime());
                    int hours1 = fromTime.get(Calendar.HOUR_OF_DAY);
                    int minutes1 = fromTime.get(Calendar.MINUTE);

                    if (hours1 == 0 && minutes1 == 0)
                    {
                        isAllDay = true;
                    }
                }

        return isAllDay;
    }

    /**
     * Builds the date from year, month and day and tests it against from and to inclusively. The
     * test compares exact instants, so the time part of from and to matters.
     */
    private static boolean isWithinRange(Date from, Date to, int year, int month, int day)
    {
        Date cur = DateUtils.createDate(year, month, day);

        if (cur.after(from) || cur.equals(from))
        {
            if (cur.before(to) || cur.equals(to))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the given day lies within fromTime to toTime and that span also overlaps the range
     * from to to, as decided by overlapsRange with includeEndDate passed through.
     */
    public static boolean isEventInRange(Date from, Date to, Date fromTime, Date toTime, int year, int month, int day, boolean includeEndDate)
    {
        if (isWithinRange(fromTime, toTime, year, month, day))
        {
            if (overlapsRange(from, to, fromTime, toTime, includeEndDate))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks that the end date is not before the start date, unless there is no end date.
     */
    private static boolean validateDailyRange(Context context, Date startDate, Date endDate, boolean noEndDate)
        throws ValidationException
    {
        // Without an end date any start is valid and endDate is never read, so it may be null
        // here.
        if (noEndDate)
        {
            return true;
        }

        if (endDate.before(startDate))
        {
            throw new ValidationException(context, R.string.end_date_cannot_be_before_start_date);
        }

        return true;
    }

    /**
     * Routes to the check for the iteration's frequency. Each check either returns true or throws,
     * so a normal return is always true.
     */
    public static boolean validateRange(Context context, Date startDate, Date endDate, String iteration,
            Integer month, Integer day, boolean noEndDate) throws Exception
    {
        if (iteration.equals(EventType.RecurrentDailyEvent.toString()))
        {
            return validateDailyRange(context, startDate, endDate, noEndDate);
        }
        else
            if (iteration.equals(EventType.RecurrentMonthlyEvent.toString()))
            {
                // The monthly check unboxes day with intValue for each month it tests, so day must
                // not be null when an end date is set.
                return validateMonthlyRange(context, startDate, endDate, day, noEndDate);
            }
            else
                if (iteration.equals(EventType.RecurrentYearlyEvent.toString()))
                {
                    return validateYearlyRange(context, startDate, endDate, month, day, noEndDate);
                }

        throw new Exception("Is not supported: " + iteration);
    }

    /**
     * Checks that at least one monthly occurrence on the given day lies between
     * the start and end date.
     */
    private static boolean validateMonthlyRange(Context context, Date startDate, Date endDate, Integer day,
            boolean noEndDate) throws ValidationException
    {
        if (noEndDate)
        {
            return true;
        }

        if (endDate.before(startDate))
        {
            throw new ValidationException(context, R.string.end_date_cannot_be_before_start_date);
        }

        // Each month from DateUtils.listMonths is moved to the requested day and accepted once it
        // falls between the start and end dates, inclusive by ISO day. Example: a start on the
        // 20th, an end on the 10th of the next month and day 15 give one candidate before the
        // start and one after the end, so validation fails.
        for (Date month : DateUtils.listMonths(startDate, endDate))
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(month);
            calendar.set(Calendar.DAY_OF_MONTH, day.intValue());

            Date date = calendar.getTime();

            if ((DateUtils.formatIsoDate(startDate).equals(DateUtils.formatIsoDate(date)) || startDate.before(date))
                    && (DateUtils.formatIsoDate(endDate).equals(DateUtils.formatIsoDate(date)) || endDate.after(date)))
            {
                return true;
            }
        }

        throw new ValidationException(context, R.string.date_is_not_in_range);
    }

    /**
     * Checks that at least one yearly occurrence on the given month and day lies
     * between the start and end date.
     */
    private static boolean validateYearlyRange(Context context, Date startDate, Date endDate, Integer month,
            Integer day, boolean noEndDate) throws ValidationException
    {
        if (noEndDate)
        {
            return true;
        }

        if (endDate.before(startDate))
        {
            throw new ValidationException(context, R.string.end_date_cannot_be_before_start_date);
        }

        // Applies the same test with one candidate per year from DateUtils.listYears. Example: a
        // start on 1 March, an end on 1 February of the next year and 15 February give one
        // candidate before the start and one after the end, so validation fails.
        for (Integer year : DateUtils.listYears(startDate, endDate))
        {
            Date date = DateUtils.createDate(year, month, day);

            if ((DateUtils.formatIsoDate(startDate).equals(DateUtils.formatIsoDate(date)) || startDate.before(date))
                    && (DateUtils.formatIsoDate(endDate).equals(DateUtils.formatIsoDate(date)) || endDate.after(date)))
            {
                return true;
            }
        }

        throw new ValidationException(context, R.string.date_is_not_in_range);
    }

    /**
     * Decides whether an event span touches the range. With includeEndDate, a start strictly
     * inside the range is enough. Otherwise fromDate covers events that end inside the range, on
     * or before its end day. toDate covers events that end after the range end while starting on
     * the range's first day or before its end. Same-day tests compare ISO date strings; the others
     * compare exact instants.
     */
    public static boolean overlapsRange(Date rangeStart, Date rangeEnd, Date eventStart, Date eventEnd, boolean includeEndDate)
    {
        if (includeEndDate && eventStart.after(rangeStart) && eventStart.before(rangeEnd))
        {
            return true;

        }
        else
        {
            // From

            boolean fromDate = false;

            if (
                DateUtils.formatIsoDate(rangeStart).equals(
                    DateUtils.formatIsoDate(eventStart))
                    &&

                DateUtils.formatIsoDate(rangeEnd).equals(
                    DateUtils.formatIsoDate(eventEnd)))
            {
                fromDate = true;
                
            }
            else
            if (
                DateUtils.formatIsoDate(rangeStart).equals(
                    DateUtils.formatIsoDate(eventStart))
                        &&
                        eventEnd.before(rangeEnd))
            {
                fromDate = true;
                
            }
            else
            if (
                eventStart.after(rangeStart)
                    &&
                DateUtils.formatIsoDate(rangeEnd).equals(
                    DateUtils.formatIsoDate(eventEnd)))
            {
                fromDate = true;
                
            }
            else
            if (eventStart.after(rangeStart) &&
                eventEnd.before(rangeEnd))
            {
                fromDate = true;
            }
            else
            if (
                eventStart.before(rangeStart)
                && eventEnd.before(rangeEnd)
                && eventEnd.after(rangeStart))
            {
                fromDate = true;
            }
            else
            if (
                eventStart.before(rangeStart)
                &&
                    DateUtils.formatIsoDate(rangeEnd).equals(
                            DateUtils.formatIsoDate(eventEnd)))
            {
                fromDate = true;
            }

            // To
            boolean toDate = false;

            if (
                DateUtils.formatIsoDate(rangeStart).equals(
                        DateUtils.formatIsoDate(eventStart))
                    &&
                eventEnd.after(rangeEnd))
            {
                toDate = true;
                
            }
            else
            if (
                eventStart.after(rangeStart)
                    &&
                eventEnd.after(rangeEnd)
                    &&
                eventStart.before(rangeEnd))
            {
                toDate = true;
            }
            else
            if (
                eventStart.before(rangeStart)
                    &&
                eventEnd.after(rangeEnd)
                    &&
                eventStart.before(rangeEnd))
            {
                toDate = true;
            }

            // Example for a range from the 1st to the 31st: an event from the 20th of the month
            // before to the 10th sets fromDate, one from the 5th to the 2nd of the next month sets
            // toDate, and one ending before the 1st sets neither.
            if (fromDate || toDate)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the specified day with the time of day taken from timeInMillis.
     *
     * @param currentDay
     * @param timeInMillis
     * @return
     */
    public static Date withTimeMillis(Date currentDay, long timeInMillis)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);

        // Only hour and minute are taken, in the default time zone; the seconds of timeInMillis
        // are not carried over.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        return DateUtils.withTime(currentDay, hour, minute);
    }

    /**
     * Parses text such as "2:1,3:0" into int keys and int values. An empty string or a pair
     * without a colon throws, because parseInt or the array index fails. A repeated key keeps its
     * last value.
     */
    public static SparseIntArray parseIntMap(String text)
    {
        String[] pairs = text.split(",");

        SparseIntArray weekdays = new SparseIntArray();

        for (String day : pairs)
        {
            String[] keyAndValue = day.split(":");
            int key = Integer.parseInt(keyAndValue[0]);
            int value = Integer.parseInt(keyAndValue[1]);

            weekdays.put(key, value);
        }

        return weekdays;
    }

    /**
     * The daily reminder uses this to put the event's time of day on its start date; a date on the
     * 3rd with millis at 08:15 gives 08:15 on the 3rd.
     */
    public static Date withTimeOfDay(Date date, long timeInMillis)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return DateUtils.withTime(date, hour, minute);
    }

    /**
     * Does the same hour-and-minute transfer for the monthly and yearly occurrence builders.
     */
    private static Date withTimeFromMillis(Date date, long timeInMillis)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        return DateUtils.withTime(date, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Gets a text with the date and time of the specified reminder, on standardized
     * format.
     *
     * @param context
     * @param allDay
     * @param startDate
     * @param reminderInMinutes
     * @param reminderDate
     * @return
     */
    public static String buildReminderText(Context context, boolean allDay,
            Date startDate, int reminderInMinutes, Date reminderDate)
    {
        // Also show time information
        // Show time
        // Display "Today"
        // Otherwise the date

        String time = DateUtils.formatTime(allDay, startDate);

        // An offset of 0 is labelled as now whatever reminderDate is. Otherwise the date part is
        // today, tomorrow or the ISO date, followed by the formatted time of startDate.
        if (reminderInMinutes == 0)
        {
            return context.getResources().getString(R.string.now) + ", " + time;
            
        }
        else
        if (DateUtils.isToday(reminderDate))
        {
            return context.getResources().getString(R.string.today) + ", " + time;
            
        }
        else
        if (DateUtils.isTomorrow(reminderDate))
        {
            return context.getResources().getString(R.string.tomorrow) + ", " + time;
            
        }
        else
        {
            return DateUtils.formatIsoDate(reminderDate) + ", " + time;
        }
    }

    public static boolean isFlagDay(Date currentDay, String countryIso)
    {
        // Asks the country calendar for the ISO code whether the day is a flag day.
        CountryCalendar countryCalendar = CalendarRegistry.forCountry(countryIso);
        
        // An EmptyCountryCalendar never matches, so it is answered before the calendar is asked.
        if (countryCalendar instanceof EmptyCountryCalendar)
        {
            return false;
        }
        
        return countryCalendar.isFlagDay(currentDay);
    }

    /**
     * Gives the kind of an edited occurrence from its parent id. A parent id starting with RWE
     * means a weekly parent. One starting with RDE makes the parent date event load so its
     * frequency is known. Anything else throws, and the parent id must not be null.
     */
    public static EventKind getChangedKind(Context context, Event e) throws Exception
    {
        EventKind kind;

        if (e.getParentId().startsWith("RWE"))
        {
            kind = EventKind.ChangedRecurrentWeeklyEvent;
        }
        else
            if (e.getParentId().startsWith("RDE"))
            {
                kind = getChangedRecurrenceKind(context, e);
            }
        else
        {
            throw new Exception("Is not supported:" + e.getParentId());
        }

        return kind;
    }

    /**
     * Loads the stored date event by the event's own id and maps its iteration name to the daily,
     * monthly or yearly kind; any other name throws. Each call opens a new repository through the
     * factory.
     */
    public static EventKind getRecurrenceKind(Context context, Event e)
            throws Exception
    {
        EventKind kind;
        EventRepository adapter = EventRepositoryFactory.create(context);

        VRecurrentDateEvent event = adapter.getDateEvent(
                new DateEventKey(e.getId()));

        if (event.getIteration().equals(EventType.RecurrentDailyEvent.toString()))
        {
            kind = EventKind.RecurrentDailyEvent;
        }
        else
            if (event.getIteration().equals(
                    EventType.RecurrentMonthlyEvent.toString()))
            {
                kind = EventKind.RecurrentMonthlyEvent;
            }
            else
                if (event.getIteration().equals(
                        EventType.RecurrentYearlyEvent.toString()))
                {
                    kind = EventKind.RecurrentYearlyEvent;
                }
                else
                {
                    throw new Exception("Is not supported: "
                            + event.getIteration());
                }

        return kind;
    }

    /**
     * Uses the same mapping as getRecurrenceKind, but loads the date event by the parent id and
     * returns the changed variants.
     */
    public static EventKind getChangedRecurrenceKind(Context context, Event e)
            throws Exception
    {
        EventKind kind;

        EventRepository adapter = EventRepositoryFactory.create(context);

        VRecurrentDateEvent event = adapter.getDateEvent(
                new DateEventKey(e.getParentId()));

        if (event.getIteration().equals(EventType.RecurrentDailyEvent.toString()))
        {
            kind = EventKind.ChangedRecurrentDailyEvent;
        }
        else
            if (event.getIteration().equals(
                    EventType.RecurrentMonthlyEvent.toString()))
            {
                kind = EventKind.ChangedRecurrentMonthlyEvent;
            }
            else
                if (event.getIteration().equals(
                        EventType.RecurrentYearlyEvent.toString()))
                {
                    kind = EventKind.ChangedRecurrentYearlyEvent;
                }
                else
                {
                    throw new Exception("Is not supported: "
                            + event.getIteration());
                }

        return kind;
    }

    /**
     * Gets the kind of the specified stored event.
     *
     * @param stored
     * @return
     * @throws Exception
     */
    public static EventKind getEventKind(Context context, Event stored) throws Exception
    {
        EventKind kind = null;

        // A single event with a parent id is an edited occurrence of a recurring event; without
        // one it is a plain single event. Weekly events need no lookup, while date events are
        // resolved through the repository. The class tests run in this order, so a match on an
        // earlier test decides the kind.
        if (stored instanceof SingleEvent)
        {
            if (((SingleEvent) stored).getParentId() != null)
            {
                kind = getChangedKind(context, stored);
            }
            else
            {
                kind = EventKind.SingleEvent;
            }
        }
        else
            if (stored instanceof StoredWeeklyEvent)
            {
                kind = EventKind.RecurrentWeeklyEvent;
            }
            else
                if (stored instanceof StoredDateEvent)
                {
                    kind = getRecurrenceKind(context, stored);
                }
                else
                {
                    throw new Exception("Is not supported");
                }

        return kind;
    }

    public static boolean isReminderEnabled(boolean isTemplate, int minutesBefore)
    {
        // The reminder is off when the first flag is set or the minutes are -1. Example: (false,
        // 0) is on, with the reminder at the event time itself, while (false, -1) and (true, 15)
        // are off.
        return !(isTemplate || minutesBefore == -1);
    }

    /**
     * Returns integer index that represents the selected week of year.
     */
    public static int getWeekOfYear(Context context, Date date)
    {
        Calendar calendar = Calendar.getInstance();
        // A first week needs at least four of its days in the new year. With weeks starting on
        // Monday this gives the ISO 8601 numbering, where week 1 holds the first Thursday.
        calendar.setMinimalDaysInFirstWeek(4);

        PreferenceSettings preferences = new PreferenceSettings(context);
        // Only Sunday, Monday and Saturday are applied; any other stored value keeps the locale's
        // first day of week.
        int dayIndex = preferences.getFirstDayInWeek();

        switch (dayIndex)
        {
            case Calendar.SUNDAY:
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                break;
            case Calendar.MONDAY:
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                break;
            case Calendar.SATURDAY:
                calendar.setFirstDayOfWeek(Calendar.SATURDAY);
                break;
        }

        calendar.setTime(date);

        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Returns a SparseBooleanArray of the specified string.
     */
    public static SparseBooleanArray parseWeekdayFlagsChecked(String text)
    {
        // Parses pairs such as "1:1,2:0" into weekday keys and flags; only the value "1" means
        // true, and any other value means false. An empty string or a pair without a colon throws.
        String[] days = text.split(",");

        SparseBooleanArray booleanArray = new SparseBooleanArray();

        for (String day : days)
        {
            String[] keyAndValue = day.split(":");
            int index = Integer.parseInt(keyAndValue[0]);
            boolean booleanValue = keyAndValue[1].equals("1");

            if (booleanArray.indexOfKey(index) <= 0)
            {
                booleanArray.put(index, booleanValue);
            }
        }

        return booleanArray;
    }

    /**
     * Returns a SparseBooleanArray of the specified string.
     */
    public static SparseBooleanArray parseWeekdayFlags(String text)
    {
        // Parses the same way as parseWeekdayFlagsChecked, with the same indexOfKey test before
        // each put.
        String[] days = text.split(",");

        SparseBooleanArray booleanArray = new SparseBooleanArray();

        for (String day : days)
        {
            String[] keyAndValue = day.split(":");
            int index = Integer.parseInt(keyAndValue[0]);
            boolean booleanValue = keyAndValue[1].equals("1");

            if (booleanArray.indexOfKey(index) <= 0)
            {
                booleanArray.put(index, booleanValue);
            }
        }
        
        return booleanArray;
    }

    /**
     * Puts every pair with no test, so a repeated key keeps its last flag.
     */
    public static SparseBooleanArray parseWeekdayFlagsUnchecked(String text)
    {
        String[] days = text.split(",");

        SparseBooleanArray booleanArray = new SparseBooleanArray();

        for (String day : days)
        {
            String[] keyAndValue = day.split(":");
            int index = Integer.parseInt(keyAndValue[0]);
            boolean booleanValue = keyAndValue[1].equals("1");

            booleanArray.put(index, booleanValue);
        }
        
        return booleanArray;
    }

    public static Date millisToDate(long millis)
    {
        // Wraps epoch milliseconds in a Date through a Calendar; the instant itself is unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.getTime();
    }

    public static String buildReminderLabel(Context context, boolean allDay, VBaseEvent event, Date currentDate)
    {
        // When the reminder is on, its minutes are added to currentDate to reach the date the
        // label names. Example: currentDate 23:50 with 15 minutes gives 00:05 on the next day, so
        // the label says tomorrow when shown the same day. With -1 minutes currentDate is used
        // unchanged and the label never says now.
        Calendar reminderStart = Calendar.getInstance();
        reminderStart.setTime(currentDate);

        if (isReminderEnabled(event.isTemplate(), event.getReminderInMinutes()))
        {
            reminderStart.add(Calendar.MINUTE, event.getReminderInMinutes());
        }

        return buildReminderText(context, allDay, new Date(event.getStartTime()), event.getReminderInMinutes(), reminderStart.getTime());
    }

    public static VBaseEvent createEventFor(Event stored)
    {
        // Returns an empty view object matching the stored event's class, tested in the order
        // single, weekly, date; any other class gives null.
        VBaseEvent newEvent = null;

        if (stored instanceof SingleEvent)
        {
            newEvent = new VSingleEvent();

        }
        else
            if (stored instanceof StoredWeeklyEvent)
            {
                newEvent = new VRecurrentWeekEvent();

            }
            else
                if (stored instanceof StoredDateEvent)
                {
                    newEvent = new VRecurrentDateEvent();
                }

        return newEvent;
    }

    /**
     * Loads an event from the repository.
     *
     * @param context
     * @param id
     *
     * @return A VBaseEvent.
     * @throws Exception If the id does not belong to a supported event type.
     */
    public static VBaseEvent loadEvent(Context context, String id) throws Exception
    {
        VBaseEvent event = null;

        EventRepository adapter = EventRepositoryFactory.create(context);

        // The id's content picks the repository query. Ids containing SE load as single events,
        // then RWE as weekly and RDE as date events, checked in that order. Any other id throws.
        if (id.contains("SE"))
        {
            event = adapter.getSingleEvent(
                    new SingleEventKey(id));

        }
        else
        if (id.contains("RWE"))
        {
            event = adapter.getWeeklyEvent(
                    new WeeklyEventKey(id));

        }
        else
        if (id.contains("RDE"))
        {
            event = adapter.getDateEvent(
                    new DateEventKey(id));
        }
        else
        {
            throw new Exception("Not yet implemented");
        }

        return event;
    }
}
