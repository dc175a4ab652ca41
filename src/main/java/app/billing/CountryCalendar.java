package app.billing;

import app.core.calendar.data.holidays.records.DayNote;
import app.core.calendar.data.holidays.records.HolidayInfo;
import app.prefs.AppSettings;

import java.util.Date;
import java.util.List;

/**
 * A country's days: public holidays, flag days and name days, named in the languages it offers.
 */
public interface CountryCalendar {

    /**
     * A public holiday ("red day").
     */
    boolean isDayOff(Date date);

    /**
     * An official flag day.
     */
    boolean isFlagDay(Date date);

    /**
     * The name-day names of a day as "A, B", or null when it has none. The month runs 1 to 12.
     */
    String getDescription(int month, int day);

    /**
     * The language codes the calendar names its days in.
     */
    List<String> getLanguages();

    /**
     * New records each call for the year's public holidays, and its flag days when asked, named
     * in every language of getLanguages().
     */
    List<HolidayInfo> getHolidays(int year, boolean includeFlagDays);

    List<DayNote> getDayNotes(Date date);

    /**
     * Stores the country's defaults; run once on the app's first start.
     */
    void initialize(AppSettings settings);
}
