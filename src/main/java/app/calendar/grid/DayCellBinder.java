package app.calendar.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
 * Binder unit for a single calendar day cell within the grid.
 *
 * <p>This class encapsulates the logic for populating a {@link DayItem}
 * view holder with day‑specific data, styling and flags.</p>
 */
public class DayCellBinder {
    /**
     * Context used to build every view and to resolve resources.
     */
    private Context ctx;
    private final AppSettings preferences;
    private int position;
    private DayItem holder;
    private VCalendarDay day;
    private int widthPx;
    private int cellPx;
	private int headerHeight;
	/**
	 * Assigned only in bind(); isDayOff reads it, so no helper may run before bind() sets
	 * it.
	 */
	private String countryIso;

    /**
     * Only stores references; no view is built until bind() runs.
     */
    public DayCellBinder(Context ctx, AppSettings preferences, DayItem holder,
            int position, VCalendarDay day, int widthPx, int cellPx, int headerHeight) {
        this.ctx = ctx;
        this.preferences = preferences;
        this.position = position;
        this.holder = holder;
        this.day = day;
        this.widthPx = widthPx;
        this.cellPx = cellPx;
        this.headerHeight=headerHeight;
    }

    /**
     * Adds a spacer TextView to push content horizontally.
     */
    private void addSpacer(LinearLayout cell) {
        TextView spacer = new TextView(ctx);
        // A WRAP_CONTENT width with weight 1 takes all leftover width, so any view added after it
        // (the flag) sits at the right edge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        spacer.setLayoutParams(params);
        spacer.setBackgroundColor(Color.TRANSPARENT);
        cell.addView(spacer);
    }

    /**
     * Returns true unless the day is flagged as not used.
     */
    private boolean isUsed(VCalendarDay d) {
        return !d.isNotUsed();
    }

    /**
     * Determines if the specified date corresponds to a holiday according
     * to the currently selected calendar/country.
     */
    private boolean isFlagDay(Date date) {
        // The registry is looked up per call from the current country setting, so every check
        // follows the setting at the time of the call.
        String country = preferences.getCalendarCountryIso();
        return CalendarRegistry.forCountry(country).isFlagDay(date);
    }

    /**
     * Checks the date against the event scheduler for the current calendar.
     */
    private boolean isDayOff(Date date) {
        return EventScheduler.isDayOff(date, countryIso);
    }

    /**
     * Determines if this calendar day should be colored yellow
     * according to the current calendar adapter.
     */
    private boolean isYellowDay(Date date) {
        String country = preferences.getCalendarCountryIso();
        return CalendarRegistry.forCountry(country).isFlagDay(date);
    }

    /**
     * Determines if this calendar day should be colored red
     * according to the current calendar adapter.
     */
    private boolean isRedDay(Date date) {
        String country = preferences.getCalendarCountryIso();
        return CalendarRegistry.forCountry(country).isDayOff(date);
    }

    /**
     * Builds the TextView that displays the day number in the cell.  The
     * text style is customised based on whether the date is a special
     * day or a Sunday.
     */
    private TextView createDayText(VCalendarDay day) {
        TextView tv = new TextView(ctx);
        // Shows the plain day-of-month number, 1 to 31.
        tv.setText(Integer.toString(DateUtils.dayOfMonth(day.getDate())));
        tv.setTextSize(DayCellViews.pxToDp(ctx, R.dimen.medium_text));
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setPadding((int) DayCellViews.pxToDp(ctx, R.dimen.padding_10), 0, 0, 0);
        // The first matching rule wins: a scheduler occurrence beats Sunday, and Sunday beats
        // holiday, so a holiday Sunday is dark red, not grey.
        if (isDayOff(day.getDate())) {
            applyRedBold(tv);
        } else if (DateUtils.isSunday(day.getDate())) {
            applyDarkRedBold(tv);
        } else if (isFlagDay(day.getDate())) {
            applyGreyText(tv);
        } else {
            resetStyle(tv);
        }
        return tv;
    }

