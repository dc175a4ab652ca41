/*
 * Implements AppSettings on top of the private SharedPreferences file "SettingsData", which is
 * reopened through the context on every call rather than cached. Each setter writes a single key
 * and commits it, and each getter carries its own default for a missing key, so the defaults live
 * only in this class. A few methods derive values instead of storing them: the app language comes
 * from a fixed string, the calendar country code falls back to one chosen from that language, and
 * country codes translate to lowercase country ISO strings. Some getter and setter pairs with
 * differing method names share one key string, so a key must be renamed in both places.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.calendar.schedule.DateUtils;

import java.util.Date;
import java.util.Locale;

public class PreferenceSettings implements AppSettings {

    /**
     * Name of the preferences file every accessor opens; changing it leaves values already stored
     * under the old name unread.
     */
    private String preferencesName = "SettingsData";
    private final Context context;

    public PreferenceSettings(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldShowCannotCreateEventsDialog() {
        // Defaults to true, so the dialog counts as due until
        // setShouldShowCannotCreateEventsDialog(false) stores the key.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("SHOULD_SHOW_YOU_CAN_NOT_CREATE_EVENTS_IN_THIS_APP_DIALOG", true);
    }

    @Override
    public void setCalendarCountry(int calendarCountry) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putInt("CALENDAR_COUNTRY", calendarCountry);
        // commit() writes synchronously on the calling thread and returns whether it succeeded;
        // that result is dropped here and in every other setter.
        editor.commit();
    }

    @Override
    public void setShouldShowPremiumVersionDialog(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        // Same key that shouldShowPremiumVersionDialog reads, which defaults to true when this has
        // never been called.
        editor.putBoolean("SHOULD_SHOW_YOU_HAVE_THE_PREMIUM_VERSION", b);
        editor.commit();
    }

    @Override
    public void setShouldShowTrialEndedDialog(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        // Read back by shouldShowTrialEndedDialog, which defaults to true.
        editor.putBoolean("SHOULD_SHOW_TEST_TRIAL_PERIOD_HAS_ENDED_DIALOG", b);
        editor.commit();
    }

    @Override
    public void setSaveEventActionCounter(int counter) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putInt("SAVE_EVENT_ACTION_COUNTER", counter);
        editor.commit();
    }

    @Override
    public void setShowCreatorNotResponsibleInfo(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("SHOW_INFO_THAT_CREATOR_CAN_NOT_BE_HELD_RESPONSIBLE_WHEN_USING_APP", b);
        editor.commit();
    }

    @Override
    public boolean isDetailedCalendarMonthViewUnlocked() {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("IS_DETAILED_CALENDAR_MONTH_VIEW_UNLOCKED", false);
    }

    @Override
    public void setLanguageIso(String languageIso) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        // getLocale maps only "sv", "no" and "en", case-sensitively, so storing any other string
        // here makes later getLocale calls throw.
        editor.putString("LANGUAGE_ISO", languageIso);
        editor.commit();
    }

    @Override
    public void setOverviewViewItemHeaderHeight(int height) {
        // getOverviewViewItemHeaderHeight returns -1 until this has stored a value.
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putInt("OVERVIEW_VIEW_ITEM_HEADER_HEIGHT", height);
        editor.commit();
    }

    @Override
    public boolean hasMadeAdConsent() {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("HAS_MADE_AD_CONSENT", false);
    }

    @Override
    public boolean shouldShowFreeVersionDialog() {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("SHOULD_SHOW_FREE_VERSION_WILL_ONLY_HAVE_BASIC_FUNCTIONALITY", true);
    }

    @Override
    public void setShouldShowWhyBuyPremiumDialog(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("SHOULD_SHOW_WHY_BUY_PREMIUM_VERSION", b);
        editor.commit();
    }

    @Override
    public boolean isAppInitialized() {
        // False until markAppInitialized stores true, and nothing in this class sets it back.
        // LanguageHelper.getCurrentLanguage uses it to decide between the stored language and a
        // fresh choice.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("IS_APP_INITIALIZED", false);
    }

    @Override
    public void setPreferredView(int i) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putInt("PREFERRED_VIEW", i);
        editor.commit();
    }

    @Override
    public boolean shouldShowPatienceThanksDialog() {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("SHOULD_SHOW_THANKS_FOR_HAVING_PATIENCE_DIALOG", true);
    }

    @Override
    public Date getTrialPeriodEndDate() {
        // The end date is kept as epoch milliseconds. With no stored value, the fallback is built
        // from the current date through DateUtils.withTime; it is recomputed on every call and
        // never saved.
        return new Date(context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getLong("TRIAL_PERIOD_END_DATE", DateUtils.withTime(new Date(), 0, 0).getTime()));
    }

    @Override
    public boolean shouldShowTrialPeriodDialog() {
        // Defaults to true; setShouldShowTrialPeriodDialog writes the same key.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("SHOULD_SHOW_TEST_TRIAL_PERIOD_DIALOG", true);
    }

    @Override
    public boolean shouldShowTrialEndedDialog() {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("SHOULD_SHOW_TEST_TRIAL_PERIOD_HAS_ENDED_DIALOG", true);
    }

    @Override
    public String getAppLanguage() {
        // Ignores stored settings: stripping "tiny_calendar_" from "tiny_calendar_no" and
        // lowercasing yields "no" every time, which drives the calendar country fallbacks below.
        return "tiny_calendar_no".replace("tiny_calendar_", "").toLowerCase();
    }

    @Override
    public int getFirstDayInWeek() {
        // With no stored value, the week start comes from DateUtils.getWeekStart() at call time.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt("FIRST_DAY_IN_WEEK", DateUtils.getWeekStart());
    }

    @Override
    public void setOnResumeCalledCounter(int onResumeCalledCounter) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putInt("ON_RESUME_CALLED_COUNTER", onResumeCalledCounter);
        editor.commit();
    }

    @Override
    public Locale getLocale() {
        // A missing LANGUAGE_ISO key yields "en" from getLanguageIso, so an untouched store gives
        // ENGLISH. The switch is case-sensitive, so "SV" reaches the default branch and throws,
        // unlike LanguageHelper.getLanguageNameRes, which lowercases first.
        String languageIso = getLanguageIso();

        switch (languageIso) {
            case "sv":
                return AppLocales.SWEDISH;
            case "no":
                return AppLocales.NORWEGIAN;
            case "en":
                return AppLocales.ENGLISH;
            default:
                throw new RuntimeException("Implement locale for " + languageIso);
        }
    }

    @Override
    public void setDetailedCalendarMonthViewUnlocked(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("IS_DETAILED_CALENDAR_MONTH_VIEW_UNLOCKED", b);
        editor.commit();
    }

    /**
     * Example: a stored end date of tomorrow with unlimitedAds false makes isTrialPeriodEnded true
     * and returns 3; with unlimitedAds true, it returns 2 without reading the date.
     */
    @Override
    public int getVersionLevel(boolean unlimitedAds) {
        // 3 only while the trial runs and the flag is not set, otherwise 2
        return !unlimitedAds && isTrialPeriodEnded() ? 3 : 2;
    }

    @Override
    public boolean hasChosenLanguage() {
        // Stored under the SHOULD_SHOW key; false until a language is chosen.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("SHOULD_SHOW_LANGUAGES_DIALOG", false);
    }

    @Override
    public void setHasBeenAskedToReceiveNotification(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("HAS_BEEN_ASKED_TO_RECEIVE_NOTIFICATION", b);
        editor.commit();
    }

    @Override
    public void setShouldShowPatienceThanksDialog(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("SHOULD_SHOW_THANKS_FOR_HAVING_PATIENCE_DIALOG", b);
        editor.commit();
    }

    @Override
    public void setShouldShowPersonalizedAds(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("SHOULD_SHOW_PERSONALIZED_ADS", b);
        editor.commit();
    }

    @Override
    public String getLanguageIso() {
        // Defaults to "en" when no language has been stored, for example before LanguageHelper has
        // chosen one.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString("LANGUAGE_ISO", AppLocales.ENGLISH.getLanguage());
    }

    public int getCalendarCountry() {
        // -1 marks an unset value; an explicitly stored -1 is treated the same way.
        int calendarCountry = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt("CALENDAR_COUNTRY", -1);

        if (calendarCountry == -1) {
            // Falls back to a code from the app language: since getAppLanguage returns "no", an
            // unset store yields 79. A language missing from this switch falls through, and -1 is
            // returned.
            switch (getAppLanguage().toLowerCase()) {
                case "in":
                    return 76;
                case "us":
                    return 77;
                case "no":
                    return 79;
                case "se":
                    return 70;
                case "gb":
                    return 78;
            }
        }

        return calendarCountry;
    }

    @Override
    public int getDetailedCalendarItemDataWidth() {
        // Returns -1 until a width is stored; no setter for this key appears in this class.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt("DETAILED_CALENDAR_ADAPTER_ITEM_DATA_WIDTH", -1);
    }

    @Override
    public int getSaveEventActionCounter() {
        // Defaults to 4, not 0, when setSaveEventActionCounter has never run.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt("SAVE_EVENT_ACTION_COUNTER", 4);
    }

    @Override
    public void setShouldShowCannotCreateEventsDialog(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("SHOULD_SHOW_YOU_CAN_NOT_CREATE_EVENTS_IN_THIS_APP_DIALOG", b);
        editor.commit();
    }

    public boolean shouldShowPersonalizedAds() {
        // Defaults to true, so personalized ads are on until setShouldShowPersonalizedAds(false)
        // is stored.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("SHOULD_SHOW_PERSONALIZED_ADS", true);
    }

    @Override
    public int getOverviewViewItemHeaderHeight() {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt("OVERVIEW_VIEW_ITEM_HEADER_HEIGHT", -1);
    }

    /**
     * Returns true while the stored end date lies strictly after the current time, and false once
     * it is equal or earlier; getVersionLevel returns 3 only in the true case.
     */
    public boolean isTrialPeriodEnded() {
        Date now = new Date();
        return getTrialPeriodEndDate().after(now);
    }

    @Override
    public boolean hasBeenAskedToReceiveNotification() {
        // False until setHasBeenAskedToReceiveNotification(true) stores the key.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("HAS_BEEN_ASKED_TO_RECEIVE_NOTIFICATION", false);
    }

    @Override
    public void setHasMadeAdConsent(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("HAS_MADE_AD_CONSENT", b);
        editor.commit();
    }

    @Override
    public String getCalendarCountryIso() {
        int calendarCountry = getCalendarCountry();
        // Converts the stored or fallback country code to a lowercase ISO string. Any code outside
        // 70, 76, 77, 78 and 79 throws, including -1 from an unset store with an unmatched
        // language, instead of returning null as getCountryIsoForCode does.
        String countryIso = null;

        switch (calendarCountry) {
            case 70:
                countryIso = "se";
                break;
            case 77:
                countryIso = "us";
                break;
            case 79:
                countryIso = "no";
                break;
            case 78:
                countryIso = "gb";
                break;
            case 76:
                countryIso = "in";
                break;
            default:
                throw new RuntimeException("Calendar country iso not yet implemented");
        }

        return countryIso;
    }

    @Override
    public void setShouldShowTrialPeriodDialog(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("SHOULD_SHOW_TEST_TRIAL_PERIOD_DIALOG", b);
        editor.commit();
    }

    @Override
    public void setTrialPeriodEndDate(Date date) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        // Stores epoch milliseconds, so a null date throws a NullPointerException before anything
        // is written.
        editor.putLong("TRIAL_PERIOD_END_DATE", date.getTime());
        editor.commit();
    }

    @Override
    public boolean isCalendarCountryChoice() {
        // False until setCalendarCountryChoice stores otherwise.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("CALENDAR_COUNTRY_CHOICE", false);
    }

    @Override
    public boolean shouldShowPremiumVersionDialog() {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("SHOULD_SHOW_YOU_HAVE_THE_PREMIUM_VERSION", true);
    }

    @Override
    public void setFirstDayInWeek(int weekStart) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putInt("FIRST_DAY_IN_WEEK", weekStart);
        editor.commit();
    }

    @Override
    public void setCalendarCountryChoice(boolean calenderCountryChoice) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("CALENDAR_COUNTRY_CHOICE", calenderCountryChoice);
        editor.commit();
    }

    @Override
    public boolean shouldShowCreatorNotResponsibleInfo() {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("SHOW_INFO_THAT_CREATOR_CAN_NOT_BE_HELD_RESPONSIBLE_WHEN_USING_APP", true);
    }

    @Override
    public boolean shouldShowWhyBuyPremiumDialog() {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("SHOULD_SHOW_WHY_BUY_PREMIUM_VERSION", true);
    }

    public boolean isTestModeEnabled() {
        // Constant false; no preference backs it.
        return false;
    }

    @Override
    public void setShouldShowFreeVersionDialog(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("SHOULD_SHOW_FREE_VERSION_WILL_ONLY_HAVE_BASIC_FUNCTIONALITY", b);
        editor.commit();
    }

    @Override
    public int getOnResumeCalledCounter() {
        // Defaults to 35 when no count has been saved.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt("ON_RESUME_CALLED_COUNTER", 35);
    }

    @Override
    public void markAppInitialized() {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        // Written here and never cleared in this class; after this,
        // LanguageHelper.getCurrentLanguage stops recomputing the language and returns the stored
        // one.
        editor.putBoolean("IS_APP_INITIALIZED", true);
        editor.commit();
    }

    @Override
    public void setHourClock(boolean hourClock) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("HOUR_CLOCK", hourClock);
        editor.commit();
    }

    @Override
    public boolean isHourClock() {
        // A missing key falls back to defaultHourClock(), which always returns true.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean("HOUR_CLOCK", defaultHourClock());
    }

    @Override
    public int getPreferredView() {
        // Defaults to 100 when no view has been saved.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt("PREFERRED_VIEW", 100);
    }

    @Override
    public int getCalendarCountryForLanguage() {
        // Uses the same language-to-code table as the fallback in getCalendarCountry, but without
        // "gb", and it throws rather than returning -1 for other languages. With getAppLanguage
        // fixed to "no", it returns 79.
        int calendarCountry;
        switch (getAppLanguage()) {
            case "in":
                calendarCountry = 76;
                break;
            case "se":
                calendarCountry = 70;
                break;
            case "us":
                calendarCountry = 77;
                break;
            case "no":
                calendarCountry = 79;
                break;
            default:
                throw new RuntimeException("Not yet implemented:" + "release".toLowerCase());
        }
        return calendarCountry;
    }

    @Override
    public void setHasChosenLanguage(boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        // Writes the key that hasChosenLanguage reads, so passing true marks the language as
        // chosen.
        editor.putBoolean("SHOULD_SHOW_LANGUAGES_DIALOG", b);
        editor.commit();
    }

    private boolean defaultHourClock() {
        return true;
    }

    @Override
    public String getCountryIsoForCode(int calendarCountry) {
        // Same table as getCalendarCountryIso, but an unknown code such as -1 returns null instead
        // of throwing, so callers must handle null.
        String countryIso = null;

        switch (calendarCountry) {
            case 70:
                countryIso = "se";
                break;
            case 77:
                countryIso = "us";
                break;
            case 79:
                countryIso = "no";
                break;
            case 78:
                countryIso = "gb";
                break;
            case 76:
                countryIso = "in";
                break;
            default:
                break;
        }

        return countryIso;
    }
}
