/*
 * Robolectric tests of the Norwegian calendar data for 2027, checked through EventScheduler,
 * CountryCalendar and NameDayCalendar. They cover which dates are days off or flag days, whether
 * holidays are named in each language and handed out as fresh maps, and which names fall on a
 * date. DateUtils dates number months from 1.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.calendar.core.util.NameDayCalendar;
import app.calendar.schedule.DateUtils;
import app.calendar.schedule.EventScheduler;
import app.core.calendar.data.holidays.records.HolidayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorwayCalendarTest {

    /**
     * Looked up by the country code "no", the same code the EventScheduler calls take.
     */
    private final CountryCalendar norway = CalendarRegistry.forCountry("no");

    @Test
    public void publicHolidaysAndFlagDaysOf2027() {
        // Easter Sunday 2027 is 28 March. The month views colour a day red through isDayOff
        // and show the flag through isFlagDay.
        int[][] daysOff = {{1, 1}, {3, 25}, {3, 26}, {3, 28}, {3, 29}, {5, 1}, {5, 6}, {5, 16}, {5, 17},
                {12, 25}, {12, 26}};
        // Easter 28 March gives the Thursday and Friday before it (25 and 26 March), Easter Monday
        // 29 March, Ascension on 6 May (39 days on) and Whit Sunday on 16 May (49 days on). The
        // rest are fixed dates.
        for (int[] day : daysOff) {
            // A time of 13:05 shows that the check ignores the time of day.
            assertTrue(day[0] + "-" + day[1],
                    EventScheduler.isDayOff(DateUtils.createDateTime(2027, day[0], day[1], 13, 5), "no"));
        }
        // 27 March and 8 May 2027 are Saturdays, and 29 March 2026 is a Sunday before that year's
        // Easter. So isDayOff is false on a plain weekend, and movable feasts are computed for
        // each year.
        assertFalse(EventScheduler.isDayOff(DateUtils.createDate(2027, 3, 27), "no"));
        assertFalse(EventScheduler.isDayOff(DateUtils.createDate(2027, 5, 8), "no"));
        assertFalse(EventScheduler.isDayOff(DateUtils.createDate(2026, 3, 29), "no"));

        // Flag days differ from days off: 21 February and 8 May carry a flag without being off,
        // and Good Friday is off without a flag.
        assertTrue(EventScheduler.isFlagDay(DateUtils.createDate(2027, 2, 21), "no"));
        assertTrue(EventScheduler.isFlagDay(DateUtils.createDate(2027, 3, 28), "no"));
        assertTrue(EventScheduler.isFlagDay(DateUtils.createDate(2027, 5, 8), "no"));
        assertFalse(EventScheduler.isFlagDay(DateUtils.createDate(2027, 3, 26), "no"));
        assertFalse(EventScheduler.isFlagDay(DateUtils.createDate(2027, 3, 27), "no"));
    }

    @Test
    public void holidaysAreNamedInEveryLanguageAndHandedOutFresh() {
        List<HolidayInfo> holidays = norway.getHolidays(2027, true);
        List<String> onConstitutionDay = new ArrayList<>();
        for (HolidayInfo holiday : holidays) {
            // Each holiday carries exactly one name for every language the calendar offers.
            assertEquals(norway.getLanguages().size(), holiday.getNames().size());
            if (DateUtils.formatIsoDate(holiday.getDate()).equals("2027-05-17")) {
                onConstitutionDay.add(holiday.getNames().get("no") + "/" + holiday.getNames().get("en"));
            }
        }
        // Whit Monday falls on Constitution Day in 2027: both are listed.
        assertEquals(2, onConstitutionDay.size());
        assertTrue(onConstitutionDay.contains("Grunnlovsdag/Constitution Day"));
        assertTrue(onConstitutionDay.contains("Andre pinsedag/Whit Monday"));

        // Changing a returned name map must not reach the calendar's data. The next call still
        // gives New Year's Day its original name, so each call hands out new maps.
        holidays.get(0).getNames().put("no", "changed");
        assertEquals("Første nyttårsdag", norway.getHolidays(2027, true).get(0).getNames().get("no"));
    }

    @Test
    public void nameDaysOfADate() {
        // Both lookups agree and join the names with a comma and a space.
        assertEquals("Harald, Ragnhild", EventScheduler.getNameDays(DateUtils.createDate(2027, 5, 17), "no"));
        assertEquals("Harald, Ragnhild", NameDayCalendar.getNamesForDate(DateUtils.createDate(2027, 5, 17), "no"));
        assertEquals("Sylfest, Sylvia, Sylvi", NameDayCalendar.getNamesForDate(DateUtils.createDate(2027, 12, 31), "no"));
        // 25 December has a null description, and both name-day lookups turn that into an empty
        // string rather than null.
        assertNull(norway.getDescription(12, 25));
        assertEquals("", EventScheduler.getNameDays(DateUtils.createDate(2027, 12, 25), "no"));
        assertEquals("", NameDayCalendar.getNamesForDate(DateUtils.createDate(2027, 12, 25), "no"));
        // A country without data has no names.
        assertEquals("", NameDayCalendar.getNamesForDate(DateUtils.createDate(2027, 5, 17), "xx"));
    }
}
