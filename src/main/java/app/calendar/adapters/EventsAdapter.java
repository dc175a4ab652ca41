/*
 * Draws each grid cell by inflating a new cell at cellHeight. A week-number item shows its number.
 * A day item receives the cellView and frameView prebuilt for its position, moved out of any
 * earlier parent.
 */
package app.calendar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerel.no.tinycalendar.R;

import java.util.List;

import app.calendar.grid.DayItem;

/**
 * The month grid: a week number (Integer) starts each row of eight, the other items are days
 * (VCalendarDay) whose cells were built ahead into dayItems, index for index.
 */
public class EventsAdapter extends BaseAdapter {
    private final Context context;
    private final List<Object> items;
    /**
     * Must have an entry at every index of items. Entries at week-number positions are never read
     * here.
     */
    private final DayItem[] dayItems;
    private final int cellHeight;

    public EventsAdapter(Context context, List<Object> items, DayItem[] dayItems, int cellHeight) {
        this.context = context;
        this.items = items;
        this.dayItems = dayItems;
        this.cellHeight = cellHeight;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call gets a fresh cell and the moved views never meet a
        // recycled one.
        LinearLayout cell = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.grid_item_month_day, parent, false);
        // AbsListView.LayoutParams, as the cell is a direct child of the GridView; every row gets
        // the same height.
        cell.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
        TextView tvWeekNr = cell.findViewById(R.id.tvWeekNr);
        Object item = items.get(position);
        if (item instanceof Integer) {
            tvWeekNr.setText(item.toString());
        } else {
            tvWeekNr.setVisibility(View.GONE);
            DayItem dayItem = dayItems[position];
            // frameView is added with its own layout params, while cellView is forced to full
            // width.
            addDetached(cell, dayItem.cellView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addDetached(cell, dayItem.frameView, dayItem.frameView.getLayoutParams());
        }
        return cell;
    }

    /**
     * The prebuilt views outlive the cells that show them, so each is taken from its old cell.
     */
    private static void addDetached(ViewGroup cell, View view, ViewGroup.LayoutParams params) {
        // A view can have only one parent, and addView throws if it already has one. This happens
        // when a cached adapter is shown again or a cell is redrawn.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        cell.addView(view, params);
    }
}
