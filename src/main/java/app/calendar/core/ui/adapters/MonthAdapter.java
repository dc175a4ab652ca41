/*
 * Shows one row per day. Each row is inflated fresh, and the three views prebuilt for the day at
 * the same index in dayViews are moved into it.
 */
package app.calendar.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.sl.dto.VCalendarDay;

import java.util.List;

import app.calendar.grid.DayView;

/**
 * The detailed month list: one row a day, showing the views WeekRowBinder built for it.
 */
public class MonthAdapter extends BaseAdapter {
    private final Context context;
    private final List<VCalendarDay> days;
    /**
     * Must have an entry for every day, in the same order as days.
     */
    private final DayView[] dayViews;

    public MonthAdapter(Context context, List<VCalendarDay> days, DayView[] dayViews) {
        this.context = context;
        this.days = days;
        this.dayViews = dayViews;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.list_item_calendar_day, parent, false);
        DayView dayView = dayViews[position];
        // The week number goes to its own column. rowView and then dateView are appended to
        // llDayRow, so that order is their order on screen.
        addDetached(row.findViewById(R.id.llWeekNr), dayView.weekNumberView);
        addDetached(row.findViewById(R.id.llDayRow), dayView.rowView);
        addDetached(row.findViewById(R.id.llDayRow), dayView.dateView);
        return row;
    }

    /**
     * The prebuilt views outlive the rows that show them, so each is taken from its old row.
     */
    private static void addDetached(LinearLayout container, View view) {
        // A view can have only one parent, and addView throws otherwise. A fresh row is inflated
        // on each call, so the day's views are moved from the row that showed them before.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }
}
