package app.prefs;

import java.util.Locale;

/**
 * The locales of the languages the app can show.
 */
public class AppLocales {
    public static final Locale ENGLISH = new Locale("en");
    public static final Locale NORWEGIAN = new Locale("no");
    public static final Locale SWEDISH = new Locale("sv");
}
