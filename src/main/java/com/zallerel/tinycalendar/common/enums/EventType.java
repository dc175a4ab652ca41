package com.zallerel.tinycalendar.common.enums;

/**
 * The recurrence of an event; a StoredDateEvent keeps the name of one of these as its type name.
 */
public enum EventType {
    SingleEvent,
    RecurrentDailyEvent,
    RecurrentWeeklyEvent,
    RecurrentMonthlyEvent,
    RecurrentYearlyEvent
}
