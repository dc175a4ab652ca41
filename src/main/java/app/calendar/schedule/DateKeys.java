package app.calendar.schedule;

import java.util.Date;

/**
 * Keys for the month caches of the calendar screens.
 */
public class DateKeys {

    /**
     * One key per range, e.g. "2024-03-01_2024-03-31".
     */
    public static String create(Date fromDate, Date toDate) {
        return DateUtils.formatIsoDate(fromDate) + "_" + DateUtils.formatIsoDate(toDate);
    }
}
