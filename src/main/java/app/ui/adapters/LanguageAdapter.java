/*
 * getView shows each LanguageItem's name resource and binds a click that passes that row's item to
 * chooseLanguage. The chosen code goes into the stored settings and into a newly wrapped App
 * context. Only then is the result listener told, so whatever it does already runs with the new
 * language in place.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.app.App;

import app.billing.ContextLocaleWrapper;
import app.prefs.AppSettings;
import app.prefs.PreferenceSettings;
import app.ui.adapters.items.LanguageItem;
import app.ui.listeners.CompletionListener;

import java.util.List;

/**
 * The languages of LanguageDialog. Tapping one stores it, gives App's strings that language,
 * records that the language question was answered and calls the result listener.
 */
public class LanguageAdapter extends ArrayAdapter<LanguageItem> {
    /**
     * Must be set before any row is tapped, since chooseLanguage calls it without a check.
     */
    private CompletionListener resultListener;

    public LanguageAdapter(Context context, List<LanguageItem> items) {
        super(context, R.layout.dialog_choose_calendar_language_row, items);
    }

    public void setResultListener(CompletionListener resultListener) {
        this.resultListener = resultListener;
    }

    private void chooseLanguage(LanguageItem item) {
        // A new PreferenceSettings on the adapter's context each time, so the choice is written to
        // the stored settings at once.
        AppSettings settings = new PreferenceSettings(getContext());
        settings.setLanguageIso(item.getCode());
        settings.setHasChosenLanguage(true);
        // The wrapped context replaces App's localized one; strings read through App after this
        // come in the chosen language.
        App.getInstance().setLocalizedContext(ContextLocaleWrapper.wrap(App.getInstance(), item.getCode()));
        // Called last, after both the setting and the context have changed.
        resultListener.onCompleted();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_calendar_language_row, parent, false);
        }
        final LanguageItem item = getItem(position);
        TextView name = row.findViewById(R.id.tvLanguageName);
        // The name resource is resolved through the row's context, which comes from the adapter's
        // context.
        name.setText(item.getNameRes());
        // A new click listener on every bind replaces the one from the row's earlier position, so
        // a reused row chooses its current item.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLanguage(item);
            }
        });
        return row;
    }
}
