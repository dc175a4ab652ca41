package app.prefs;

import com.zallerel.tinycalendar.app.App;

import java.util.Date;

/**
 * The current time, and strings in the app's chosen language.
 */
public class Clock {

    /**
     * A new Date on each call, so callers may change the one they get.
     */
    public static Date now() {
        return new Date();
    }

    public static String getLocalizedString(int resId) {
        return App.getAppContext().getResources().getString(resId);
    }
}
