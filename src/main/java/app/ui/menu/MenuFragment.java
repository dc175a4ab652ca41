/*
 * Shows a titled list of menu items as a dialog fragment and reports the tapped item back to its
 * target fragment. Items arrive as a serializable list under the "MENU_ITEMS" argument, and the
 * title arrives through setTitle. The choice goes back through the target's onActivityResult with
 * RESULT_OK and the item id under "MENU_ITEM_ID", after which the dialog closes. The caller must
 * supply the arguments and a target fragment before the dialog is shown.
 */
package app.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zallerel.no.tinycalendar.R;

import app.ui.adapters.MenuAdapter;
import app.ui.models.DialogMenuItem;

import java.util.ArrayList;

public class MenuFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * The title is held only in this field, not in the arguments, so setTitle must be called
     * before onCreateView reads it.
     */
    private String title;
    private View menuView;
    private ArrayList<DialogMenuItem> menuItems;
    private DialogMenuItem selectedItem;

    private TextView findTitleView() {
        return menuView.findViewById(R.id.tvTitle);
    }

    private void setupView() {
        findListView().setOnItemClickListener(this);
        loadMenuItems();
    }

    @SuppressWarnings("unchecked")
    private void loadMenuItems() {
        // At runtime the cast checks only that the entry is an ArrayList, not the type of its
        // elements. A missing entry yields null, and a missing arguments bundle fails here.
        menuItems = (ArrayList<DialogMenuItem>) getArguments().getSerializable("MENU_ITEMS");
        findTitleView().setText(title);
        bindAdapter(menuItems);
    }

    private void bindAdapter(ArrayList<DialogMenuItem> menuItems) {
        MenuAdapter adapter = new MenuAdapter(getActivity(), menuItems);
        findListView().setAdapter(adapter);
    }

    private void returnSelectedItem() {
        Intent intent = new Intent();
        intent.putExtra("MENU_ITEM_ID", selectedItem.getId());
        // The caller must have set a target fragment. Its request code is passed back unchanged,
        // so the target can tell which request this result answers.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        getDialog().dismiss();
    }

    private ListView findListView() {
        return menuView.findViewById(R.id.lstMenuItems);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menuView = inflater.inflate(R.layout.fragmentdialog_menu, container);
        // Requested here because the fragment hands the view to the dialog later, and a window
        // feature must be requested before content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupView();
        return menuView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter was built from, so the third row (position 2)
        // maps to menuItems.get(2).
        selectedItem = menuItems.get(position);
        returnSelectedItem();
    }
}
