/*
 * Fills the header grid with one text view per name, in list order. Unlike the day cells, it
 * reuses convertView when one is passed.
 */
package app.calendar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallerel.no.tinycalendar.R;

import java.util.List;

/**
 * The header row of the month grid: the week label, then the weekday names.
 */
public class WeekDayAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> names;

    public WeekDayAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The count follows the list, so the header grid's column count must match how many names
        // it is given.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be the TextView this adapter inflated earlier.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.grid_item_week_day, parent, false);
        }
        view.setText(names.get(position));
        return view;
    }
}