    /**
     * Applies the appropriate background colour to day cells that are part
     * of the current month (not overflow cells).
     */
    private void styleDayCell(VCalendarDay day, LinearLayout cell) {
        // Today gets the highlight and every other used day is white; the background is set before
        // the spacer and flag are added.
        if (DateUtils.isToday(day.getDate())) {
            cell.setBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.light_orange, null));
        } else {
            cell.setBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.white, null));
        }
        // Added after the day number, so the order is number, spacer, flag, with the flag pushed
        // to the right.
        addSpacer(cell);
        // A flag is added only for holidays, so the clear branch in createFlagView never runs from
        // here.
        if (isFlagDay(day.getDate())) {
            View flag = createFlagView(day);
            cell.addView(flag);
        }
    }

    /**
     * Styles cells belonging to days that do not exist in the current month
     * (such as padded leading/trailing days) with a neutral background.
     */
    private void styleEmptyCell(LinearLayout cell) {
        cell.setBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.light_gray, null));
    }

    /**
     * Creates a small flag view for display when the day is a holiday.
     */
    private View createFlagView(VCalendarDay day) {
        // With a null parent, the inflated root's layout_* attributes are not applied; it takes
        // default params when added to the cell.
        ViewGroup flagLayout = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.container_small_flag, null);
        ImageView ivFlag = flagLayout.findViewById(R.id.ivFlag);
        if (isFlagDay(day.getDate())) {
            loadFlag(ivFlag);
        } else {
            clearFlag(ivFlag);
        }
        return flagLayout;
    }

    /**
     * Loads an appropriate flag drawable for the current language.  Errors
     * are caught and logged.
     */
    private void loadFlag(ImageView ivFlag) {
        // Any failure to resolve or load the drawable is logged and leaves the image empty, so
        // binding carries on.
        try {
            Drawable flag = ResourcesCompat.getDrawable(ctx.getResources(),
                DayCellViews.getFlagResource(preferences.getAppLanguage()), null);
            ivFlag.setImageDrawable(flag);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Sets the foreground colour of a text view to grey.
     */
    private void applyGreyText(TextView tv) {
        tv.setTextColor(Color.GRAY);
    }

    /**
     * Resets the typeface of a text view to a normal style.
     */
    private void resetStyle(TextView tv) {
        // Keeps the current font family and only sets the style to normal.
        tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
    }

    /**
     * Clears any image from a flag view.
     */
    private void clearFlag(ImageView ivFlag) {
        ivFlag.setImageDrawable(null);
    }

    /**
     * Styles the text view to red bold (used for selected dates).
     */
    private void applyRedBold(TextView tv) {
        tv.setTextColor(Color.RED);
        // A null typeface means the default family in bold, while applyDarkRedBold keeps the
        // current family.
        tv.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Styles the text view to dark red bold (used for Sundays).
     */
    private void applyDarkRedBold(TextView tv) {
        tv.setTextColor(ResourcesCompat.getColor(ctx.getResources(), R.color.dark_red, null));
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
    }

    /**
     * Creates the root layout for the day cell.  The background colour
     * depends on whether the calendar shows yellow or red days.  The
     * dimensions are passed into the constructor.
     */
    private ViewGroup createRowLayout(VCalendarDay day) {
        // Height is the cell minus the header, e.g. cellPx 120 and headerHeight 30 give 90.
        LinearLayout layout = new LinearLayout(ctx);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, cellPx-headerHeight));
        layout.setOrientation(LinearLayout.VERTICAL);
        // Red is checked before yellow, so a day that is both shows red; a day that is neither
        // keeps no background colour.
        if (isRedDay(day.getDate())) {
            layout.setBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.darker_red, null));
        } else if (isYellowDay(day.getDate())) {
            layout.setBackgroundColor(ResourcesCompat.getColor(ctx.getResources(), R.color.yellow, null));
        }
        return layout;
    }

    /**
     * Creates the inner cell layout which holds the day number and
     * additional children (such as flags).  The cell uses a horizontal
     * orientation and will contain a spacer if required.  Unused cells
     * are styled as neutral days.
     */
    private ViewGroup createCellLayout(VCalendarDay day) {
        // Fills the whole row layout.
        LinearLayout cellLayout = new LinearLayout(ctx);
        cellLayout.setLayoutParams(new LinearLayout.LayoutParams(
                          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cellLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Day number
        TextView tvDay = createDayText(day);
        // Added first, so the number is always the leftmost child.
        cellLayout.addView(tvDay);
        // Unused days get the grey background with no spacer or flag, but their number is still
        // shown and styled.
        if (!isUsed(day)) {
            styleEmptyCell(cellLayout);
        } else {
            styleDayCell(day, cellLayout);
        }
        return cellLayout;
    }

    /**
     * Executes the binding logic.  This method assembles all view
     * components for the day cell and assigns them to the provided view
     * holder.
     */
    public void bind() {
		// countryIso must be set before createCellLayout, whose day-number styling asks the scheduler
		// with it.
		countryIso = preferences.getCalendarCountryIso();
        // The cell and the frame are both handed to the holder; they are not attached to each
        // other here.
        holder.cellView = createCellLayout(day);
        holder.frameView = createRowLayout(day);
    }
}
