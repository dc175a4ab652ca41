package app.calendar.core.util;

import app.billing.CalendarRegistry;

import java.util.Calendar;
import java.util.Date;

public class NameDayCalendar {

    /**
     * The names having name day on the date in the country's calendar, as "A, B"; "" for none.
     */
    public static String getNamesForDate(Date date, String iso) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String names = CalendarRegistry.forCountry(iso)
                .getDescription(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        return names == null ? "" : names;
    }
}
