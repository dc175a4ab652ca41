/*
 * Builds a year's marked days on demand by combining two tables: dates fixed in the calendar, and
 * offsets from an Easter Sunday that easterSunday computes. isDayOff, isFlagDay and getHolidays
 * all go through daysOf and select days by their kind bits. Name days are read once, in the
 * constructor, into a map that only getDescription reads afterwards.
 */
package app.billing;

import app.core.calendar.data.holidays.records.DayNote;
import app.core.calendar.data.holidays.records.HolidayInfo;
import app.prefs.AppSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Norway's public holidays (fixed, and moving with Easter), official flag days and name days,
 * named in Norwegian and English. The name days are read from norway_name_days.txt beside this
 * class: one line a date, "MM-dd" and the names separated by ", ".
 */
public class NorwayCalendar implements CountryCalendar {

    /**
     * Stored by initialize as the calendar-country setting.
     */
    private static final int COUNTRY_CODE = 79;

    /**
     * Kinds are bit flags, so a day can be both. For example, DAY_OFF | FLAG_DAY is 3, which
     * passes both the & 1 and the & 2 test.
     */
    private static final int DAY_OFF = 1;
    private static final int FLAG_DAY = 2;

    /**
     * Month (1 to 12), day, kind, Norwegian name, English name.
     */
    private static final Object[][] FIXED_DAYS = {
            {1, 1, DAY_OFF | FLAG_DAY, "Første nyttårsdag", "New Year's Day"},
            {1, 21, FLAG_DAY, "Prinsesse Ingrid Alexandras fødselsdag", "Princess Ingrid Alexandra's birthday"},
            {2, 6, FLAG_DAY, "Samefolkets dag", "Sami National Day"},
            {2, 21, FLAG_DAY, "Kong Harald Vs fødselsdag", "King Harald V's birthday"},
            {5, 1, DAY_OFF | FLAG_DAY, "Offentlig høytidsdag", "Labour Day"},
            {5, 8, FLAG_DAY, "Frigjøringsdagen", "Liberation Day"},
            {5, 17, DAY_OFF | FLAG_DAY, "Grunnlovsdag", "Constitution Day"},
            {6, 7, FLAG_DAY, "Unionsoppløsningen", "Dissolution of the Union"},
            {7, 4, FLAG_DAY, "Dronning Sonjas fødselsdag", "Queen Sonja's birthday"},
            {7, 20, FLAG_DAY, "Kronprins Haakons fødselsdag", "Crown Prince Haakon's birthday"},
            {7, 29, FLAG_DAY, "Olsokdagen", "St. Olav's Day"},
            {8, 19, FLAG_DAY, "Kronprinsesse Mette-Marits fødselsdag", "Crown Princess Mette-Marit's birthday"},
            {12, 25, DAY_OFF | FLAG_DAY, "Første juledag", "Christmas Day"},
            {12, 26, DAY_OFF, "Andre juledag", "Boxing Day"},
    };

    /**
     * Days after Easter Sunday, kind, Norwegian name, English name.
     */
    private static final Object[][] EASTER_DAYS = {
            {-3, DAY_OFF, "Skjærtorsdag", "Maundy Thursday"},
            {-2, DAY_OFF, "Langfredag", "Good Friday"},
            {0, DAY_OFF | FLAG_DAY, "Første påskedag", "Easter Sunday"},
            {1, DAY_OFF, "Andre påskedag", "Easter Monday"},
            {39, DAY_OFF, "Kristi himmelfartsdag", "Ascension Day"},
            {49, DAY_OFF | FLAG_DAY, "Første pinsedag", "Whit Sunday"},
            {50, DAY_OFF, "Andre pinsedag", "Whit Monday"},
    };

    /**
     * Keyed by the first five characters of each line ("MM-dd"). It is filled only by the
     * constructor.
     */
    private final Map<String, String> nameDays = new HashMap<>();

