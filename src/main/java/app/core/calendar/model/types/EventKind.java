package app.core.calendar.model.types;

/**
 * The kind of a stored event; the Changed kinds are single events that replace one occurrence of
 * a recurring event.
 */
public enum EventKind {
    SingleEvent,
    RecurrentDailyEvent,
    RecurrentWeeklyEvent,
    RecurrentMonthlyEvent,
    RecurrentYearlyEvent,
    ChangedRecurrentDailyEvent,
    ChangedRecurrentWeeklyEvent,
    ChangedRecurrentMonthlyEvent,
    ChangedRecurrentYearlyEvent
}
