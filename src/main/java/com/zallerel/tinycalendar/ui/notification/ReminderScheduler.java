/*
 * Wraps AlarmManager for reminders. schedule and cancel build the same PendingIntent from the
 * notification id, so a cancel finds an alarm only when it is given the id the alarm was scheduled
 * with. Ids come from the counter that NotificationIdGenerator keeps.
 */
package com.zallerel.tinycalendar.ui.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import app.core.calendar.model.Event;

/**
 * Sets and cancels the reminder alarms: one alarm per notification id, an explicit broadcast to
 * NotificationReceiver with the event's id and the notification id.
 */
public class ReminderScheduler {
    private final Context context;

    public ReminderScheduler(Context context) {
        this.context = context;
    }

    public void schedule(Event event, int notificationId, Date date) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set is inexact on newer Android, so the system may defer delivery a little. RTC_WAKEUP
        // wakes the device at the given wall-clock time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), createPendingIntent(event, notificationId));
    }

    public void cancel(int notificationId, Event event) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createPendingIntent(event, notificationId));
    }

    public int nextNotificationId() {
        // A new generator is created on each call. The counter lives in SharedPreferences under a
        // class-level lock, so separate instances still share one sequence.
        return new NotificationIdGenerator(context).nextId();
    }

    private PendingIntent createPendingIntent(Event event, int notificationId) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("EVENT_ID", event.getId());
        intent.putExtra("NOTIFICATION_ID", notificationId);
        // The notification id is the request code. PendingIntent matching ignores extras, so
        // scheduling the same id again replaces the earlier alarm, and the event given to cancel
        // does not affect which alarm matches. FLAG_UPDATE_CURRENT refreshes the extras on the
        // reused intent.
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
