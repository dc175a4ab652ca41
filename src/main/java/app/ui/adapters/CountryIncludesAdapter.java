/*
 * Shows the label of each IncludeItem in its own row.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallerel.no.tinycalendar.R;

import app.billing.IncludeItem;

import java.util.List;

/**
 * One row per item a country's calendar includes.
 */
public class CountryIncludesAdapter extends ArrayAdapter<IncludeItem> {

    public CountryIncludesAdapter(Context context, List<IncludeItem> items) {
        super(context, R.layout.dialog_show_calendar_country_includes_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise it inflates a new one, not attached
        // to the parent, since the list attaches it.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_calendar_country_includes_row, parent, false);
        }
        TextView label = row.findViewById(R.id.tvIncludeItem);
        // The label is always rewritten, so a reused row never keeps an earlier item's text.
        label.setText(getItem(position).getLabel());
        return row;
    }
}
