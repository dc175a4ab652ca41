/*
 * Fills and styles the views of a day detail panel and builds the small cells of a month grid.
 * bindDay and bindDate first strip the extra children from the info and flag layouts, then write a
 * header line with the ISO date, month name and week number, and a weekday label colored by
 * day-off and Sunday rules. bindDay then adds a flag image, the name-day text and one styled
 * special-day text chosen by priority. createDayView builds a horizontal grid cell holding the day
 * number, a stretching spacer and an optional flag. Holiday and flag-day rules come from
 * CalendarRegistry and EventScheduler, keyed by a country ISO code.
 */
package app.calendar.schedule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.billing.CalendarRegistry;
import app.billing.CountryCalendar;
import app.prefs.AppSettings;
import app.prefs.PreferenceSettings;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.sl.dto.VCalendarDay;

import java.util.Date;

public class DayCellViews {

	/**
	 * The order matters: clearDayViews runs before any view is added, so the views from an earlier
	 * bind are gone before the new ones arrive. setTitleText runs after setHeaderText and
	 * overrides the DKGRAY color that setHeaderText gives tvDayOfWeek. The flag view becomes child
	 * 1 of llFlags, the index that clearDayViews removes on the next bind.
	 */
	public static void bindDay(Context context, String countryIso,
			int selectedYear, int selectedMonth, int dayOfMonth, TextView tvDate, TextView tvDayOfWeek, LinearLayout llInfo, LinearLayout llFlags, VCalendarDay vHoliday) {
		setHeaderText(context, selectedYear, selectedMonth, dayOfMonth, tvDate, tvDayOfWeek, vHoliday.getDate());
		clearDayViews(llInfo, llFlags);
		setTitleText(context, countryIso, tvDayOfWeek, vHoliday.getDate());
		if (isFlagDay(vHoliday, countryIso)) {
			llFlags.addView(createFlagView(context, vHoliday));
		}

		if (hasNameDay(context, countryIso, selectedYear, selectedMonth, dayOfMonth)) {
			addNameText(context, countryIso, selectedYear, selectedMonth,
					dayOfMonth, llInfo);
		}

		// At most one special-day view is added, picked in this priority: a special entry on a day
		// off, then any special entry, then a flag day, then a plain day off. The first two
		// branches render identical dark gray, bold, centered text.
		if (isSpecialDay(vHoliday, countryIso)) {
			addGrayCenteredDayText(context, llInfo, vHoliday);
		} else if (hasSpecialCalendarDay(vHoliday)) {
			addGrayBoldDayText(context, llInfo, vHoliday);
		} else if (isFlagDay(vHoliday, countryIso)) {
			// These two branches run only when there is no special entry.
			addBoldDayText(context, llInfo, vHoliday);
		} else if (isDayOff(vHoliday, countryIso)) {
			addBoldGrayDayText(context, llInfo, vHoliday);
		}
	}

	/**
	 * Rebinds the header and title for a bare year, month and day, with no VCalendarDay. It adds
	 * no flag, name-day or special-day views, so the panel shows only its fixed children.
	 */
	public static void bindDate(Context context, String countryIso,
								   int selectedYear, int selectedMonth,
								   int selectedDay, TextView tvDate, TextView tvDayOfWeek,
								   LinearLayout llInfo, LinearLayout llFlags) {

		clearDayViews(llInfo, llFlags);
		Date date = DateUtils.createDate(selectedYear, selectedMonth,
				selectedDay);
		setHeaderText(context, selectedYear, selectedMonth,
				selectedDay, tvDate, tvDayOfWeek, date);
		setTitleText(context, countryIso, tvDayOfWeek, date);
		if (llInfo.getChildAt(3) != null) {
			llInfo.removeViewAt(3);
		}
		if (llInfo.getChildAt(2) != null) {
			llInfo.removeViewAt(2);
		}
	}

	/**
	 * True only when the day has a special entry and the country calendar also marks the date as a
	 * day off. A special entry on a working day is left to hasSpecialCalendarDay.
	 */
	private static boolean isSpecialDay(VCalendarDay vCalendarDay, String countryIso) {
		final CountryCalendar countryCalendar = CalendarRegistry.forCountry(countryIso);
		return vCalendarDay.getSpecialCalendarDay() != null && countryCalendar.isDayOff(vCalendarDay.getDate());
	}

