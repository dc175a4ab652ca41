/*
 * Runs the daily and weekly notification path end to end under Robolectric, with two shadows
 * installed through @Config. FixedClock pins Clock.now() to a time each test sets, and app.prefs
 * is listed as instrumented so the shadow can reach Clock. KeptWorkJobScheduler keeps every work
 * item enqueued to the job scheduler, and runEnqueuedWork hands that item to a NotificationService
 * built by hand. setUp clears the kept work and sets the clock to 07:00, before the 08:00 triggers
 * the tests expect. Notification contents are checked by inflating each posted notification's big
 * content view.
 */
package com.zallerel.tinycalendar.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.sl.dto.VRecurrentWeekEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.billing.CalendarRegistry;
import app.calendar.schedule.DateUtils;
import app.calendar.schedule.EventScheduler;
import app.core.calendar.storage.query.keys.WeeklyEventKey;
import app.data.EventRepositoryFactory;
import app.data.EventRepository;
import app.data.request.WeekEventRequest;
import app.prefs.Clock;

/**
 * The daily notification: its alarm goes through the receiver to NotificationService, which posts
 * the day's notification and re-arms the alarm; BOOT_COMPLETED re-arms the stored alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.prefs",
        shadows = {DailyNotificationTest.FixedClock.class, DailyNotificationTest.KeptWorkJobScheduler.class})
public class DailyNotificationTest {

    /** Clock.now() at the time a test sets. */
    @Implements(Clock.class)
    public static class FixedClock {
        /**
         * Milliseconds since the epoch. The field is static because the shadowed now() is static,
         * and tests write to it directly.
         */
        public static long now;

        @Implementation
        protected static Date now() {
            // Builds a fresh Date from the field on each call, so a change to now takes effect on
            // the next call.
            return new Date(now);
        }
    }

    /** Keeps the work JobIntentService enqueues, which the system's JobScheduler hands to the service. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptWorkJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so the test can read the items whatever shadow instance collected; setUp clears
         * it because static state outlives a single test.
         */
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The item is recorded before delegating, so the shadow's own scheduling still
            // happens.
            work.add(item);
            return super.enqueue(job, item);
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    // Set by runEnqueuedWork to the service's base context, whose AlarmManager shadow is then used
    // to read the alarms the service re-arms.
    private Context serviceContext;
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        KeptWorkJobScheduler.work.clear();
        FixedClock.now = DateUtils.createDateTime(2028, 5, 17, 7, 0).getTime();
    }

    /** Runs the work the receiver enqueued, as JobScheduler does. */
    private void runEnqueuedWork() {
        // Idling the main looper delivers pending broadcasts, so the receiver runs and enqueues
        // its work before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one item is expected; two would mean the receiver enqueued work twice.
        assertEquals(1, KeptWorkJobScheduler.work.size());
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // JobScheduler binds the service to hand it the work.
        assertNotNull(service.onBind(new Intent()));
        // Removing the item leaves the list empty, so the next call again expects exactly one new
        // item.
        service.onHandleWork(KeptWorkJobScheduler.work.remove(0).getIntent());
        serviceContext = service.getBaseContext();
    }

    /** The alarms set through a context's AlarmManager (the system keeps them all in one place). */
    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm fireAlarmAt(ShadowAlarmManager alarms, int day) {
        // The next alarm must be due at 08:00 on the given day; the clock is then set 2 s past the
        // trigger, as if the alarm fired on time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(DateUtils.createDateTime(2028, 5, day, 8, 0).getTime(), alarm.triggerAtTime);
        FixedClock.now = alarm.triggerAtTime + 2000;
        alarms.fireAlarm(alarm);
        runEnqueuedWork();
        return alarm;
    }

    private View postedView(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The notification id is taken from the alarm's saved intent; the default of -1 finds no
        // notification and fails the assertNotNull below.
        int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("NOTIFICATION_ID", -1);
        Notification notification = shadowOf(notifications).getNotification(id);
        assertNotNull(notification);
        // bigContentView is a RemoteViews; applying it into a throwaway FrameLayout inflates real
        // views whose text can be read.
        return notification.bigContentView.apply(context, new FrameLayout(context));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void alarmPostsTheDaysNotificationAndRearmsForTheNextDay() {
        // Setting the start time arms the first alarm through the application context.
        new NotificationHelper(context, EventRepositoryFactory.create(context))
                .setStartTime(DateUtils.createDateTime(2028, 5, 17, 8, 0));

        // 17 May 2028, Constitution Day: a public holiday and flag day.
        View view = postedView(fireAlarmAt(alarms(context), 17));
        assertNotNull(notifications.getNotificationChannel("CHANNEL_ID"));
        assertEquals("2028-05-17 (May), W.20", text(view, R.id.tvCalendarDate));
        assertEquals("Wednesday !", text(view, R.id.tvWeekDay));
        // The name-day row is compared with the registry's own description for that day, not with
        // fixed text.
        assertEquals(CalendarRegistry.forCountry("no").getDescription(5, 17), text(view, R.id.tvNameDay));
        assertEquals("Constitution Day", text(view, R.id.tvHolidayOrSpecialDay));
        // The flag is identified by the resource id the drawable shadow recorded when the drawable
        // was created.
        assertEquals(R.drawable.norway_flag,
                shadowOf(((ImageView) view.findViewById(R.id.ivFlag)).getDrawable()).getCreatedFromResId());
        assertEquals("Have a great day!", text(view, R.id.tvNotificationsText));

        // The alarm is re-armed for the next day, a plain one: no holiday row and no flag.
        view = postedView(fireAlarmAt(alarms(serviceContext), 18));
        assertEquals("Thursday", text(view, R.id.tvWeekDay));
        assertEquals(CalendarRegistry.forCountry("no").getDescription(5, 18), text(view, R.id.tvNameDay));
        // The holiday row stays in the layout but has no children.
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.llHolidayOrSpecialDay)).getChildCount());
        assertNull(((ImageView) view.findViewById(R.id.ivFlag)).getDrawable());
        // A further alarm at 08:00 on the day after shows the service armed the next one while
        // handling this one.
        assertEquals(DateUtils.createDateTime(2028, 5, 19, 8, 0).getTime(),
                alarms(serviceContext).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void bootCompletedRearmsTheStoredDailyAlarm() throws Exception {
        EventRepository repository = EventRepositoryFactory.create(context);
        NotificationHelper helper = new NotificationHelper(context, repository);
        helper.setStartTime(DateUtils.createDateTime(2028, 5, 17, 8, 0));
        // The boot path runs with every permission the repository asks for already granted.
        shadowOf(context).grantPermissions(repository.getRequiredPermissions());
        // A reboot clears every alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(context).getScheduledAlarms()) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        // Starting from no alarms means any alarm found afterwards was armed by the boot handling.
        assertTrue(alarms(context).getScheduledAlarms().isEmpty());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // runEnqueuedWork idles the looper first, which delivers the boot broadcast to the
        // receiver before the work is run.
        runEnqueuedWork();

        // Exactly one alarm: the stored one, with no duplicate.
        assertEquals(1, alarms(serviceContext).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(serviceContext).peekNextScheduledAlarm();
        assertEquals(DateUtils.createDateTime(2028, 5, 17, 8, 0).getTime(), alarm.triggerAtTime);
        // The EVENT_ID extra must equal the helper's event key, which ties the re-armed alarm to
        // the stored event.
        assertEquals(helper.getEvent().getPk_pkey(),
                shadowOf(alarm.operation).getSavedIntent().getStringExtra("EVENT_ID"));
    }

    /** A weekly event's alarm gives the shown weekday a new notification id and keeps the other weekday's. */
    @Test
    public void weeklyAlarmRenewsOnlyTheShownWeekdaysId() throws Exception {
        EventRepository repository = EventRepositoryFactory.create(context);
        VRecurrentWeekEvent event = new VRecurrentWeekEvent();
        event.setHeader("Training");
        // The weekday set names weekdays 2 and 4, the two keys checked at the end.
        event.setWeekdays("2:1,4:1");
        event.setWeekInterval(1);
        event.setStartDate(DateUtils.createDateTime(2028, 5, 1, 18, 0));
        event.setToDate(DateUtils.maxDate());
        event.setStartTime(event.getStartDate().getTime());
        event.setToTime(event.getStartDate().getTime());
        event.setReminderInMinutes(0);
        // Saving returns the stored event, whose key is used to read the event back; saving also
        // arms the alarm that is fired below.
        WeeklyEventKey key = new WeeklyEventKey(repository.updateWeekEvent(new WeekEventRequest(event, null, -1, null)).getPk_pkey());
        // Maps each weekday to its notification id before the alarm fires.
        SparseIntArray before = EventScheduler.parseIntMap(repository.getWeeklyEvent(key).getNotificationIds());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms(context).peekNextScheduledAlarm();
        // The id of the weekday this alarm is for.
        int shown = shadowOf(alarm.operation).getSavedIntent().getIntExtra("NOTIFICATION_ID", -1);
        alarms(context).fireAlarm(alarm);
        runEnqueuedWork();

        SparseIntArray after = EventScheduler.parseIntMap(repository.getWeeklyEvent(key).getNotificationIds());
        // Still two entries after firing: none added and none lost.
        assertEquals(2, after.size());
        for (int weekday : new int[]{2, 4}) {
            // For example, if before maps 2 to a and 4 to b and the alarm carried a, weekday 2
            // must now differ from a while weekday 4 stays b.
            if (before.get(weekday) == shown) {
                assertNotEquals(shown, after.get(weekday));
            } else {
                assertEquals(before.get(weekday), after.get(weekday));
            }
        }
    }
}
