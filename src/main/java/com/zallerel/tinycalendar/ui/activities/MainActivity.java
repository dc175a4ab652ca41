/*
 * The main calendar screen, which builds its shared state, runs a chain of startup dialogs and
 * hosts the calendar fragments. onCreate sets the layout and calls initializeApp, which creates
 * the settings, navigator, drawer controller, analytics and billing manager. On a fresh start,
 * chooseStartupScreen shows a language, patience or terms dialog, or requests permissions; once
 * permissions are settled, runStartupFlow picks one more dialog, or loads ads and shows the main
 * fragment. Drawer clicks map menu ids to fragment switches, purchases, the date picker or
 * dialogs. Billing refreshes and dialog completion restart the activity with its own intent, and
 * lifecycle methods pause, resume and destroy the ad views.
 */
package com.zallerel.tinycalendar.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.tiny.calendar.billing.BillingManager;
import app.tiny.calendar.billing.PlayBillingManager;
import app.data.EventRepositoryFactory;
import app.data.EventRepository;
import app.logging.ErrorLogger;
import app.billing.CalendarRegistry;
import app.billing.ContextLocaleWrapper;
import app.billing.CountryCalendar;
import app.billing.LanguageHelper;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.prefs.AppDefaults;
import app.prefs.AppSettings;
import app.prefs.Clock;
import app.prefs.PreferenceSettings;
import app.tiny.calendar.ui.adapters.DrawerAdapter;
import app.screens.dialogs.CountryIncludesDialog;
import app.screens.dialogs.FreeVersionDialog;
import app.screens.dialogs.LanguageDialog;
import app.screens.dialogs.NotificationDialog;
import app.screens.dialogs.OtherAppInstallDialog;
import app.screens.dialogs.PatienceDialog;
import app.screens.dialogs.PremiumActiveDialog;
import app.screens.dialogs.TermsDialog;
import app.screens.dialogs.TrialStartDialog;
import app.screens.dialogs.WhyBuyPremiumDialog;
import app.calendar.fragments.BaseDateFragment;
import app.calendar.fragments.DayEventsFragment;
import app.calendar.fragments.MonthCalendarFragment;
import app.calendar.fragments.MonthFragment;
import app.calendar.fragments.MonthOverviewFragment;
import app.calendar.fragments.SettingsFragment;
import app.tiny.calendar.ui.helpers.AdConsentHelper;
import app.tiny.calendar.ui.helpers.BannerAdLoader;
import app.screens.helpers.DrawerController;
import app.tiny.calendar.ui.helpers.ExternalLinks;
import app.screens.helpers.FragmentNavigator;
import app.tiny.calendar.ui.helpers.InterstitialLoader;
import app.screens.helpers.MenuItemFactory;
import app.screens.helpers.NameDayHelper;
import app.screens.helpers.PermissionUtils;
import app.screens.helpers.ResultDispatcher;
import app.tiny.calendar.ui.helpers.RewardedAdLoader;
import app.screens.helpers.UnlockAdListener;
import app.ui.listeners.CompletionListener;
import app.ui.listeners.DateSelectedListener;
import app.ui.listeners.FragmentSwitchListener;
import app.ui.listeners.TermsListener;
import app.ui.listeners.TrialListener;
import app.tiny.calendar.ui.menu.NavigationMenuItem;
import app.tiny.calendar.ui.pickers.DatePickerDialogFragment;
import app.calendar.schedule.DateUtils;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zallerel.no.tinycalendar.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements DateSelectedListener,
        AdapterView.OnItemClickListener,
        PermissionCallback, BillingManager.BillingListener, CompletionListener, TrialListener, FragmentSwitchListener,
        View.OnClickListener {

    /**
     * Used only as the log tag for the resume counter in incrementResumeCounter.
     */
    private static final String TAG = MainActivity.class.getName();
    /**
     * Passed to requestPermissions; onRequestPermissionsResult hands only results carrying this
     * code to PermissionHelper, and all other codes go to the superclass.
     */
    private final int permissionRequestCode = 124;

    /**
     * Created lazily by ensureNavigator, which every method that uses it calls first, because
     * onResume or onNewIntent may run before or after initializeApp has created it.
     */
    private FragmentNavigator navigator;

    /**
     * Assigned only in initInterstitialAd when the interstitial condition holds, so it stays null
     * for premium users; hasInterstitialLoaded checks for null before asking isLoaded.
     */
    private InterstitialAd interstitialAd;

    private int selectedMenuId;

    /**
     * Created in initBilling; isPremium, isBillingReady and the should...Dialog checks dereference
     * it, so none of them may run before initializeApp.
     */
    private BillingManager billingManager;

    /**
     * Replaced on every loadBannerAd call; onPause, onResume and onDestroy forward the lifecycle
     * to whichever banner is current.
     */
    private AdView bannerAd;

    /**
     * Obtained at most once per activity instance through needsRewardedAdLoad; onDestroy destroys
     * it and sets it back to null.
     */
    private RewardedVideoAd rewardedAd;

    private FirebaseAnalytics analytics;

    private PermissionUtils permissionUtils;

    private DrawerController drawerController;

    /**
     * Set first in initializeApp, so every later method can read it. attachBaseContext runs
     * earlier and therefore builds its own PreferenceSettings.
     */
    private AppSettings prefs;

    /**
     * Each dialog below registers the activity as its listener and calls setupView before show, so
     * the view exists when the dialog appears.
     */
    private void showCountryIncludesDialog() {
        CountryIncludesDialog dialog = new CountryIncludesDialog(this, prefs);
        dialog.setResultListener(this);
        dialog.setupView();
        dialog.show();
    }

    private void askAdConsentAgain() {
        // Uses askAgain, unlike askAdConsent, which uses askOnFirstRun; the drawer's consent item
        // reaches this path.
        AdConsentHelper helper = new AdConsentHelper(this, prefs, this, this);
        helper.askAgain();
    }

    private void showTermsDialog() {
        TermsDialog dialog = new TermsDialog(this, prefs);
        dialog.setResultListener(this);
        // When the terms are accepted, startup continues with the same permission step that
        // chooseStartupScreen takes when no dialog is due.
        dialog.setTermsListener(new TermsListener() {
            @Override
            public void onDone() {
                requestRequiredPermissions();
            }
        });
        dialog.setupView();
        dialog.show();
    }

    private void showNotificationDialog() {
        NotificationDialog dialog = new NotificationDialog(this, prefs);
        dialog.setResultListener(this);
        dialog.setupView();
        dialog.show();
    }

    /**
     * On Android M+ adds the permission to the list if it is not granted yet.
     * <p>
     * Returns false if the permission is missing and no rationale should be shown.
     * Returns true otherwise.
     */
    private boolean collectMissingPermission(List<String> missingPermissions, String permission) {
        // Below Android M, permissions are granted at install time, so nothing is added and true
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
                // The permission has already been added before this check, so it is requested
                // whether or not a rationale is due; only the return value differs.
                if (!shouldShowRequestPermissionRationale(permission)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Order matters: prefs must exist before the navigator, the country calendar and billing use
     * it, and the layout set in onCreate must exist before the drawer and buttons are wired.
     */
    private void initializeApp() {

        prefs = new PreferenceSettings(this);
        ensureNavigator();
        drawerController = new DrawerController(this);
        analytics = FirebaseAnalytics.getInstance(this);
        // First-run seeding: the calendar chosen by the app language is initialized once, and the
        // flag stops later launches from running it again.
        if (!prefs.isAppInitialized()) {
            //initialize the calendars
            CountryCalendar cal = CalendarRegistry.forCountry(prefs.getAppLanguage());
            cal.initialize(prefs);
            prefs.markAppInitialized();
        }
        // initBilling must run before setupDrawer and unlockDetailedViewIfPremium, because
        // buildDrawerItems and isPremium read billingManager, which is null until this call.
        initBilling();
        setupDrawer();
        setupButtonListeners();

        unlockDetailedViewIfPremium();
    }

    private void showFreeVersionDialog() {
        FreeVersionDialog dialog = new FreeVersionDialog(this, prefs);
        dialog.setTrialListener(this);
        dialog.setResultListener(this);
        dialog.setupView();
        dialog.show();
    }

    /**
     * Runs at the end of each onResume; if the billing connection is not ready yet, no query is
     * made on that resume.
     */
    private void checkPendingBilling() {
        if (isBillingReady()) {
            billingManager.queryPurchases();
        }
    }

    private void showLanguageDialog() {
        LanguageDialog dialog = new LanguageDialog(this, prefs);
        dialog.setResultListener(this);
        dialog.setupView();
        dialog.show();
    }

    /**
     * replaceFragment passes the simple class name of the incoming fragment, so only a fragment
     * with that name is kept.
     */
    private void removeFragmentsExcept(String name) {
        ensureNavigator();
        navigator.removeAllFragmentsExcept(name);
    }

    private void showNamesDayToast() {
        String namesText = NameDayHelper.getNameDayTextOrDefault(this,
                prefs.getCalendarCountryIso());
        Toast.makeText(this, namesText, Toast.LENGTH_LONG).show();

    }

    private void closeDrawer() {
        drawerController.closeDrawer(findDrawerList());
    }

    private void showOtherApps() {
        ExternalLinks.openOtherApps(this);
    }

    /**
     * The drawer list gets its click listener and an adapter built from the premium state at this
     * moment; refreshDrawerList rebuilds the adapter later.
     */
    private void setupDrawer() {
        drawerController.setupDrawer();
        findDrawerList().setOnItemClickListener(this);

        // Set the adapter for the list view
        DrawerAdapter adapter = new DrawerAdapter(this, buildDrawerItems());
        findDrawerList().setAdapter(adapter);
    }

    /**
     * Depending on which settings menu item we selected, execute rewarded ad watching
     */
    private void showRewardedAd(final NavigationMenuItem menuItem) {
        // If no ad is ready, a missing instance is acquired (only for non-premium users), or an
        // existing one is asked to load again. Either way the user is told to try again and
        // nothing is shown on this tap.
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            if (rewardedAd == null) {
                loadRewardedAd();
            } else {
                requestRewardedAd();
            }
            Toast.makeText(MainActivity.this, R.string.please_try_again, Toast.LENGTH_LONG).show();
            return;
        }

        // The listener receives the tapped menu item's id and the settings, so what happens after
        // the ad depends on that id.
        rewardedAd.setRewardedVideoAdListener(new UnlockAdListener(this, menuItem.getId(), prefs));
        rewardedAd.show();
    }

    /**
     * Produces the name logged under "fragment" in showFragment. The checks run in order, so a
     * fragment matching several types gets the first name, and an unknown type falls back to its
     * simple class name.
     */
    private String getFragmentName(Fragment fragment) {
        if (fragment instanceof MonthCalendarFragment) {
            return "DetailedViewFragment";
        } else if (fragment instanceof MonthOverviewFragment) {
            return "OverviewViewFragment";
        } else if (fragment instanceof MonthFragment) {
            return "MonthPlusDayOverviewViewFragment";
        } else if (fragment instanceof DayEventsFragment) {
            return "EventsFragment";
        } else if (fragment instanceof SettingsFragment) {
            return "SetSettingsFragment";
        } else {
            return fragment.getClass().getSimpleName();
        }
    }

    private void openDrawer() {
        drawerController.openDrawer(Gravity.START);
    }

    private ImageButton findSearchButton() {
        return findViewById(R.id.btnSearch);
    }

    private void showTrialStartDialog() {
        TrialStartDialog dialog = new TrialStartDialog(this, prefs);
        dialog.setResultListener(this);
        dialog.setupView();

        dialog.show();
    }

    private ImageButton findSettingsButton() {
        return findViewById(R.id.btnSettingsMenu);
    }

    private void showPatienceDialog() {

        PatienceDialog dialog = new PatienceDialog(this, prefs);
        dialog.setResultListener(this);
        dialog.setupView();
        dialog.show();
    }

    private ImageButton findNamesDayButton() {
        return findViewById(R.id.btnShowNamesDay);
    }

    private void showWhyBuyPremiumDialog() {
        WhyBuyPremiumDialog dialog = new WhyBuyPremiumDialog(this, prefs);
        dialog.setReloadListener(this);
        dialog.setupView();
        dialog.show();
    }

    private LinearLayout findAdContainer() {
        return findViewById(R.id.llAdViewContainer);
    }

    private void showOtherAppInstallDialog() {

        OtherAppInstallDialog dialog = new OtherAppInstallDialog(this, prefs);
        dialog.setReloadListener(this);
        dialog.setupView();
        dialog.show();
    }

    private ListView findDrawerList() {
        return findViewById(R.id.left_drawer);
    }

    private void showPremiumActiveDialog() {

        PremiumActiveDialog dialog = new PremiumActiveDialog(this, prefs);
        dialog.setReloadListener(this);
        dialog.setupView();
        dialog.show();
    }

    /**
     * onItemClick indexes the clicked position into a freshly built list, so this must return
     * items in the same order as the list given to the drawer adapter.
     */
    private ArrayList<NavigationMenuItem> buildDrawerItems() {
        return MenuItemFactory.createMenuItems(this,
                isPremium(),
                PermissionUtils.isFeatureAvailable(this, isPremium()),
                prefs.isDetailedCalendarMonthViewUnlocked(),
                prefs.getAppLanguage());
    }

    private void showMainFragment() {

        // PermissionUtils is created on the first call only, with the activity as its callback,
        // and is reused by later calls from runStartupFlow and onNewIntent.
        if (permissionUtils == null) {
            permissionUtils = new PermissionUtils(this, prefs);
            permissionUtils.setCallback(this);
        }

        // The start fragment depends on the premium state; showFragment logs it to analytics
        // before displaying it.
        Fragment start = permissionUtils.createFragment(isPremium());
        showFragment(start);
    }

    private void showMonthOverview(NavigationMenuItem menuOption) {
        replaceFragment(FragmentNavigator.createMonthOverviewFragment());
        // The menu id is stored as the preferred view, so a later start can reopen the same view.
        prefs.setPreferredView(menuOption.getId());
    }

    private void showMonthPlusDayView(NavigationMenuItem menuOption) {
        replaceFragment(FragmentNavigator.createMonthPlusDayFragment());
        prefs.setPreferredView(menuOption.getId());
    }

    /**
     * While the detailed view is locked, the tap shows a rewarded ad instead of switching and does
     * not store a preferred view.
     */
    private void showDetailedView(NavigationMenuItem menuOption) {
        if (prefs.isDetailedCalendarMonthViewUnlocked()) {
            replaceFragment(FragmentNavigator.createDetailedMonthFragment());
            prefs.setPreferredView(menuOption.getId());
        } else {
            // show ad
            showRewardedAd(menuOption);
        }
    }

    private void incrementResumeCounter() {
        // Stored in the settings, so the count continues across launches; e.g. a stored 4 becomes
        // 5 on this resume.
        prefs.setOnResumeCalledCounter(prefs.getOnResumeCalledCounter() + 1);
        Log.e(TAG, "Counter" + prefs.getOnResumeCalledCounter());
    }

    /**
     * Only the first matching case runs. The language check comes first because the other dialogs
     * are shown in the chosen language. onCreate calls this only when there is no saved state, so
     * a recreated activity skips it.
     */
    private void chooseStartupScreen() {

        if (shouldShowLanguageDialog()) {
            showLanguageDialog();
        } else if (shouldShowPatienceDialog()) {
            showPatienceDialog();

        } else if (prefs.shouldShowCreatorNotResponsibleInfo()) {
            showTermsDialog();
        } else {
            requestRequiredPermissions();
        }
    }

    private void ensureNavigator() {
        if (navigator == null) {
            navigator = new FragmentNavigator(this, getSupportFragmentManager(), this);
        }
    }

    /**
     * The activity registers itself both through addListener and setListener; purchaseSubscription
     * sets the listener again just before launching a purchase.
     */
    private void initBilling() {
        EventRepository repository = EventRepositoryFactory.create(this);
        billingManager = new PlayBillingManager(this, repository, prefs);
        billingManager.connect();
        billingManager.addListener(this);
        billingManager.setListener(this);
    }

    /**
     * Gets the rewarded ad instance once and loads it.
     */
    private void loadRewardedAd() {
        // Because needsRewardedAdLoad requires a null instance and a non-premium user, the
        // instance is fetched once, and later calls re-request through requestRewardedAd instead.
        if (needsRewardedAdLoad()) {

            rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
            requestRewardedAd();
        }
    }

    private void initInterstitialAd() {

        // e.g. a saved-event counter of 3 with a version level of 3 loads the ad, while 2 does
        // not; premium users never load one.
        if (shouldShowInterstitial()) {

            interstitialAd = InterstitialLoader.load(this, prefs.getAppLanguage(),
                    new TermsListener() {
                        @Override
                        public void onDone() {
                            // Closing the interstitial triggers a back navigation through the
                            // navigator, since onBackPressed on this activity does nothing.
                            MainActivity.this.onInterstitialClosed();
                        }
                    });
        }
    }

    private void requestRewardedAd() {
        RewardedAdLoader.load(prefs.getCalendarCountryIso(), rewardedAd);
    }

    private void resetCurrentDate() {
        // A static date shared with other code: runStartupFlow resets it to now, onDateChanged
        // sets it to the picked date, and onNewIntent fills it only when it is null.
        AppDefaults.currentDate = Clock.now();
    }

    private void setupButtonListeners() {
        findNamesDayButton().setOnClickListener(this);
        findSettingsButton().setOnClickListener(this);
        findSearchButton().setOnClickListener(this);
    }

    private void openRateLink() {

        ExternalLinks.openRate(this);
    }

    private void refreshCurrentFragment() {
        // Only the month overview, detailed month and day events fragments are date-based and get
        // onDateRefresh; other content, such as settings, is left as it is.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.flContent);
        if (isCalendarFragment(current)) {
            ((BaseDateFragment) current).onDateRefresh();
        }
    }

    /**
     * Premium users get the detailed view unlocked, so showDetailedView never shows them an ad.
     * The flag is never cleared here.
     */
    private void unlockDetailedViewIfPremium() {
        // Premium users get the detailed view unlocked, so showDetailedView never shows them an
        // ad. The flag is never cleared here.
        if (isPremium()) {
            prefs.setDetailedCalendarMonthViewUnlocked(true);
        }
    }

    private void askAdConsent() {
        AdConsentHelper helper = new AdConsentHelper(this, prefs, this, this);
        helper.askOnFirstRun();
    }

    private boolean isBillingReady() {
        return billingManager.isReady();
    }

    private boolean shouldShowInterstitial() {
        // Both checks must pass: a premium user never gets interstitials, whatever the counter.
        return !isPremium()
                && prefs.getSaveEventActionCounter() >= prefs.getVersionLevel(isPremium());
    }

    private boolean needsRewardedAdLoad() {
        return rewardedAd == null && !isPremium();
    }

    private boolean isCalendarFragment(Fragment fragment) {
        return fragment instanceof MonthOverviewFragment
                || fragment instanceof MonthCalendarFragment
                || fragment instanceof DayEventsFragment;
    }

    private boolean shouldShowPromo() {
        Date now = new Date();
        Date trial = prefs.getTrialPeriodEndDate();
        Date someLimitDate = DateUtils.createDate(2019, 05, 1);
        // All four conditions must hold: not premium, the dialog flag is set, and the trial end
        // date lies before both the current time and the fixed limit date built above.
        return !isPremium()
                && prefs.shouldShowFreeVersionDialog()
                && trial.before(now)
                && trial.before(someLimitDate);
    }

    private boolean shouldShowLanguageDialog() {
        CountryCalendar cal = CalendarRegistry.forCountry(prefs.getAppLanguage());
        // The dialog appears only if no language was chosen yet and the app language's calendar
        // offers at least two languages.
        return !prefs.hasChosenLanguage() && cal.getLanguages().size() > 1;
    }

    private boolean shouldShowTrialStartDialog() {
        // These three checks call billingManager.isPremium directly, which gives the same result
        // as isPremium.
        return !billingManager.isPremium() &&
                prefs.shouldShowTrialPeriodDialog();
    }

    private boolean shouldShowPatienceDialog() {
        // getAppLanguage must not return null, because toLowerCase would throw. The same holds in
        // shouldShowOtherAppInstallDialog.
        return prefs.getAppLanguage().toLowerCase().equals("no")
                && prefs.shouldShowPatienceThanksDialog();
    }

    private boolean shouldShowWhyBuyPremiumDialog() {
        return !billingManager.isPremium() &&
                prefs.shouldShowWhyBuyPremiumDialog();
    }

    private boolean shouldShowOtherAppInstallDialog() {
        String lanLower = prefs.getAppLanguage().toLowerCase();
        // The comparison is on the lowercased code, so e.g. "NO" or "Se" match; any other language
        // never gets this dialog.
        return (lanLower.equals("se")
                || lanLower.equals("no")
                || lanLower.equals("in")
                || lanLower.equals("us"))
                && prefs.shouldShowCannotCreateEventsDialog();
    }

    private boolean shouldShowPremiumActiveDialog() {
        return billingManager.isPremium() &&
                prefs.shouldShowPremiumVersionDialog();
    }

    private void loadAds() {

        // Premium users get neither ad. A non-premium call always replaces the banner, but the
        // rewarded ad is fetched only once.
        if (!isPremium()) {
            loadBannerAd();

            loadRewardedAd();
        }
    }

    private void loadBannerAd() {
        // The banner it replaces is destroyed, so no banner is left without its destroy call.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // The new banner is placed into the ad container of the layout, and the premium state is
        // passed along with the app language.
        bannerAd = BannerAdLoader.load(
                this, prefs.getAppLanguage(), isPremium(), findAdContainer());
    }

    protected void purchaseSubscription() {

        // A pressed-buy event is logged before the purchase flow starts, so the event is recorded
        // even if the purchase is cancelled.
        Bundle buyBundle = new Bundle();
        buyBundle.putString("did_press", "yes");
        analytics.logEvent("pressed_buy_subscription", buyBundle);
        billingManager.setListener(this);
        billingManager.launchPurchase();
    }

    @Override
    public void setSearchVisibility(int visibility) {
        findSearchButton().setVisibility(visibility);
    }

    @Override
    public void setNamesDayVisibility(int visibility) {
        findNamesDayButton().setVisibility(visibility);
    }

    @Override
    public boolean canShowInterstitial() {
        // Requires both the premium and counter conditions and an interstitial that has finished
        // loading.
        return shouldShowInterstitial() && hasInterstitialLoaded();
    }

    @Override
    public void showInterstitialAd() {
        interstitialAd.show();
    }

    @Override
    public void showFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("fragment", getFragmentName(fragment));
        analytics.logEvent("switch_fragment", bundle);
        ensureNavigator();
        navigator.showFragment(fragment);
    }

    public void openDatePicker() {
        // Any exception while building or showing the picker is logged and not rethrown, so the
        // tap simply has no effect.
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment f = fragmentManager.findFragmentById(R.id.flContent);
            Bundle bundle = new Bundle();
            // The picker always starts at the current time, not at AppDefaults.currentDate.
            bundle.putSerializable("DATE", Clock.now());
            DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
            datePicker.setArguments(bundle);
            datePicker.setCancelable(true);
            // The fragment now in the content frame is the target, so the picker's result goes to
            // that fragment under request code 64.
            datePicker.setTargetFragment(f, 64);

            datePicker.show(fragmentManager, "datePicker");
        } catch (Exception x) {
            ErrorLogger.log(x);
        }
    }

    /**
     * The drawer items depend on the premium status, so a new adapter is set
     */
    @Override
    public void refreshDrawerList() {
        // The adapter is cleared and then replaced by one built from the current premium state, so
        // the items reflect a changed purchase.
        findDrawerList().setAdapter(null);
        DrawerAdapter adapter = new DrawerAdapter(this,
                buildDrawerItems());
        findDrawerList().setAdapter(adapter);
    }

    /**
     * Runs at most one branch per call, in priority order. When re-entered through
     * onGranted, the earlier conditions are checked again, so a branch only gives way once
     * its flag or state changes.
     */
    public void runStartupFlow() {
        // Runs at most one branch per call, in priority order. When re-entered through onGranted,
        // the earlier conditions are checked again, so a branch only gives way once its flag or
        // state changes.
        try {
            resetCurrentDate();

            // Consent is asked first because the later branches may load ads; premium users skip
            // it.
            if (!isPremium() && !prefs.hasMadeAdConsent()) {
                askAdConsent();
            } else if (!prefs.isCalendarCountryChoice()) {
                showCountryIncludesDialog();
            } else if (!prefs.hasBeenAskedToReceiveNotification()) {
                showNotificationDialog();
            } else if (shouldShowOtherAppInstallDialog()) {
                showOtherAppInstallDialog();
            } else if (shouldShowPremiumActiveDialog()) {
                showPremiumActiveDialog();
            } else if (shouldShowWhyBuyPremiumDialog()) {
                // Only these two dialogs and the final branch load ads; the earlier dialogs are
                // shown without loading any.
                loadAds();
                showWhyBuyPremiumDialog();
            } else if (shouldShowTrialStartDialog()) {
                loadAds();
                showTrialStartDialog();

            } else if (shouldShowPromo()) {
                showFreeVersionDialog();

            } else {
                loadAds();
                // draw the calendar fragment screen
                showMainFragment();
            }
        } catch (Exception x) {
            ErrorLogger.log(x);
        }
    }

    @Override
    public void onBillingRefresh() {

        // The unlock is written before the restart, so the rebuilt screen already sees the premium
        // state in its drawer and views.
        unlockDetailedViewIfPremium();
        onCompleted();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // This runs before onCreate, so the language is read from a new PreferenceSettings on the
        // raw context, and every resource lookup of the activity uses the wrapped locale.
        Context localizedContext = ContextLocaleWrapper.wrap(context,
                new LanguageHelper(new PreferenceSettings(context)).getCurrentLanguage());
        super.attachBaseContext(localizedContext);
        int sdkVersion = Build.VERSION.SDK_INT;
        // on API 21 to 25 the wrapped configuration is applied explicitly
        if (sdkVersion >= 21 && sdkVersion <= 25) {
            applyOverrideConfiguration(localizedContext.getResources().getConfiguration());
        }
    }

    @Override
    public void onGranted() {
        // Once the permissions are granted, startup resumes at the top of the dialog chain.
        runStartupFlow();
    }

    @Override
    public void onDenied() {
        // A denial asks again, so startup does not pass this point until the permissions are
        // granted.
        requestRequiredPermissions();
    }

    public void requestRequiredPermissions() {
        List<String> needs = new ArrayList<>();

        collectMissingPermission(needs, Manifest.permission.VIBRATE);
        collectMissingPermission(needs, Manifest.permission.RECEIVE_BOOT_COMPLETED);

        // The list can only be non-empty on Android M and above, since collectMissingPermission
        // adds nothing on older versions. The answer then arrives in onRequestPermissionsResult.
        if (needs.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // just request the permission
                String[] perms = needs.toArray(new String[needs.size()]);
                requestPermissions(perms, permissionRequestCode);
            }
        } else {
            // With nothing missing, the startup chain runs at once.
            runStartupFlow();
        }
    }

    @Override
    public void onPurchase() {
        purchaseSubscription();
    }

    public boolean hasInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The date is filled only when it is missing, so a date already picked survives a new
        // intent; the main fragment is then shown again.
        if (AppDefaults.currentDate == null) {
            AppDefaults.currentDate = new Date();
        }

        showMainFragment();
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {

        // Order: count the resume, decide on the interstitial, load ads only after consent was
        // given, refresh the date-based fragment, resume the ad views, and check purchases last.
        ensureNavigator();
        incrementResumeCounter();
        initInterstitialAd();

        if (!isPremium() && prefs.hasMadeAdConsent()) {
            loadAds();
        }
        refreshCurrentFragment();

        if (bannerAd != null) {
            bannerAd.resume();
        }

        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }

        super.onResume();

        checkPendingBilling();
    }

    @Override
    public void onDateChanged(Date date) {
        AppDefaults.currentDate = date;
    }

    @Override
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    @Override
    public void onCompleted() {
        Intent intent = getIntent();
        // Finishing and starting the same intent rebuilds the screen from onCreate, so settings,
        // billing state and the drawer are read afresh.
        finish();
        startActivity(intent);
    }

    @Override
    public void onFragmentSwitch(Fragment fragment) {
        showFragment(fragment);
    }

    @Override
    public void onInterstitialClosed() {
        ensureNavigator();
        // Closing the interstitial leads to a back navigation handled by the navigator.
        navigator.onBackPressed();
    }

    @Override
    public boolean isPremium() {
        // Depends on billingManager, so it may only be called after initBilling.
        return billingManager.isPremium();
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        // The fragment switch itself is posted until the drawer has closed, while the other
        // fragments are removed at once.
        removeFragmentsExcept(fragment.getClass().getSimpleName());

        // The activity is passed along with the fragment, so the switch happens after the drawer
        // closes. The drawer is closed only after the switch has been queued.
        drawerController.postAfterClose(fragment, this);

        closeDrawer();

    }

    /**
     * Back presses are ignored here; keys are passed to the fragments in onKeyDown
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result goes to ResultDispatcher together with the fragment manager, after the
        // superclass has handled it.
        ResultDispatcher.dispatchActivityResult(
                this,
                getSupportFragmentManager(),
                requestCode,
                resultCode,
                data);
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity against the three header buttons wired in setupButtonListeners;
        // any other view is ignored.
        if (v == findViewById(R.id.btnSettingsMenu)) {
            openDrawer();
        } else if (v == findViewById(R.id.btnSearch)) {
            openDatePicker();
        } else if (v == findViewById(R.id.btnShowNamesDay)) {
            showNamesDayToast();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initializeApp, because wiring the drawer and buttons looks
        // up views in it.
        setContentView(R.layout.activity_main);
        initializeApp();

        // With saved state, the startup dialogs are skipped and the fragment manager restores the
        // content.
        if (savedInstanceState == null) {
            chooseStartupScreen();
        }

    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        if (rewardedAd != null) {
            // Nulling the instance means needsRewardedAdLoad would fetch a new one, and onPause
            // and onResume skip it.
            rewardedAd.destroy(this);
            rewardedAd = null;
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list is rebuilt on each click and indexed by position, so it relies on the adapter
        // showing the same items in the same order.
        ArrayList<NavigationMenuItem> items = buildDrawerItems();
        NavigationMenuItem menuOption = items.get(position);

        selectedMenuId = menuOption.getId();

        // Items that open something outside the drawer close it themselves; fragment switches
        // close it through replaceFragment. Ids not listed do nothing besides being stored in
        // selectedMenuId.
        switch (menuOption.getId()) {
            case 100:
                showMonthOverview(menuOption);
                break;
            case 1000:
                closeDrawer();
                purchaseSubscription();
                break;
            case 700:
                closeDrawer();
                openDatePicker();
                break;
            case 400:
                replaceFragment(new SettingsFragment());
                break;
            case 200:
                // When locked, this shows a rewarded ad and leaves the drawer open.
                showDetailedView(menuOption);
                break;
            case 1300:
                showMonthPlusDayView(menuOption);
                break;
            case 1600:
                closeDrawer();
                showOtherApps();
                break;
            case 1500:
                closeDrawer();
                askAdConsentAgain();
                break;
            case 1100:
                closeDrawer();
                showWhyBuyPremiumDialog();
                break;
            case 1200:
                closeDrawer();
                showPremiumActiveDialog();
                break;
            case 1700:
                closeDrawer();
                openRateLink();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key, not just back, goes to the current content fragment and is reported as
        // handled; only other content falls through to the superclass.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContent);

        if (fragment instanceof DayEventsFragment) {
            ((DayEventsFragment) fragment).onKeyBack(keyCode, event);
            return true;
        } else if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).handleKey(keyCode, event);
            return true;
        } else if (fragment instanceof MonthOverviewFragment) {
            ((MonthOverviewFragment) fragment).onKeyBack(keyCode, event);
            return true;
        } else if (fragment instanceof MonthCalendarFragment) {
            ((MonthCalendarFragment) fragment).handleKey(keyCode, event);
            return true;
        } else if (fragment instanceof MonthFragment) {
            ((MonthFragment) fragment).handleKey(keyCode);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the state is restored, so the drawer toggle matches whether the drawer is
        // open.
        drawerController.syncDrawerState();
    }

    @Override
    public void onPause() {
        // The ad views are paused before the superclass pause, mirroring onResume, which resumes
        // them before its superclass call.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only this activity's own permission request is answered here; PermissionHelper receives
        // the activity for both of its callback arguments.
        if (requestCode == permissionRequestCode) {
            // If request is cancelled, the result arrays are empty.
            PermissionHelper.onPermissionsResult(this, this, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