	private static boolean isFlagDay(VCalendarDay vCalendarDay, String countryIso) {
		return CalendarRegistry.forCountry(countryIso).isFlagDay(vCalendarDay.getDate());
	}

	private static boolean hasSpecialCalendarDay(VCalendarDay vCalendarDay) {
		return vCalendarDay.getSpecialCalendarDay() != null;
	}

	/**
	 * A day counts as having a name day when its name-day text is not empty. addNameText
	 * fetches the same text again.
	 */
	private static boolean hasNameDay(Context context, String countryIso, int selectedYear, int selectedMonth, int dayOfMonth) {
		return !EventScheduler.getNameDays(DateUtils.createDate(selectedYear, selectedMonth, dayOfMonth), countryIso).equals("");
	}

	private static boolean isDayOff(VCalendarDay vCalendarDay, String countryIso) {
		return CalendarRegistry.forCountry(countryIso).isDayOff(vCalendarDay.getDate());
	}


	/**
	 * Index 3 is removed before index 2 because each removal shifts later children down. With four
	 * children, removing index 2 first would move the old child 3 to index 2, and the check at
	 * index 3 would then find nothing, leaving that view behind. The children below these indices
	 * are never touched.
	 */
	public static void clearDayViews(LinearLayout llInfo, LinearLayout llFlags) {
		if (llInfo.getChildAt(3) != null) {
			llInfo.removeViewAt(3);
		}
		if (llInfo.getChildAt(2) != null) {
			llInfo.removeViewAt(2);
		}
		if (llFlags.getChildAt(1) != null) {
			llFlags.removeViewAt(1);
		}
	}

