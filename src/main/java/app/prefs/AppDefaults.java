package app.prefs;

import java.util.Date;

/**
 * State shared by the screens: the date they show, and whether the month view must reload.
 */
public class AppDefaults {
    public static final boolean RESUME_HOOK_ENABLED = true;
    public static Date currentDate;
    public static boolean needsRefresh;
}
