/*
 * Declares the app's stored settings, mostly as getter and setter pairs. They cover which dialogs
 * should still be shown, the language and calendar country, the preferred view, counters, consent
 * flags and the trial end date. Callers such as PermissionUtils and LanguageAdapter build a
 * PreferenceSettings and use it through this interface.
 */
package app.prefs;

import java.util.Date;
import java.util.Locale;

/**
 * The app's stored settings; PreferenceSettings keeps them in SharedPreferences.
 */
public interface AppSettings {
    boolean shouldShowCannotCreateEventsDialog();
    void setCalendarCountry(int calendarCountry);
    void setShouldShowPremiumVersionDialog(boolean b);
    void setShouldShowTrialEndedDialog(boolean b);
    void setSaveEventActionCounter(int counter);
    void setShowCreatorNotResponsibleInfo(boolean b);
    boolean isDetailedCalendarMonthViewUnlocked();
    /**
     * LanguageAdapter sets this together with setHasChosenLanguage(true) when a language row is
     * tapped.
     */
    void setLanguageIso(String languageIso);
    void setOverviewViewItemHeaderHeight(int height);
    boolean hasMadeAdConsent();
    boolean shouldShowFreeVersionDialog();
    void setShouldShowWhyBuyPremiumDialog(boolean b);
    boolean isAppInitialized();
    /**
     * PermissionUtils.createFragment treats 1300 as the month-plus-day view and writes 100, the
     * month overview, when that view is not available.
     */
    void setPreferredView(int i);
    boolean shouldShowPatienceThanksDialog();
    Date getTrialPeriodEndDate();
    boolean shouldShowTrialPeriodDialog();
    /**
     * PermissionUtils checks this before showing the trial-ended dialog each time it falls back
     * from view 1300.
     */
    boolean shouldShowTrialEndedDialog();
    String getAppLanguage();
    int getFirstDayInWeek();
    void setOnResumeCalledCounter(int onResumeCalledCounter);
    Locale getLocale();
    void setDetailedCalendarMonthViewUnlocked(boolean b);
    int getVersionLevel(boolean unlimitedAds);
    boolean hasChosenLanguage();
    void setHasBeenAskedToReceiveNotification(boolean b);
    void setShouldShowPatienceThanksDialog(boolean b);
    void setShouldShowPersonalizedAds(boolean b);
    String getLanguageIso();
    int getDetailedCalendarItemDataWidth();
    int getSaveEventActionCounter();
    void setShouldShowCannotCreateEventsDialog(boolean b);
    int getOverviewViewItemHeaderHeight();
    boolean hasBeenAskedToReceiveNotification();
    void setHasMadeAdConsent(boolean b);
    String getCalendarCountryIso();
    void setShouldShowTrialPeriodDialog(boolean b);
    void setTrialPeriodEndDate(Date date);
    boolean isCalendarCountryChoice();
    boolean shouldShowPremiumVersionDialog();
    void setFirstDayInWeek(int weekStart);
    void setCalendarCountryChoice(boolean calenderCountryChoice);
    boolean shouldShowCreatorNotResponsibleInfo();
    boolean shouldShowWhyBuyPremiumDialog();
    void setShouldShowFreeVersionDialog(boolean b);
    int getOnResumeCalledCounter();
    void markAppInitialized();
    void setHourClock(boolean hourClock);
    boolean isHourClock();
    /**
     * The value createFragment compares with 1300 before the start fragment is built.
     */
    int getPreferredView();
    int getCalendarCountryForLanguage();
    void setHasChosenLanguage(boolean b);
    String getCountryIsoForCode(int calendarCountry);
}