    /**
     * The country comes from the saved settings rather than from a parameter. A day marked
     * not-used gets a light gray background and only its number, and the method returns early, so
     * it gets no spacer and no flag.
     */
    public static ViewGroup createDayView(Activity activity, VCalendarDay vDate) {
        LinearLayout container = new LinearLayout(activity);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        final AppSettings settings = new PreferenceSettings(activity);
        String countryIso = settings.getCountryIsoForCode(settings.getCalendarCountryForLanguage());

        TextView tvDate = createDayNumber(activity, countryIso, vDate);
        container.addView(tvDate);

        if (vDate.isNotUsed()) {
            container.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(),
                    R.color.light_gray, null));
            return container;
        }

        if (DateUtils.isToday(vDate.getDate())) {
            container.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(),
                    R.color.light_orange, null));
        } else {
            container.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(),
                    R.color.white, null));
        }

        // The weight of 1 lets this empty view take all spare width, which pushes the flag view to
        // the far edge of the cell.
        TextView dummy = new TextView(activity);
        dummy.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        dummy.setBackgroundColor(Color.TRANSPARENT);
        container.addView(dummy);

        if (EventScheduler.isFlagDay(vDate.getDate(), countryIso)) {
            container.addView(createFlagView(activity, vDate));
        }

        return container;
    }
	
	/**
	 * Coloring priority: a day off is red and bold, a flag day is gray, and any other day is
	 * normal. The day-off check uses the countryIso parameter, while the flag-day check uses
	 * settings.getCalendarCountryIso().
	 */
	private static TextView createDayNumber(Context context, String countryIso, VCalendarDay vCalendarDay) {
		TextView tvDate = new TextView(context);
		tvDate.setText(Integer.toString(DateUtils.dayOfMonth(vCalendarDay
				.getDate())));
		// setTextSize(float) reads its value as sp, so the pixel dimension is divided back by the
		// density. For example, 32px at density 2.0 gives 16, which displays at the size the
		// resource declares.
		tvDate.setTextSize(pxToDp(context, R.dimen.medium_text));
		tvDate.setBackgroundColor(Color.TRANSPARENT);
		tvDate.setPadding(context.getResources().getDimensionPixelSize(R.dimen.padding_10), 0, 0,
				0);
		final PreferenceSettings settings = new PreferenceSettings(context);
		CountryCalendar countryCalendar = CalendarRegistry.forCountry(settings.getCalendarCountryIso());
		if (EventScheduler.isDayOff(vCalendarDay.getDate(), countryIso)) {
			tvDate.setTextColor(Color.RED);
			tvDate.setTypeface(tvDate.getTypeface(), Typeface.BOLD);
		} else if (countryCalendar.isFlagDay(vCalendarDay.getDate())) {
			tvDate.setTextColor(Color.GRAY);
		} else {
			tvDate.setTypeface(tvDate.getTypeface(), Typeface.NORMAL);
		}
		return tvDate;
	}
	
	/**
	 * Produces text such as "<ISO date> (<month name>), <week label>23". The date and month come
	 * from the year, month and day ints, while the week number comes from the date parameter.
	 */
	private static void setHeaderText(Context context, int selectedYear, int selectedMonth, int dayOfMonth, TextView tvDate, TextView tvDayOfWeek, Date date) {
		tvDate.setTextColor(Color.DKGRAY);
		tvDayOfWeek.setTextColor(Color.DKGRAY);
		String dateString = DateUtils.formatIsoDate(DateUtils.createDate(
				selectedYear, selectedMonth, dayOfMonth))
				+ " ("
				+ EventScheduler.getMonthName(context, selectedMonth)
				+ ")";
		String weekOfYear = Integer.toString(EventScheduler.getWeekOfYear(context, date));

		tvDate.setText(dateString + ", " + DateUtils.shortWeekLabel(context)
				+ weekOfYear);
		tvDate.setTextSize(pxToDp(context, R.dimen.medium_text));
	}
	
	/**
	 * The today check comes first, so " (tomorrow)" can be appended only to a date that is not
	 * today. Both words are lowercased from their string resources.
	 */
	public static String getDateLabel(Context context, Date date) {
		String dayOfWeek = DateUtils.formatWeekday(context, date);
		final boolean today = DateUtils.isCurrentDay(date);
		if (today) {
			String todayString = " (" + context.getResources().getString(R.string.today).toLowerCase() + ")";
			dayOfWeek += todayString;
		} else {
			final boolean isTomorrow = DateUtils.isTomorrow(date);
			if (isTomorrow) {
                String tomorrowString = " (" + context.getResources().getString(R.string.tomorrow).toLowerCase() + ")";
				dayOfWeek += tomorrowString;
			}
		}
		return dayOfWeek;
	}
	
	/**
	 * The country is read again from the settings, not taken from the caller. If that country has
	 * no flag day on this date, the image is cleared, so getFlagResource, which throws for unknown
	 * countries, runs only on flag days.
	 */
	private static View createFlagView(Context context, VCalendarDay vCalendarDay) {
		final ViewGroup flagContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.container_small_flag, null);
		final ImageView imageView = flagContainer.findViewById(R.id.ivFlag);
		final AppSettings settings = new PreferenceSettings(context);
		String countryIso = settings.getCountryIsoForCode(settings.getCalendarCountryForLanguage());
		if (EventScheduler.isFlagDay(vCalendarDay.getDate(), countryIso)) {
			imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
					getFlagResource(countryIso), null));
		} else {
			imageView.setImageDrawable(null);
		}
		return flagContainer;
	}
	
	private static void addBoldDayText(Context context, LinearLayout llInfo, VCalendarDay vDate) {
		// Reached only for days without a special calendar entry, whose map is null.
		String specialText = vDate.getSpecialCalendarDay() != null
				? vDate.getSpecialCalendarDay().get(new PreferenceSettings(context).getLocale().getLanguage()) : "";
		TextView tvSpecial = new TextView(context);
		tvSpecial.setText(specialText);
		tvSpecial.setTypeface(tvSpecial.getTypeface(), Typeface.BOLD);
		tvSpecial.setGravity(Gravity.CENTER_HORIZONTAL);
		tvSpecial.setTextSize(pxToDp(context, R.dimen.medium_text));
		llInfo.addView(tvSpecial);
	}
	
	private static void addGrayBoldDayText(Context context, LinearLayout llInfo, VCalendarDay vDate) {
		String specialText = vDate.getSpecialCalendarDay().get(new PreferenceSettings(context).getLocale().getLanguage());
		TextView tvSpecial = new TextView(context);
		tvSpecial.setText(specialText);
		tvSpecial.setTextColor(Color.DKGRAY);
		tvSpecial.setTypeface(tvSpecial.getTypeface(), Typeface.BOLD);
		tvSpecial.setTextSize(pxToDp(context, R.dimen.medium_text));
		tvSpecial.setGravity(Gravity.CENTER_HORIZONTAL);
		llInfo.addView(tvSpecial);
	}
	
	private static void addGrayCenteredDayText(Context context, LinearLayout llInfo, VCalendarDay vDate) {
		String specialText = vDate.getSpecialCalendarDay().get(new PreferenceSettings(context).getLocale().getLanguage());
		TextView tvSpecial = new TextView(context);
		tvSpecial.setText(specialText);
		tvSpecial.setTextColor(Color.DKGRAY);
		tvSpecial.setTypeface(tvSpecial.getTypeface(), Typeface.BOLD);
		tvSpecial.setTextSize(pxToDp(context, R.dimen.medium_text));
		tvSpecial.setGravity(Gravity.CENTER_HORIZONTAL);
		llInfo.addView(tvSpecial);
	}

	private static void addBoldGrayDayText(Context context, LinearLayout llInfo, VCalendarDay vDate) {
		// Reached only for days without a special calendar entry, whose map is null.
		String specialText = vDate.getSpecialCalendarDay() != null
				? vDate.getSpecialCalendarDay().get(new PreferenceSettings(context).getLocale().getLanguage()) : "";
		TextView tvSpecial = new TextView(context);
		tvSpecial.setText(specialText);
		tvSpecial.setTextColor(Color.DKGRAY);
		tvSpecial.setTypeface(tvSpecial.getTypeface(), Typeface.BOLD);
		tvSpecial.setGravity(Gravity.CENTER_HORIZONTAL);
		tvSpecial.setTextSize(pxToDp(context, R.dimen.medium_text));
		llInfo.addView(tvSpecial);
	}

	private static void addNameText(Context context, String countryIso, int selectedYear, int selectedMonth, int dayOfMonth, LinearLayout llInfo) {
		TextView nameDayView = new TextView(context);

		nameDayView.setText(EventScheduler.getNameDays(
				DateUtils.createDate(selectedYear, selectedMonth,
						dayOfMonth), countryIso));
		nameDayView.setGravity(Gravity.CENTER_HORIZONTAL);
		nameDayView.setTextSize(pxToDp(context, R.dimen.medium_text));
		nameDayView.setTextColor(Color.DKGRAY);
		llInfo.addView(nameDayView);
	}
	
	/**
	 * A day off is shown in red. A Sunday that is not a day off uses the dark_red resource color,
	 * and every other day is DKGRAY.
	 */
	public static void setTitleText(Context context, String countryIso, TextView tv, Date date) {
		tv.setTextSize(pxToDp(context, R.dimen.medium_text));
		String dateString = getDateLabel(context, date);
		tv.setText(dateString);

		if (EventScheduler.isDayOff(date, countryIso)) {
			tv.setTextColor(Color.RED);
		} else {
			if (DateUtils.isSunday(date)) {
				tv.setTextColor(ResourcesCompat.getColor(context.getResources(),
						R.color.dark_red, null));
			} else {
				tv.setTextColor(Color.DKGRAY);
			}
		}
	}
	
	/**
	 * Only these four codes have a flag. Any other code throws a RuntimeException, and a null code
	 * makes the string switch throw a NullPointerException.
	 */
	public static int getFlagResource(String countryIso) {
		switch (countryIso) {
		case "no":
			return R.drawable.norway_flag;
		case "us":
			return R.drawable.usa_flag;
		case "in":
			return R.drawable.india_flag;
		case "se":
			return R.drawable.sweden_flag;
		}
		throw new RuntimeException("Flag not yet implemented");
	}

	/**
	 * The result is the dimension in density-independent units. For example, 48px at density 3.0
	 * gives 16.
	 */
	public static float pxToDp(Context context, int dimenId) {
		float pixels = context.getResources().getDimension(dimenId);
		float density = context.getResources().getDisplayMetrics().density;
		return pixels / density;
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For example,
	 * 7dp at density 1.5 is 10.5, plus 0.5 is 11.0, giving 11 where plain truncation would give
	 * 10.
	 */
	public static int dpToPx(Context context,int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
	}


}
