package app.calendar.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.billing.CalendarRegistry;
import app.logging.ErrorLogger;
import app.prefs.AppSettings;
import app.calendar.schedule.DateUtils;
import app.calendar.schedule.DayCellViews;
import app.calendar.schedule.EventScheduler;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.sl.dto.VCalendarDay;

import java.util.Date;

/**
 * Builds the date text, week number and weekday row views for one day and assigns them to a
 * DayView holder.
 */
public class WeekRowBinder {
    private final Context context;
    private final AppSettings settings;
    private final int weekNumberMode;
    private final DayView holder;
    private final VCalendarDay day;
	private final int rowIndex;
	/**
	 * Assigned only in bind(); every scheduler call here reads it, so bind() must set it first.
	 */
	private String countryIso;
	private boolean showMarker;

    public WeekRowBinder(Context context, AppSettings settings, DayView holder, int weekNumberMode, VCalendarDay day, int rowIndex) {
        this.context=context;
		this.settings=settings;
        this.weekNumberMode=weekNumberMode;
        this.holder=holder;
        this.day=day;
		this.rowIndex=rowIndex;
    }

    /**
     * Determine if the date is a holiday according to current calendar.
     */
    private boolean isFlagDay(Date date) {
        String country = settings.getCalendarCountryIso();
        return CalendarRegistry.forCountry(country).isFlagDay(date);
    }

    /**
     * Determine if the date is part of the "selected days" list.
     */
    private boolean isDayOff(Date date) {
        // The result depends only on the scheduler having an occurrence on the date for countryIso.
        AppSettings ps = settings;
        String country = ps.getCalendarCountryIso();
        CalendarRegistry.forCountry(country);
        return EventScheduler.isDayOff(date, countryIso);
    }

    /**
     * Returns true if this day should be coloured red.
     */
    private boolean isRedDay(Date date) {
        String country = settings.getCalendarCountryIso();
        return CalendarRegistry.forCountry(country).isDayOff(date);
    }

