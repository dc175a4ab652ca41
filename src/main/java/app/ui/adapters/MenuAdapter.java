/*
 * Puts the text of each DialogMenuItem into a recycled or freshly inflated row.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallerel.no.tinycalendar.R;

import app.ui.models.DialogMenuItem;

import java.util.List;

/**
 * Shows each DialogMenuItem's text in a row of its own, in list order.
 */
public class MenuAdapter extends ArrayAdapter<DialogMenuItem> {

    public MenuAdapter(Context context, List<DialogMenuItem> items) {
        // getView inflates this same layout itself; the id also serves ArrayAdapter's default
        // views.
        super(context, R.layout.fragmentdialog_menu_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers no recycled one; the text is always
        // rewritten.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.fragmentdialog_menu_row, parent, false);
        }
        ((TextView) row.findViewById(R.id.tvMenuItemText)).setText(getItem(position).getText());
        return row;
    }
}
