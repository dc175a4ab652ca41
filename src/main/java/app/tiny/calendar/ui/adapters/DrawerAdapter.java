/*
 * Fills each drawer row from a NavigationMenuItem, reusing recycled rows.
 */
package app.tiny.calendar.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerel.no.tinycalendar.R;

import app.tiny.calendar.ui.menu.NavigationMenuItem;

import java.util.ArrayList;

/**
 * Shows the icon and title of each navigation drawer item.
 */
public class DrawerAdapter extends ArrayAdapter<NavigationMenuItem> {

    public DrawerAdapter(Context context, ArrayList<NavigationMenuItem> items) {
        // getView below inflates this layout itself; ArrayAdapter keeps the id for its own default
        // views.
        super(context, R.layout.list_item_drawer, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; a reused row keeps its old icon and title
        // until the two lines below overwrite them.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_drawer, parent, false);
        }
        NavigationMenuItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.ivDrawerItemIcon)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.tvDrawerItemTitle)).setText(item.getTitle());
        return convertView;
    }
}
