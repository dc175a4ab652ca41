/*
 * Covers the trial period, what happens when it ends, and the dialogs about the other app and the
 * premium version. The trial start dialog stores an end date seven days ahead and preferred view
 * 1300. While the trial lasts, or when true is passed, PermissionUtils.createFragment picks
 * MonthFragment. Once the end date has passed and false is passed, it falls back to
 * MonthOverviewFragment, sets preferred view 100 and shows a TrialEndedDialog a single time.
 * Dialog buttons are tapped with FirstStartDialogsTest's static helpers.
 */
package app.screens.dialogs;

import static app.screens.dialogs.FirstStartDialogsTest.click;
import static app.screens.dialogs.FirstStartDialogsTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.calendar.fragments.MonthFragment;
import app.calendar.fragments.MonthOverviewFragment;
import app.calendar.schedule.DateUtils;
import app.prefs.PreferenceSettings;
import app.screens.helpers.PermissionUtils;

import com.zallerel.no.tinycalendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The trial that opens the month-plus-day view and its end, and the dialogs about the other app
 * and the premium version.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialAndPremiumDialogsTest {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000. It is a long, so expressions
     * built on it such as 7 * DAY are computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private FragmentActivity activity;
    private PreferenceSettings settings;
    private int completed;
    private int purchases;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        settings = new PreferenceSettings(activity);
    }

    @Test
    public void trialOpensTheMonthPlusDayViewForSevenDaysThenFallsBackOnce() {
        TrialStartDialog start = new TrialStartDialog(activity, settings);
        start.setResultListener(() -> completed++);
        start.setupView();
        start.show();
        click(start, R.id.btnStartTrialPeriod);

        // Despite its name, daysLeft is in milliseconds. It must fall in (7 × DAY − 60,000, 7 ×
        // DAY], which allows up to one minute between the click and this line.
        long daysLeft = settings.getTrialPeriodEndDate().getTime() - System.currentTimeMillis();
        assertTrue(daysLeft > 7 * DAY - 60000 && daysLeft <= 7 * DAY);
        assertEquals(1300, settings.getPreferredView());
        assertFalse(settings.shouldShowTrialPeriodDialog());
        assertEquals(1, completed);

        PermissionUtils utils = new PermissionUtils(activity, settings);
        utils.setCallback(() -> purchases++);
        // While the trial runs, createFragment gives MonthFragment and shows nothing new: the
        // latest dialog is still the trial start dialog.
        assertEquals(MonthFragment.class, utils.createFragment(false).getClass());
        assertSame(start, latestDialog());

        // Moving the end date a day into the past ends the trial. The next createFragment returns
        // the overview, rewrites the preferred view to 100 and shows TrialEndedDialog. That
        // dialog's buy button calls the callback set on PermissionUtils.
        settings.setTrialPeriodEndDate(DateUtils.addDays(new Date(), -1));
        assertEquals(MonthOverviewFragment.class, utils.createFragment(false).getClass());
        assertEquals(100, settings.getPreferredView());
        AlertDialog ended = latestDialog();
        assertTrue(ended instanceof TrialEndedDialog);
        assertTrue(ended.isShowing());
        click(ended, R.id.btnBuy);
        assertEquals(1, purchases);

        // Restoring view 1300 after the end still yields the overview. The latest dialog is the
        // same TrialEndedDialog object, so no second one was shown.
        settings.setPreferredView(1300);
        assertEquals(MonthOverviewFragment.class, utils.createFragment(false).getClass());
        assertSame(ended, latestDialog());
    }

    @Test
    public void premiumKeepsTheMonthPlusDayViewAfterTheTrial() {
        settings.setPreferredView(1300);
        settings.setTrialPeriodEndDate(DateUtils.addDays(new Date(), -1));
        // isFeatureAvailable reports the ended trial when false is passed. createFragment(true)
        // nevertheless keeps MonthFragment and leaves the stored view at 1300.
        assertFalse(PermissionUtils.isFeatureAvailable(activity, false));

        assertEquals(MonthFragment.class, new PermissionUtils(activity, settings).createFragment(true).getClass());
        assertEquals(1300, settings.getPreferredView());
    }

    @Test
    public void permissionsCountOnlyWhenAllAreGranted() {
        // hasPermissions is true only when every listed permission is granted. Denying one of the
        // two turns it false.
        String[] needed = {Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK};
        shadowOf(activity.getApplication()).grantPermissions(needed);
        assertTrue(PermissionUtils.hasPermissions(activity, needed));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WAKE_LOCK);
        assertFalse(PermissionUtils.hasPermissions(activity, needed));
    }

    @Test
    public void otherAppYesOpensTheNorwegianAppsPageAndNoGoesOn() {
        // The message text comes from a string resource. Yes starts an activity with the fixed
        // store URI and clears the cannot-create-events flag without calling the reload listener.
        OtherAppInstallDialog yes = new OtherAppInstallDialog(activity, settings);
        yes.setReloadListener(() -> completed++);
        yes.setupView();
        yes.show();
        assertEquals(activity.getString(R.string.do_you_want_to_install_norwegian_app_with_events),
                ((TextView) yes.findViewById(R.id.tvOtherAppMessage)).getText().toString());

        click(yes, R.id.btnYes);
        assertEquals("market://details?id=com.example.no.calendar",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(settings.shouldShowCannotCreateEventsDialog());
        assertEquals(0, completed);

        // The flag is set back to true so the No path is seen clearing it itself. No also calls
        // the reload listener once.
        settings.setShouldShowCannotCreateEventsDialog(true);
        OtherAppInstallDialog no = new OtherAppInstallDialog(activity, settings);
        no.setReloadListener(() -> completed++);
        no.setupView();
        no.show();
        click(no, R.id.btnNo);
        assertFalse(settings.shouldShowCannotCreateEventsDialog());
        assertEquals(1, completed);
    }

    @Test
    public void patienceWhyPremiumAndPremiumActiveClearTheirFlags() {
        // Each flag is set to true before its dialog so the assert proves OK cleared it. The
        // result and reload listeners share one counter, which reaches 3.
        settings.setShouldShowPatienceThanksDialog(true);
        PatienceDialog patience = new PatienceDialog(activity, settings);
        patience.setResultListener(() -> completed++);
        patience.setupView();
        patience.show();
        click(patience, R.id.btnOk);
        assertFalse(settings.shouldShowPatienceThanksDialog());
        assertEquals(1, completed);

        settings.setShouldShowWhyBuyPremiumDialog(true);
        WhyBuyPremiumDialog whyPremium = new WhyBuyPremiumDialog(activity, settings);
        whyPremium.setReloadListener(() -> completed++);
        whyPremium.setupView();
        whyPremium.show();
        click(whyPremium, R.id.btnOk);
        assertFalse(settings.shouldShowWhyBuyPremiumDialog());
        assertEquals(2, completed);

        settings.setShouldShowPremiumVersionDialog(true);
        PremiumActiveDialog premium = new PremiumActiveDialog(activity, settings);
        premium.setReloadListener(() -> completed++);
        premium.setupView();
        premium.show();
        click(premium, R.id.btnOk);
        assertFalse(settings.shouldShowPremiumVersionDialog());
        assertEquals(3, completed);
    }
}