    /**
     * Create a flag view for the day.
     */
    private View createFlagView(VCalendarDay day) {
        // Inflated with a null parent, so the root's layout_* attributes are ignored and the row's
        // defaults apply.
        ViewGroup flagLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.container_flag, null);
        ImageView ivFlag = flagLayout.findViewById(R.id.ivFlag);
        if (isFlagDay(day.getDate())) {
            loadFlag(ivFlag);
        } else {
            clearFlag(ivFlag);
        }
        return flagLayout;
    }

    /**
     * Load the flag drawable corresponding to the language.
     */
    private void loadFlag(ImageView ivFlag) {
        // A failed flag lookup is logged and leaves the image empty instead of aborting the bind.
        try {
            Drawable flag = ResourcesCompat.getDrawable(context.getResources(),
                    DayCellViews.getFlagResource(settings.getAppLanguage()), null);
            ivFlag.setImageDrawable(flag);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Add the localised name of a special day to the row.  Returns the
     * modified linear layout for convenience.
     */
    private View addSpecialLabel(VCalendarDay day, TextView tvDay, LinearLayout rowLayout) {
        // Appends the name label, a weighted spacer and the flag after whatever is already in the
        // row.
        TextView tvDayName = new TextView(context);
        tvDayName.setPadding((int) DayCellViews.pxToDp(context, R.dimen.margin), 0, 0, 0);
        tvDayName.setTextSize(DayCellViews.pxToDp(context, R.dimen.medium_text));
        tvDayName.setTypeface(tvDayName.getTypeface(), Typeface.BOLD);
        // The name is chosen by the language code of the settings locale; a day with no
        // special-day names gets empty text.
        tvDayName.setText(day.getSpecialCalendarDay() != null
                ? day.getSpecialCalendarDay().get(settings.getLocale().getLanguage())
                : "");
        rowLayout.addView(tvDayName);
        // Spacer with weight
        TextView middle = new TextView(context);
        // A width of 0 with weight 1 takes all spare width, pushing the flag to the right end.
        middle.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        rowLayout.addView(middle);
        rowLayout.addView(createFlagView(day));
        return rowLayout;
    }

    /**
     * Clear any image associated with the flag view.
     */
    private void clearFlag(ImageView ivFlag) {
        ivFlag.setImageDrawable(null);
    }

    /**
     * Builds the TextView showing the scheduler's text for the date.
     */
    private View createDateText(VCalendarDay day) {
        AppSettings ps = settings;
        String country = ps.getCalendarCountryIso();
        CalendarRegistry.forCountry(country);
        TextView tvDate = new TextView(context);
        tvDate.setTextSize(DayCellViews.pxToDp(context, R.dimen.medium_text));
        // Text is the scheduler's name days for the date in countryIso.
        tvDate.setText(EventScheduler.getNameDays(day.getDate(), countryIso));
        return tvDate;
    }

    /**
     * Add a special day row when both weekday name and special flag
     * should be painted in red.
     */
    private View addRedSpecialRow(VCalendarDay day, TextView tvDay, LinearLayout rowLayout) {
        // Adds tvDay to the row itself, so callers must not add it again.
        tvDay.setTextColor(Color.RED);
        rowLayout.addView(tvDay);
        // Name of special day
        TextView tvDayName = new TextView(context);
        tvDayName.setPadding((int) DayCellViews.pxToDp(context, R.dimen.margin), 0, 0, 0);
        tvDayName.setTextSize(DayCellViews.pxToDp(context, R.dimen.medium_text));
        tvDayName.setTypeface(tvDayName.getTypeface(), Typeface.BOLD);
        tvDayName.setText(day.getSpecialCalendarDay() != null
                ? day.getSpecialCalendarDay().get(settings.getLocale().getLanguage())
                : "");
        rowLayout.addView(tvDayName);
        // Spacer
        TextView middle = new TextView(context);
        middle.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        rowLayout.addView(middle);
        // Flag
        rowLayout.addView(createFlagView(day));
        return rowLayout;
    }

    /**
     * Add just the special day name.  Used for red days.
     */
    private View addSpecialLabelOnly(VCalendarDay day, LinearLayout rowLayout) {
        TextView tvDayName = new TextView(context);
        tvDayName.setPadding((int) DayCellViews.pxToDp(context, R.dimen.margin), 0, 0, 0);
        tvDayName.setTextSize(DayCellViews.pxToDp(context, R.dimen.medium_text));
        tvDayName.setTypeface(tvDayName.getTypeface(), Typeface.BOLD);
        tvDayName.setText(day.getSpecialCalendarDay() != null
                ? day.getSpecialCalendarDay().get(settings.getLocale().getLanguage())
                : "");
        rowLayout.addView(tvDayName);
        return rowLayout;
    }

    /**
     * Adds a simple red text row for Sundays.
     */
    private View addRedText(TextView tvDay, LinearLayout rowLayout) {
        // Sundays use the dark red resource colour, not Color.RED.
        tvDay.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.dark_red, null));
        rowLayout.addView(tvDay);
        return rowLayout;
    }

    /**
     * Build all the necessary layouts and views for the day row and
     * return the complete view.  All styling rules are applied here.
     */
    private View createDayRow(VCalendarDay day) {
        // The weekday is styled by the first match: scheduler occurrence (red, with name and
        // flag), then Sunday (dark red), otherwise grey.
        TextView tvDay = new TextView(context);
        tvDay.setTextSize(DayCellViews.pxToDp(context, R.dimen.medium_text));
        if (showMarker) {
            tvDay.setText(DateUtils.formatWeekday(context, day.getDate()) + " +");
        } else {
            tvDay.setText(DateUtils.formatWeekday(context, day.getDate()));
        }
        LinearLayout rowLayout = new LinearLayout(context);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Styling for special day vs selected date
        if (isDayOff(day.getDate())) {
            rowLayout = (LinearLayout) addRedSpecialRow(day, tvDay, rowLayout);
        } else if (DateUtils.isSunday(day.getDate())) {
            rowLayout = (LinearLayout) addRedText(tvDay, rowLayout);
        } else {
            tvDay.setTextColor(Color.GRAY);
            rowLayout.addView(tvDay);
        }
        // Determine if additional info should be added
        AppSettings ps = settings;
        String country = ps.getCountryIsoForCode(
            ps.getCalendarCountryForLanguage());
        CalendarRegistry.forCountry(country);
        // Days with an occurrence never take this branch; a matching recurrence adds name, spacer
        // and flag, otherwise red days get the name only.
        if (!isDayOff(day.getDate()) && EventScheduler.isFlagDay(day.getDate(), countryIso)) {
            rowLayout = (LinearLayout) addSpecialLabel(day, tvDay, rowLayout);
        } else {
            if (isRedDay(day.getDate())) {
                rowLayout = (LinearLayout) addSpecialLabelOnly(day, rowLayout);
            }
        }
        return rowLayout;
    }

    /**
     * Mode 0 shows the week number on every row; any other mode shows it only on the row of the
     * configured first weekday.
     */
    private View createWeekNumberView(VCalendarDay day) {
        ViewGroup weekLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.container_weeknr, null);
        TextView tvWeekNr = weekLayout.findViewById(R.id.tvWeekNr);
        tvWeekNr.setTextSize(DayCellViews.pxToDp(context, R.dimen.medium_text));
        tvWeekNr.setGravity(Gravity.CENTER_VERTICAL);
        // Example: first day Monday, mode 1 and a Wednesday row gives empty text, and the text
        // colour is left unchanged.
        if (!DateUtils.isWeekday(settings.getFirstDayInWeek(), day.getDate())
                && weekNumberMode != 0) {
            tvWeekNr.setText("");
        } else {
            tvWeekNr.setText(DateUtils.shortWeekLabel(context)
                    + Integer.toString(EventScheduler.getWeekOfYear(context, day.getDate())));
            tvWeekNr.setTextColor(Color.BLACK);
        }
        return weekLayout;
    }

    /**
     * Builds the date text, week number and day row views and assigns
     * them to the holder.
     */
    public void bind() {
        // Must run before the builders below, since they all pass countryIso to the scheduler.
        countryIso = settings.getCalendarCountryIso();
        // Build the date text view
		holder.dateView = createDateText(day);
		// Build the week number view and assign it
		holder.weekNumberView = createWeekNumberView(day);
		// Create the day row and assign it to the parent
		holder.rowView = createDayRow(day);
	}
}
