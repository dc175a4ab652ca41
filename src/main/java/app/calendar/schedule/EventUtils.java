package app.calendar.schedule;

import android.content.Context;

import com.zallerel.tinycalendar.sl.dto.VCalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.prefs.PreferenceSettings;

/**
 * Pads a month's days to six whole weeks and numbers the weeks, for the month grids.
 */
public class EventUtils {

    /**
     * The days before the first and after the last, from the configured week start, are added as
     * not used. days must not be empty.
     */
    public static ArrayList<VCalendarDay> addPaddingDays(Context context, ArrayList<VCalendarDay> days) {
        VCalendarDay first = days.get(0);
        VCalendarDay last = days.get(days.size() - 1);
        int startDay = new PreferenceSettings(context).getFirstDayInWeek();
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK is set within the calendar's own week, so that week must start on startDay.
        cal.setFirstDayOfWeek(startDay);
        cal.setTime(first.getDate());
        cal.set(Calendar.DAY_OF_WEEK, startDay);
        if (cal.getTime().after(first.getDate())) {
            cal.add(Calendar.DAY_OF_MONTH, -7);
        }
        CalendarUtils.alignToWeekStart(cal, startDay);

        ArrayList<VCalendarDay> padded = new ArrayList<VCalendarDay>();
        addUnusedDays(padded, cal, first.getDate());
        padded.addAll(days);

        // Six rows: the week five weeks after the first, up to its last day.
        cal.setTime(first.getDate());
        cal.add(Calendar.WEEK_OF_YEAR, 5);
        switch (startDay) {
            case Calendar.SUNDAY: cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY); break;
            case Calendar.MONDAY: cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); break;
            case Calendar.SATURDAY: cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY); break;
        }
        cal.add(Calendar.DAY_OF_MONTH, 1);
        Date endDate = cal.getTime();
        cal.setTime(last.getDate());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        addUnusedDays(padded, cal, endDate);
        return padded;
    }

    /**
     * Adds the days from cal up to, not including, until; dates are compared as ISO dates.
     */
    private static void addUnusedDays(ArrayList<VCalendarDay> days, Calendar cal, Date until) {
        String end = DateUtils.formatIsoDate(until);
        while (!DateUtils.formatIsoDate(cal.getTime()).equals(end)) {
            VCalendarDay day = new VCalendarDay();
            day.setDate(cal.getTime());
            day.setNotUsed(true);
            days.add(day);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Six week numbers, one for each row of the padded days.
     */
    public static ArrayList<Integer> computeWeekNumbers(Context context, ArrayList<VCalendarDay> allDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(allDays.get(0).getDate());
        ArrayList<Integer> weeks = new ArrayList<Integer>();
        for (int row = 0; row < 6; row++) {
            weeks.add(EventScheduler.getWeekOfYear(context, cal.getTime()));
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }
        return weeks;
    }
}
