package com.zallerel.tinycalendar.ui.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one source of notification ids: a counter kept in the private "NotificationIds" file.
 * ReminderScheduler draws from the same counter.
 */
public class NotificationIdGenerator {
    private final Context context;

    public NotificationIdGenerator(Context context) {
        this.context = context;
    }

    public int nextId() {
        synchronized (NotificationIdGenerator.class) {
            SharedPreferences preferences = context.getSharedPreferences("NotificationIds", Context.MODE_PRIVATE);
            int id = preferences.getInt("NEXT_ID", 1);
            preferences.edit().putInt("NEXT_ID", id + 1).commit();
            return id;
        }
    }
}
