package com.zallerel.tinycalendar.ui.notification;

import android.util.SparseIntArray;

import app.calendar.schedule.EventScheduler;
import app.event.service.EventManager;

/**
 * A weekly event's notification ids, stored as "weekday:id," entries such as "2:17,4:18,".
 */
public class NotificationIdCodec {

    public static SparseIntArray decode(String notificationIds) {
        return EventScheduler.parseIntMap(notificationIds);
    }

    public static String encode(SparseIntArray ids) {
        return EventManager.serializeWeekdayArray(ids);
    }
}
