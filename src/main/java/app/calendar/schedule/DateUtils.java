/*
 * Static helpers over java.util.Calendar, each building a fresh Calendar in the default time zone
 * from a Date, changing or reading fields, and returning a new value. Day-level checks such as
 * isToday and isTomorrow compare dates by formatting them as yyyy-MM-dd strings through
 * formatIsoDate, so the time of day never matters. The current moment comes from Clock.now().
 * Month arguments are 1-based and converted to Calendar's 0-based months. Weekday names come from
 * string resources keyed by Calendar day constants, and shortWeekdayNames orders them by the first
 * day of the week read from PreferenceSettings.
 */
package app.calendar.schedule;

import android.content.Context;
import android.util.SparseArray;

import app.prefs.Clock;
import app.prefs.PreferenceSettings;

import com.zallerel.no.tinycalendar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DateUtils {

	/**
	 * Is the date tomorrow
	 */

	public static boolean isTomorrow(Date date) {
		// Adds one calendar day to the current moment, so 23:30 on a month's last day gives the
		// next month's first day, then compares only the ISO day strings.
		Calendar calendarCurrent = Calendar.getInstance();
		calendarCurrent.setTime(Clock.now());
		calendarCurrent.add(Calendar.DAY_OF_MONTH, 1);
		Date tomorrow = calendarCurrent.getTime();

		return DateUtils.formatIsoDate(date).equals(DateUtils.formatIsoDate(tomorrow));
	}
	
	/**
	 * Make a date from year month and date
	 */

	public static Date createDate(int year, int month, int day){
		Calendar cal = Calendar.getInstance();
		// Calendar months start with zero
		cal.set(year, month-1, day,  0, 0, 0);
		// set(y, m, d, h, min, s) leaves the milliseconds taken from getInstance's current time,
		// so without this two calls for the same day would give unequal Dates.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	
	public static Date createDateTime(int year, int month, int day, int hour, int minute){
		Calendar cal = Calendar.getInstance();
		// Calendar months start with zero
		cal.set(year, month-1, day,  hour, minute, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static Date withTime(Date date, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Keeps the date part and replaces the clock time, zeroing seconds and milliseconds so the
		// result lands exactly on the minute.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	public static Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	public static Date addMinutes(Date date, int minutes) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MINUTE, minutes);
		return calendar.getTime();
	}

	public static List<Date> listDays(Date fromDate, Date toDate) {
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(fromDate);
		List<Date> days = new ArrayList<Date>();
		// Collects every day that is still before toDate, then the line after the loop adds one
		// more, so the range is inclusive: day 1 10:00 to day 3 10:00 gives days 1, 2 and 3. If
		// fromDate is not before toDate, the list holds only fromDate.
		while (startCal.getTime().before(toDate)) {
			days.add(startCal.getTime());
			startCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		// When toDate's time of day is earlier than fromDate's, this last entry falls after
		// toDate: day 1 10:00 to day 3 09:00 ends with day 3 10:00.
		days.add(startCal.getTime());
		return days;
	}

	/**
	 * The first day of each month from fromDate's month on, at fromDate's time, while it is before
	 * toDate, so a range over a month end lists both months. fromDate equal to toDate adds the next
	 * month's first day too.
	 */
	public static List<Date> listMonths(Date fromDate, Date toDate) {
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(fromDate);
		// Moving to day 1 before stepping keeps the month additions from clamping, as stepping
		// from day 31 would otherwise fall back to a shorter month's last day.
		startCal.set(Calendar.DAY_OF_MONTH, 1);
		List<Date> months = new ArrayList<Date>();
		while (startCal.getTime().before(toDate)) {
			months.add(startCal.getTime());
			startCal.add(Calendar.MONTH, 1);
		}
		if (fromDate.equals(toDate)) {
			months.add(startCal.getTime());
		}
		return months;
	}

	/**
	 * Works like listMonths but returns year numbers, e.g. from 1 March 2020 to 1 March 2023 gives
	 * 2020 to 2023.
	 */
	public static List<Integer> listYears(Date fromDate, Date toDate) {
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(fromDate);
		// Starts from the first day of fromDate's year at fromDate's time, so a range that starts
		// mid-year still lists that year.
		startCal.set(Calendar.DAY_OF_YEAR, 1);
		List<Integer> years = new ArrayList<Integer>();
		while (startCal.getTime().before(toDate)) {
			years.add(startCal.get(Calendar.YEAR));
			startCal.add(Calendar.YEAR, 1);
		}
		if (fromDate.equals(toDate)) {
			years.add(startCal.get(Calendar.YEAR));
		}
		return years;
	}

	public static Date dateFromMillis(long millis) {
		// Takes the object Clock.now() returns and overwrites its time, so the result's value
		// depends only on millis.
		Date m = Clock.now();
		m.setTime(millis);
		return m;
	}

	/**
	 * Returns the day of month of the date
	 */

	public static int dayOfMonth(Date left){
		Calendar today = Calendar.getInstance();
		today.setTime(left);
		// Formats the day as two digits and parses it back, so "07" becomes 7, in the default time
		// zone.
		SimpleDateFormat df= new SimpleDateFormat("dd");
		return Integer.parseInt(df.format(today.getTime()));
	}

	public static Date previousDay(Date left) {
		Calendar today = Calendar.getInstance();
		today.setTime(left);
		today.add(Calendar.DAY_OF_MONTH, -1);
		return today.getTime();
	}


	/**
	 * Returns the weekday name of the date
	 */

	public static String formatWeekday(Context context, Date left) {
		Calendar today = Calendar.getInstance();
		today.setTime(left);
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), which matches the keys
		// resolveWeekdayName uses.
		return DateUtils.getWeekdayName(context, today.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * Maximum supported date
	 */

	public static Date maxDate(){
		// Built through createDateTime, so seconds and milliseconds are zero, in the default time
		// zone.
		return DateUtils.createDateTime(2049, 12, 31, 23, 59);
	}

	/**
	 * Format ISO date
	 */

	public static String formatIsoDate(Date date) {
		Calendar left = Calendar.getInstance();
		left.setTime(date);
		// Uses the default time zone and locale, and serves as the day key for isTomorrow, isToday
		// and isCurrentDay.
		SimpleDateFormat sdfSQLTimeStamp = new SimpleDateFormat("yyyy-MM-dd");
		return sdfSQLTimeStamp.format(left.getTime());
	}

	/**
	 * Format time
	 */

	public static String formatTime(boolean is24h, Date date) {
		Calendar left = Calendar.getInstance();
		left.setTime(date);
		SimpleDateFormat df;
		if(is24h){
			df = new SimpleDateFormat("HH:mm");
		}
		else{
			// "hh" gives hours 01 to 12, and "aa" adds the locale's am/pm marker.
			df = new SimpleDateFormat("hh:mm aa");
		}
		return df.format(left.getTime());
	}

	/**
	 * Returns days in month
	 * * JAVA months start from zero!!
	 */

	public static int daysInMonth(int year, int month){
		// With a 1-based month, daysInMonth(year, 2) builds the first of February, and
		// getActualMaximum returns 29 in a leap year and 28 otherwise.
		return new GregorianCalendar(year, month-1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Remove hours from a date
	 */

	public static Date startOfDay(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Reset time fields to zero
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Check is date today
	 */
	public static boolean isToday(Date other) {
		// Gives the same result as isCurrentDay, because compareTo returns 0 exactly when the two
		// strings are equal.
		return DateUtils.formatIsoDate(other).compareTo(DateUtils.formatIsoDate(Clock.now())) == 0;
	}

	/**
	 * Check is date midnight
	 */
	public static boolean isMidnight(Date other) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(other);
		// Set seconds and milliseconds to ZERO!
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		return hour == 0 && minute == 0;
	}

	/**
	 * Check is date today
	 */
	public static boolean isCurrentDay(Date other) {
		Date today = Clock.now();
		return DateUtils.formatIsoDate(other).equals(DateUtils.formatIsoDate(today));
	}

	/**
	 * Get year
	 */
	public static int getYear(Date other) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(other);

		return calendar.get(Calendar.YEAR);
	}

	public static boolean isWeekday(int day, Date other) {
		Calendar left = Calendar.getInstance();
		// day is a Calendar constant (SUNDAY=1 to SATURDAY=7), for example the first day of the
		// week from settings.
		left.setTime(other);
		return left.get(Calendar.DAY_OF_WEEK)==day;
	}

	public static boolean isSunday(Date other) {
		Calendar left = Calendar.getInstance();
		left.setTime(other);
		return left.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY;
	}

	public static String shortWeekLabel(Context context){
		return context.getResources().getString(R.string.short_week);
	}

	public static String shortWeekLabelNoDot(Context context){
		return context.getResources().getString(R.string.short_week_just_w_no_dot);
	}

	public static String getWeekdayName(Context context, int dayOfWeek){
		return resolveWeekdayName(context, dayOfWeek);
	}

	private static String resolveWeekdayName(Context context, int dayOfWeek) {
		// The map is rebuilt from resources on every call, so names follow the current locale. A
		// dayOfWeek outside 1 to 7 returns null from SparseArray.get.
		SparseArray<String> weekdayNames = new SparseArray<>();
		weekdayNames.put(Calendar.MONDAY, context.getResources().getString(R.string.monday));
		weekdayNames.put(Calendar.TUESDAY, context.getResources().getString(R.string.tuesday));
		weekdayNames.put(Calendar.WEDNESDAY, context.getResources().getString(R.string.wednesday));
		weekdayNames.put(Calendar.THURSDAY, context.getResources().getString(R.string.thursday));
		weekdayNames.put(Calendar.FRIDAY, context.getResources().getString(R.string.friday));
		weekdayNames.put(Calendar.SATURDAY, context.getResources().getString(R.string.saturday));
		weekdayNames.put(Calendar.SUNDAY, context.getResources().getString(R.string.sunday));
		return weekdayNames.get(dayOfWeek);
	}

	public static ArrayList<String> shortWeekdayNames(Context context){
		ArrayList<String> ret= new ArrayList<>();
		int firstDayInWeek=new PreferenceSettings(context).getFirstDayInWeek();
		// Only Monday, Sunday and Saturday have cases, so any other stored first day yields an
		// empty list.
		switch (firstDayInWeek) {
			case Calendar.MONDAY:
				ret.add(context.getResources().getString(R.string.monday_short));
				ret.add(context.getResources().getString(R.string.tuesday_short));
				ret.add(context.getResources().getString(R.string.wednesday_short));
				ret.add(context.getResources().getString(R.string.thursday_short));
				ret.add(context.getResources().getString(R.string.friday_short));
				ret.add(context.getResources().getString(R.string.saturday_short));
				ret.add(context.getResources().getString(R.string.sunday_short));
				break;
			case Calendar.SUNDAY:
				ret.add(context.getResources().getString(R.string.sunday_short));
				ret.add(context.getResources().getString(R.string.monday_short));
				ret.add(context.getResources().getString(R.string.tuesday_short));
				ret.add(context.getResources().getString(R.string.wednesday_short));
				ret.add(context.getResources().getString(R.string.thursday_short));
				ret.add(context.getResources().getString(R.string.friday_short));
				ret.add(context.getResources().getString(R.string.saturday_short));
				break;

			case Calendar.SATURDAY:
				ret.add(context.getResources().getString(R.string.saturday_short));
				ret.add(context.getResources().getString(R.string.sunday_short));
				ret.add(context.getResources().getString(R.string.monday_short));
				ret.add(context.getResources().getString(R.string.tuesday_short));
				ret.add(context.getResources().getString(R.string.wednesday_short));
				ret.add(context.getResources().getString(R.string.thursday_short));
				ret.add(context.getResources().getString(R.string.friday_short));
				break;

		}
		return ret;
	}

	public static int getWeekStart() {
		// Always Monday, whatever first day of the week PreferenceSettings holds for
		// shortWeekdayNames.
		return Calendar.MONDAY;
	}
}
