package com.zallerel.tinycalendar.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The target of the reminder alarms ReminderScheduler sets (an explicit broadcast to this class
 * with the extras EVENT_ID, the event's id, and NOTIFICATION_ID, the notification id) and of
 * BOOT_COMPLETED. An alarm posts that event's notification; a boot re-arms the stored reminders.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent work = new Intent();
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            work.putExtra("IS_INTENT_ACTION_BOOT", true);
        } else {
            work.putExtra("EVENT_ID", intent.getStringExtra("EVENT_ID"));
            work.putExtra("NOTIFICATION_ID", intent.getIntExtra("NOTIFICATION_ID", -1));
        }
        NotificationService.start(context, work);
    }
}