    public NorwayCalendar() {
        // A relative name, so the file is looked up in this class's package. If it is absent,
        // construction fails.
        InputStream in = NorwayCalendar.class.getResourceAsStream("norway_name_days.txt");
        if (in == null) {
            throw new IllegalStateException("norway_name_days.txt is missing");
        }
        // UTF-8 so Norwegian letters decode the same on any device. Try-with-resources closes the
        // reader and the stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The character at index 5 is dropped unchecked as the separator, and lines of six
                // characters or fewer carry no names and are skipped. For example, "03-14 A, B"
                // gives key "03-14" and value "A, B". A repeated date overwrites the earlier line.
                if (line.length() > 6) {
                    nameDays.put(line.substring(0, 5), line.substring(6).trim());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isDayOff(Date date) {
        return hasKind(date, DAY_OFF);
    }

    @Override
    public boolean isFlagDay(Date date) {
        return hasKind(date, FLAG_DAY);
    }

    @Override
    public String getDescription(int month, int day) {
        // Zero-padded so that month 3, day 5 becomes "03-05", matching the file's keys.
        // Locale.ROOT keeps the digits ASCII whatever the default locale is. An out-of-range date
        // finds no key and returns null.
        return nameDays.get(String.format(Locale.ROOT, "%02d-%02d", month, day));
    }

    @Override
    public List<String> getLanguages() {
        // Norwegian first, then English: the same two keys getHolidays fills.
        return Arrays.asList(LanguageHelper.NORWEGIAN, LanguageHelper.ENGLISH);
    }

    @Override
    public List<HolidayInfo> getHolidays(int year, boolean includeFlagDays) {
        List<HolidayInfo> holidays = new ArrayList<>();
        for (Object[] day : daysOf(year)) {
            // Days off are always kept; flag-only days are kept only on request. For example, 21
            // January has kind 2, and 2 & 1 is 0, so it appears only when includeFlagDays is true.
            if (((Integer) day[1] & DAY_OFF) != 0 || includeFlagDays) {
                Map<String, String> names = new HashMap<>();
                names.put(LanguageHelper.NORWEGIAN, (String) day[2]);
                names.put(LanguageHelper.ENGLISH, (String) day[3]);
                // A date from dayOf or easterSunday is midnight in the default time zone.
                holidays.add(new HolidayInfo(((Calendar) day[0]).getTime(), names));
            }
        }
        return holidays;
    }

    @Override
    public List<DayNote> getDayNotes(Date date) {
        // Norway gets no day notes here; each call returns a new empty list.
        return new ArrayList<>();
    }

    /**
     * Stores Norway's calendar, a week starting on Monday and the 24-hour clock.
     */
    @Override
    public void initialize(AppSettings settings) {
        settings.setCalendarCountry(COUNTRY_CODE);
        settings.setFirstDayInWeek(Calendar.MONDAY);
        settings.setHourClock(true);
    }

    /**
     * Compares day-of-year within the date's own year, so the time of day does not matter. For
     * example, 17 May 2024 is day 138 (31+29+31+30+17) and matches Constitution Day. The year's
     * list and Easter are rebuilt on each call.
     */
    private boolean hasKind(Date date, int kind) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        for (Object[] day : daysOf(calendar.get(Calendar.YEAR))) {
            Calendar dayDate = (Calendar) day[0];
            if (dayDate.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)
                    && ((Integer) day[1] & kind) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The year's marked days, each as its date, kind, Norwegian and English name.
     */
    private static List<Object[]> daysOf(int year) {
        // Fixed days come first, then Easter days. A date can appear twice, for example when
        // Ascension Day falls on 17 May. hasKind then stops at the first entry with the kind,
        // while getHolidays lists both.
        List<Object[]> days = new ArrayList<>();
        for (Object[] day : FIXED_DAYS) {
            days.add(new Object[]{dayOf(year, (Integer) day[0], (Integer) day[1]), day[2], day[3], day[4]});
        }
        Calendar easter = easterSunday(year);
        for (Object[] day : EASTER_DAYS) {
            // Cloned so each offset starts from the unchanged Easter Sunday. add rolls over month
            // ends: 1 April plus 39 days is 10 May.
            Calendar date = (Calendar) easter.clone();
            date.add(Calendar.DAY_OF_MONTH, (Integer) day[0]);
            days.add(new Object[]{date, day[1], day[2], day[3]});
        }
        return days;
    }

    private static Calendar dayOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Clears the current time, so the result is midnight with zero milliseconds. The month is
        // 1-based here and turned into Calendar's 0-based month.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    /**
     * Easter Sunday of the Gregorian calendar (the anonymous Gregorian algorithm).
     */
    private static Calendar easterSunday(int year) {
        // Worked for 2024: a=10, b=20, c=24, d=5, e=0, f=1, g=6, h=4, i=6, k=0, l=5, m=0.
        int a = year % 19;
        int b = year / 100;
        int c = year % 100;
        int d = b / 4;
        int e = b % 4;
        int f = (b + 8) / 25;
        int g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4;
        int k = c % 4;
        int l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        // For 2024, 4+5+114 is 123, so month = 123/31 = 3 and day = 123%31+1 = 31, which gives 31
        // March. The month is 1-based, as dayOf expects.
        int month = (h + l - 7 * m + 114) / 31;
        int day = (h + l - 7 * m + 114) % 31 + 1;
        return dayOf(year, month, day);
    }
}
