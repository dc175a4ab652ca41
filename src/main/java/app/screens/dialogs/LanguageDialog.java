/*
 * Offers a list of calendar languages and leaves the handling of a selection to LanguageAdapter.
 * The languages come from CalendarRegistry for the app language stored in settings, and each one
 * is paired with a display-name resource from LanguageHelper. The adapter receives the
 * CompletionListener to call when a row is chosen, since this dialog has no click handler of its
 * own.
 */
package app.screens.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.zallerel.no.tinycalendar.R;

import app.billing.CalendarRegistry;
import app.billing.LanguageHelper;
import app.logging.ErrorLogger;
import app.prefs.AppSettings;
import app.ui.adapters.LanguageAdapter;
import app.ui.adapters.items.LanguageItem;
import app.ui.listeners.CompletionListener;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialog extends AlertDialog {
    private final Context context;
    private final AppSettings settings;
    private View view;
    private CompletionListener resultListener;

    public LanguageDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
    }

    private ArrayList<LanguageItem> buildLanguageItems() {
        String calendarLanguage = settings.getAppLanguage();
        List<String> languages = CalendarRegistry.forCountry(calendarLanguage).getLanguages();
        ArrayList<LanguageItem> languageItems = new ArrayList<>();

        for (String language : languages) {
            // Lowercasing is used only for the name-resource lookup, and the LanguageItem keeps
            // the original spelling; an entry "EN" is looked up as "en" but stored as "EN".
            String lang = language.toLowerCase();
            int langNameRes = LanguageHelper.getLanguageNameRes(lang);
            LanguageItem languageItem = new LanguageItem(language, langNameRes);
            languageItems.add(languageItem);
        }
        return languageItems;
    }

    private void setupList() {
        try {
            ListView listView = view.findViewById(R.id.lstLanguages);
            LanguageAdapter languageAdapter = new LanguageAdapter(context, buildLanguageItems());
            // The listener is copied into the adapter at this moment, so setResultListener must be
            // called before setupView; a listener set later never reaches the adapter.
            languageAdapter.setResultListener(resultListener);
            listView.setAdapter(languageAdapter);
        } catch (Exception ex) {
            // A failure while building the items or the adapter is logged, and the ListView is
            // left without an adapter, so the list appears empty.
            ErrorLogger.log(ex);
        }
    }

    public void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_calendar_language, null);
        setView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupList();
    }

    public void setResultListener(CompletionListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // Must precede super.onCreate, since the content installed there blocks any later feature
        // request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
