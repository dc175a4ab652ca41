package app.calendar.schedule;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zallerel.tinycalendar.ui.notification.ReminderScheduler;

/**
 * Notification ids for the weekdays of a weekly event.
 */
public class WeekdayUtils {

    /**
     * A new notification id for each weekday turned on in "day:flag" pairs, keyed by the day.
     */
    public static SparseIntArray createDefaultReminders(ReminderScheduler reminderScheduler, String weekdays) {
        SparseBooleanArray flags = EventScheduler.parseWeekdayFlagsUnchecked(weekdays);
        SparseIntArray reminders = new SparseIntArray();
        for (int i = 0; i < flags.size(); i++) {
            if (flags.valueAt(i)) {
                reminders.put(flags.keyAt(i), reminderScheduler.nextNotificationId());
            }
        }
        return reminders;
    }
}
