/*
 * Decides which language code the app shows and remembers it in AppSettings. getCurrentLanguage
 * returns the stored code once settings report the app initialized. Before that point, every call
 * goes through chooseLanguage, which matches the device locale's language against the languages
 * CalendarRegistry lists for the app language, falls back to English and saves the result.
 * getLanguageNameRes separately maps a code to its display-name string resource.
 */
package app.billing;

import com.zallerel.no.tinycalendar.R;

import app.prefs.AppLocales;
import app.prefs.AppSettings;

import java.util.List;
import java.util.Locale;

public class LanguageHelper {
    public static final String SWEDISH = AppLocales.SWEDISH.getLanguage();
    public static final String ENGLISH = AppLocales.ENGLISH.getLanguage();
    public static final String NORWEGIAN = AppLocales.NORWEGIAN.getLanguage();
    private final AppSettings settings;

    public LanguageHelper(AppSettings settings) {
        this.settings = settings;
    }

    private String chooseLanguage() {
        List<String> supportedLanguages = CalendarRegistry.forCountry(settings.getAppLanguage()).getLanguages();

        String defaultLanguage = null;
        String deviceLanguage = Locale.getDefault().getLanguage();

        // Matching ignores case, and if several entries match, the last one wins.
        for (String lang : supportedLanguages) {
            if (lang.toLowerCase().equals(deviceLanguage.toLowerCase())) {
                defaultLanguage = lang;
            }
        }

        if (defaultLanguage == null) {
            defaultLanguage = AppLocales.ENGLISH.getLanguage();
        }

        settings.setLanguageIso(defaultLanguage);
        return defaultLanguage;
    }

    /**
     * Only "sv", "en" and "no" (in any case) have a resource; any other code throws.
     */
    public static int getLanguageNameRes(String language) {
        switch (language.toLowerCase()) {
            case "sv":
                return R.string.swedish;
            case "en":
                return R.string.english;
            case "no":
                return R.string.norwegian;
        }
        throw new RuntimeException("Language test is not set for: " + language);
    }

    public String getCurrentLanguage() {
        if (settings.isAppInitialized()) {
            return settings.getLanguageIso();
        } else {
            return chooseLanguage();
        }
    }
}
