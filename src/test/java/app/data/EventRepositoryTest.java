/*
 * Robolectric tests of the repository that EventRepositoryFactory builds. Each test checks both
 * what is stored and what the shadow AlarmManager holds. They cover the daily notification's life
 * through NotificationHelper, month ranges filled with holiday names and occurrences, refusal of
 * an event that ends before it starts, and yearly and monthly recurrence, including over month and
 * year ends and from the 31st. recurring builds inputs, and daysWithEvents reads back which days
 * hold events.
 */
package app.data;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.common.enums.EventType;
import com.zallerel.tinycalendar.sl.dto.VCalendarDay;
import com.zallerel.tinycalendar.sl.dto.VRecurrentDateEvent;
import com.zallerel.tinycalendar.ui.notification.DailyNotificationTest;
import com.zallerel.tinycalendar.ui.notification.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.calendar.schedule.DateUtils;
import app.core.calendar.errors.ValidationException;
import app.core.calendar.storage.query.keys.DateEventKey;
import app.data.request.DateEventRequest;
import app.data.request.RangeQuery;
import app.prefs.PreferenceSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow records each alarm set on the real AlarmManager, so tests can read trigger times
     * and the broadcast intents.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void dailyNotificationIsStoredWithItsAlarmAndRemovedOnReset() throws Exception {
        NotificationHelper helper = new NotificationHelper(context, EventRepositoryFactory.create(context));
        // Today at 07:30. Whether that time has passed depends on when the test runs, so the
        // expected trigger is computed below.
        Date start = DateUtils.withTime(new Date(), 7, 30);
        helper.setStartTime(start);

        VRecurrentDateEvent event = helper.getEvent();
        assertEquals(start.getTime(), event.getStartTime());
        // No text was stored before, so the header is the default string resource.
        assertEquals(context.getString(R.string.daily_notification), event.getHeader());
        Calendar next = Calendar.getInstance();
        next.setTime(start);
        // The alarm targets the next occurrence. For example, run at 09:00, the alarm is for 07:30
        // tomorrow.
        if (start.before(new Date())) {
            next.add(Calendar.DATE, 1);
        }
        // The single daily event has exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(next.getTimeInMillis(), alarm.getTriggerAtMs());
        // The saved intent shows the explicit target class and the event's key as EVENT_ID.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.zallerel.tinycalendar.ui.notification.NotificationReceiver", fired.getComponent().getClassName());
        assertEquals(event.getPk_pkey(), fired.getStringExtra("EVENT_ID"));

        // saveText passes the stored event as both the new and the old event, so only the header
        // changes.
        assertTrue(helper.saveText("Good morning"));
        assertEquals("Good morning", helper.getEvent().getHeader());
        // the old alarm gives way to the one under the new notification id
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The trigger time does not change with the text.
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // After reset, the event is gone and no alarm is left.
        helper.reset();
        assertNull(helper.getEvent());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void monthDaysCarryHolidayNamesInTheUsersLanguageAndTheDailyEvent() throws Exception {
        // The language is stored before the repository is created, and the special-day names are
        // then read under "no".
        new PreferenceSettings(context).setLanguageIso("no");
        EventRepository repository = EventRepositoryFactory.create(context);
        // The daily event starts at 08:00 on 10 May 2026 and repeats until maxDate.
        new NotificationHelper(context, repository).setStartTime(DateUtils.createDateTime(2026, 5, 10, 8, 0));

        ArrayList<VCalendarDay> days = repository.getDaysInRange(
                new RangeQuery(DateUtils.createDate(2026, 5, 1), DateUtils.createDate(2026, 5, 31)));

        // The range includes both ends, so index i is day i+1 of May.
        assertEquals(31, days.size());
        assertEquals("Offentlig høytidsdag", days.get(0).getSpecialCalendarDay().get("no"));
        // Easter 2026 is 5 April, so Ascension falls 39 days later on 14 May, at index 13.
        assertEquals("Kristi himmelfartsdag", days.get(13).getSpecialCalendarDay().get("no"));
        assertEquals("Grunnlovsdag", days.get(16).getSpecialCalendarDay().get("no"));
        // A day without a holiday has a null map, not an empty one.
        assertNull(days.get(1).getSpecialCalendarDay());
        for (VCalendarDay day : days) {
            int dayOfMonth = DateUtils.dayOfMonth(day.getDate());
            // The daily event shows once on each day from the 10th on and on no day before.
            assertEquals(dayOfMonth >= 10 ? 1 : 0, day.getEvents().size());
        }
        // Each occurrence carries the date it falls on: index 19 is 20 May, not the start date.
        assertEquals(DateUtils.createDate(2026, 5, 20), days.get(19).getEvents().get(0).getCalendarDate());
    }

    @Test
    public void timedEventEndingBeforeItStartsIsRefusedAndNotStored() throws Exception {
        EventRepository repository = EventRepositoryFactory.create(context);
        VRecurrentDateEvent event = new VRecurrentDateEvent();
        event.setPk_pkey("RDE1");
        event.setHeader("Trip");
        event.setIteration(EventType.RecurrentDailyEvent.toString());
        event.setStartDate(DateUtils.createDateTime(2026, 5, 10, 9, 0));
        // The end at 09:00 on 5 May lies before the start at 09:00 on 10 May.
        event.setToDate(DateUtils.createDateTime(2026, 5, 5, 9, 0));
        event.setStartTime(event.getStartDate().getTime());
        event.setToTime(event.getToDate().getTime());
        event.setReminderInMinutes(0);

        try {
            repository.updateDateEvent(new DateEventRequest(event, -1, null));
            fail();
        } catch (ValidationException e) {
            // The exception's message is the localized end-before-start string.
            assertEquals(context.getString(R.string.end_date_cannot_be_before_start_date), e.getMessage());
        }
        // Refusal leaves nothing behind: no stored event and no alarm.
        assertNull(repository.getDateEvent(new DateEventKey("RDE1")));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Builds an open-ended event whose start time is also its end time. month and day pass through
     * as given; the monthly cases below use 0 for the month. No reminder is set here; tests that
     * need one set it themselves.
     */
    private static VRecurrentDateEvent recurring(EventType type, Date start, int month, int day) {
        VRecurrentDateEvent event = new VRecurrentDateEvent();
        event.setHeader(type.toString());
        event.setIteration(type.toString());
        event.setMonth(month);
        event.setDay(day);
        event.setStartDate(start);
        event.setToDate(DateUtils.maxDate());
        event.setStartTime(start.getTime());
        event.setToTime(start.getTime());
        return event;
    }

    /**
     * Collects the dates of the days in the inclusive range that hold at least one event.
     */
    private static List<Date> daysWithEvents(EventRepository repository, Date from, Date to) throws Exception {
        List<Date> dates = new ArrayList<>();
        for (VCalendarDay day : repository.getDaysInRange(new RangeQuery(from, to))) {
            if (!day.getEvents().isEmpty()) {
                dates.add(day.getDate());
            }
        }
        return dates;
    }

    @Test
    public void yearlyEventFallsOnlyOnItsDate() throws Exception {
        EventRepository repository = EventRepositoryFactory.create(context);
        // A yearly event on 12 May from 2020 must show in May 2026, six years on.
        repository.updateDateEvent(new DateEventRequest(
                recurring(EventType.RecurrentYearlyEvent, DateUtils.createDateTime(2020, 5, 12, 10, 0), 5, 12), -1, null));

        List<VCalendarDay> days = repository.getDaysInRange(
                new RangeQuery(DateUtils.createDate(2026, 5, 1), DateUtils.createDate(2026, 5, 31)));
        for (VCalendarDay day : days) {
            // Exactly one event on the 12th and none on any other day.
            assertEquals(DateUtils.dayOfMonth(day.getDate()) == 12 ? 1 : 0, day.getEvents().size());
        }
    }

    /** A range that runs into the next month or year shows the events that fall after its turn. */
    @Test
    public void recurringEventsShowInARangeOverTheMonthAndYearEnd() throws Exception {
        EventRepository repository = EventRepositoryFactory.create(context);
        // Monthly on day 1 from 15 December 2026, so the first occurrence is 1 January 2027.
        // Yearly on 5 January from 20 December 2026.
        repository.updateDateEvent(new DateEventRequest(
                recurring(EventType.RecurrentMonthlyEvent, DateUtils.createDateTime(2026, 12, 15, 10, 0), 0, 1), -1, null));
        repository.updateDateEvent(new DateEventRequest(
                recurring(EventType.RecurrentYearlyEvent, DateUtils.createDateTime(2026, 12, 20, 10, 0), 1, 5), -1, null));

        // From 28 December to 10 January, nothing falls in late December, and both events land
        // after the year's turn.
        assertEquals(List.of(DateUtils.createDate(2027, 1, 1), DateUtils.createDate(2027, 1, 5)),
                daysWithEvents(repository, DateUtils.createDate(2026, 12, 28), DateUtils.createDate(2027, 1, 10)));
        // Over the January to February turn, only the monthly event's 1 February falls in range.
        assertEquals(List.of(DateUtils.createDate(2027, 2, 1)),
                daysWithEvents(repository, DateUtils.createDate(2027, 1, 28), DateUtils.createDate(2027, 2, 3)));
    }

    /** A monthly reminder on the 31st comes back to the 31st after a shorter month. */
    @Test
    @Config(instrumentedPackages = "app.prefs", shadows = DailyNotificationTest.FixedClock.class)
    public void monthlyReminderOnTheLastDayKeepsItsDay() throws Exception {
        // Setting FixedClock.now before the event is stored makes the alarm be computed from noon
        // on 10 March 2028.
        DailyNotificationTest.FixedClock.now = DateUtils.createDateTime(2028, 3, 10, 12, 0).getTime();
        VRecurrentDateEvent event = recurring(EventType.RecurrentMonthlyEvent, DateUtils.createDateTime(2028, 1, 31, 9, 0), 0, 31);
        // A reminder of 0 minutes puts the alarm at the event time itself.
        event.setReminderInMinutes(0);
        EventRepositoryFactory.create(context).updateDateEvent(new DateEventRequest(event, -1, null));

        // 09:00 on 31 March 2028 is the first occurrence after now, keeping day 31 even though
        // February 2028 has only 29 days.
        assertEquals(DateUtils.createDateTime(2028, 3, 31, 9, 0).getTime(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }
}
