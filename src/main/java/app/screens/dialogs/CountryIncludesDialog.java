/*
 * Lists what the calendar data for a country includes and records that the user confirmed it.
 * setupView inflates the layout, wires the OK button and fills the list. The country id comes from
 * settings, buildIncludesForCountry turns it into IncludeItem rows made from string resources, and
 * a CountryIncludesAdapter shows those rows. Pressing OK dismisses the dialog, stores the
 * country-choice flag and calls the CompletionListener, and any exception on that path is logged
 * rather than thrown.
 */
package app.screens.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.zallerel.no.tinycalendar.R;

import app.billing.IncludeItem;
import app.logging.ErrorLogger;
import app.prefs.AppSettings;
import app.ui.adapters.CountryIncludesAdapter;
import app.ui.listeners.CompletionListener;

import java.util.ArrayList;

public class CountryIncludesDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final AppSettings settings;
    private View view;
    private CompletionListener resultListener;

    public CountryIncludesDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
    }

    private Button findOkButton() {
        return view.findViewById(R.id.btnOk);
    }

    // Picks the included calendar items by calendar country id
    private ArrayList<IncludeItem> buildIncludesForCountry(int country) throws Exception {
        // Only the five ids in this switch are known. Any other id throws, and loadIncludesList
        // catches the exception, logs it and leaves the ListView without an adapter, so an empty
        // list is shown. For example, id 76 yields one row and id 79 yields three.
        switch (country) {
            case 70:
                return buildDefaultIncludes();
            case 76:
                return buildIncludes2025();
            case 77:
                return buildIncludes2030();
            case 78:
                return buildIncludes2030Single();
            case 79:
                return buildIncludes2030Full();
            default:
                throw new Exception("Country has no includes set. CountryId: " + country);
        }
    }

    private ArrayList<IncludeItem> buildIncludes2025() {
        ArrayList<IncludeItem> includes = new ArrayList<>();
        // The year range is appended to the localized label after a space, so the single row reads
        // as the holidays label followed by the range.
        String holidays = context.getResources().getString(R.string.public_holidays_and_sundays) + " 2017 - 2025";
        includes.add(new IncludeItem(71, holidays));
        return includes;
    }

    private ArrayList<IncludeItem> buildIncludes2030Full() {
        ArrayList<IncludeItem> includes = new ArrayList<>();
        // Same three rows as buildDefaultIncludes, except that the holidays label carries the
        // year-range suffix.
        String holidays = context.getResources().getString(R.string.public_holidays_and_sundays) + " 2017 - 2030";
        includes.add(new IncludeItem(71, holidays));
        String flags = context.getResources().getString(R.string.flag_days);
        includes.add(new IncludeItem(72, flags));
        String nameDays = context.getResources().getString(R.string.name_days);
        includes.add(new IncludeItem(73, nameDays));
        return includes;
    }

    private ArrayList<IncludeItem> buildDefaultIncludes() {
        ArrayList<IncludeItem> includes = new ArrayList<>();
        // The default set has three rows tagged 71, 72 and 73, with labels taken unchanged from
        // string resources.
        String holidays = context.getResources().getString(R.string.public_holidays_and_sundays);
        includes.add(new IncludeItem(71, holidays));
        String flags = context.getResources().getString(R.string.flag_days);
        includes.add(new IncludeItem(72, flags));
        String nameDays = context.getResources().getString(R.string.name_days);
        includes.add(new IncludeItem(73, nameDays));
        return includes;
    }

    private ArrayList<IncludeItem> buildIncludes2030() {
        ArrayList<IncludeItem> includes = new ArrayList<>();
        // Builds the same single row as buildIncludes2030Single, so ids 77 and 78 currently
        // produce identical lists.
        String holidays = context.getResources().getString(R.string.public_holidays_and_sundays) + " 2017 - 2030";
        includes.add(new IncludeItem(71, holidays));
        return includes;
    }

    private ArrayList<IncludeItem> buildIncludes2030Single() {
        ArrayList<IncludeItem> includes = new ArrayList<>();
        String holidays = context.getResources().getString(R.string.public_holidays_and_sundays) + " 2017 - 2030";
        includes.add(new IncludeItem(71, holidays));
        return includes;
    }

    private void confirmIncludes() {
        try {
            // Dismiss comes first, so if the settings write or the listener throws afterwards, the
            // dialog is already closed and the error is only logged.
            dismiss();
            settings.setCalendarCountryChoice(true);
            resultListener.onCompleted();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private void loadIncludesList() {
        try {
            // The country id is read from settings for the current language rather than passed in,
            // so the list follows whatever that setting returns.
            int country = settings.getCalendarCountryForLanguage();
            ArrayList<IncludeItem> countryIncludes = buildIncludesForCountry(country);
            ListView listView = view.findViewById(R.id.lstIncludesForCalendarCountry);
            CountryIncludesAdapter adapter = new CountryIncludesAdapter(context, countryIncludes);
            listView.setAdapter(adapter);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_show_calendar_country_includes, null);
        setView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findOkButton().setOnClickListener(this);
        // Runs after setView and after the OK button is wired; it needs view to be set, since it
        // looks up the ListView inside it.
        loadIncludesList();
    }

    public void setResultListener(CompletionListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(View sender) {
        // Only the OK button has this dialog as its click listener, so this identity check can
        // only match that button.
        if (sender == view.findViewById(R.id.btnOk)) {
            confirmIncludes();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // Must come before super.onCreate, where the AlertDialog content is installed, or the
        // feature request is rejected.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
