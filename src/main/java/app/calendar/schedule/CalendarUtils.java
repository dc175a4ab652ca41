package app.calendar.schedule;

import java.util.Calendar;

public class CalendarUtils {

    /**
     * Moves cal back, day by day, to the nearest startDay (a Calendar.DAY_OF_WEEK value) on or
     * before its date.
     */
    public static void alignToWeekStart(Calendar cal, int startDay) {
        while (cal.get(Calendar.DAY_OF_WEEK) != startDay) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
    }
}
