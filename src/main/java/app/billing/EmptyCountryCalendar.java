/*
 * CalendarRegistry returns a new one for every code other than "no". It holds no state, so all
 * instances answer alike.
 */
package app.billing;

import app.core.calendar.data.holidays.records.DayNote;
import app.core.calendar.data.holidays.records.HolidayInfo;
import app.prefs.AppSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The calendar of a country with no data: no day is marked and no day has names.
 */
public class EmptyCountryCalendar implements CountryCalendar {

    @Override
    public boolean isDayOff(Date date) {
        return false;
    }

    @Override
    public boolean isFlagDay(Date date) {
        return false;
    }

    @Override
    public String getDescription(int month, int day) {
        // Null, not "", is the interface's signal for a day without names; NameDayCalendar turns
        // it into "".
        return null;
    }

    @Override
    public List<String> getLanguages() {
        // A new list on each call, so a caller that adds to it changes no other caller's list.
        return new ArrayList<>();
    }

    @Override
    public List<HolidayInfo> getHolidays(int year, boolean includeFlagDays) {
        return new ArrayList<>();
    }

    @Override
    public List<DayNote> getDayNotes(Date date) {
        return new ArrayList<>();
    }

    /**
     * Leaves the settings untouched.
     */
    @Override
    public void initialize(AppSettings settings) {
    }
}
