/*
 * Drives the app through its first start with AppDriver, then checks the navigation drawer, the ad
 * banner and the toolbar buttons by what each tap visibly does: which fragment is shown, which
 * toast or dialog appears, which intent is started, and which drawer titles are listed. The text
 * and banners helpers read from whatever activity AppDriver holds at the moment, so after a
 * restart they see the new activity. Each test first calls throughFirstStart, so the dialogs of a
 * fresh start are answered before the drawer is used.
 */
package com.zallerel.tinycalendar.ui.activities;

import static com.zallerel.tinycalendar.ui.activities.AppDriver.click;
import static com.zallerel.tinycalendar.ui.activities.AppDriver.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import app.calendar.core.util.NameDayCalendar;
import app.calendar.fragments.MonthCalendarFragment;
import app.calendar.fragments.MonthFragment;
import app.calendar.fragments.MonthOverviewFragment;
import app.calendar.fragments.SettingsFragment;
import app.prefs.PreferenceSettings;
import app.screens.dialogs.ConsentDialog;
import app.screens.dialogs.PremiumActiveDialog;
import app.screens.dialogs.WhyBuyPremiumDialog;

import com.android.billingclient.api.BillingClient;
import com.zallerel.no.tinycalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver and
     * nothing carries over between tests.
     */
    private final AppDriver app = new AppDriver();

    /**
     * Resolves a string resource through the current activity, so drawer titles are compared in
     * the locale the app is running in.
     */
    private String text(int id) {
        return app.activity().getString(id);
    }

    /**
     * Counts the child views of the ad container: one means a banner is shown, zero means none is.
     */
    private int banners() {
        return ((ViewGroup) app.activity().findViewById(R.id.llAdViewContainer)).getChildCount();
    }

    @Test
    public void eachDrawerItemDoesItsJobForAUserInTheTrial() throws Exception {
        MainActivity activity = app.throughFirstStart();
        // The full drawer for a trial user, in order; the second entry is the locked detailed
        // view, offered as an unlock.
        assertEquals(List.of(text(R.string.calendar_month_overview_view), text(R.string.unlock_detailed_calendar_month_view),
                text(R.string.calendar_month_plus_day_overview_view), text(R.string.settings), text(R.string.buy_premium_version),
                text(R.string.why_buy_premium_version), text(R.string.consent), text(R.string.other_apps), text(R.string.rate_app)),
                app.drawerTitles());

        app.tapDrawerItem(text(R.string.calendar_month_overview_view));
        assertTrue(app.shown() instanceof MonthOverviewFragment);
        // The overview choice is stored in PreferenceSettings, where it reads back as the value
        // 100.
        assertEquals(100, new PreferenceSettings(activity).getPreferredView());

        // Tapping the unlock entry opens the detailed month view, confirms it with a toast, and
        // renames the second entry to the plain detailed-view title.
        app.tapDrawerItem(text(R.string.unlock_detailed_calendar_month_view));
        assertTrue(app.shown() instanceof MonthCalendarFragment);
        assertEquals(text(R.string.the_feature_has_been_unlocked), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.detailed_calendar_month_view), app.drawerTitles().get(1));
        // The unlocked view opens over the month overview; choosing it in the drawer leaves it alone.
        app.tapDrawerItem(text(R.string.detailed_calendar_month_view));
        // Comparing the manager's whole fragment list with the shown fragment shows that no second
        // fragment was added.
        assertEquals(List.of(app.shown()), activity.getSupportFragmentManager().getFragments());

        app.tapDrawerItem(text(R.string.calendar_month_plus_day_overview_view));
        assertTrue(app.shown() instanceof MonthFragment);
        app.tapDrawerItem(text(R.string.settings));
        assertTrue(app.shown() instanceof SettingsFragment);

        // The billing client ends every purchase flow with USER_CANCELED and no purchase, so
        // premium stays off and the buy entry stays in the drawer.
        app.tapDrawerItem(text(R.string.buy_premium_version));
        assertFalse(activity.isPremium());
        assertTrue(app.drawerTitles().contains(text(R.string.buy_premium_version)));

        app.tapDrawerItem(text(R.string.why_buy_premium_version));
        assertTrue(dialog() instanceof WhyBuyPremiumDialog);
        // The dialog is closed with its OK button before the next drawer tap.
        click(dialog(), R.id.btnOk);

        app.tapDrawerItem(text(R.string.other_apps));
        // Each link is read from the next activity the shadow recorded as started, so the two taps
        // are checked in the order they were made.
        assertEquals("market://search?q=pub:com.example", shadowOf(activity).getNextStartedActivity().getDataString());
        app.tapDrawerItem(text(R.string.rate_app));
        // Only the prefix of the rating link is fixed here.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));

        app.tapDrawerItem(text(R.string.consent));
        assertTrue(dialog() instanceof ConsentDialog);
    }

    @Test
    public void aPurchaseGivesThePremiumDrawerNoBannerAndTheDetailedMonthWithoutAnAd() throws Exception {
        app.throughFirstStart();
        // A trial user sees one banner.
        assertEquals(1, banners());

        // The purchase is written to the billing client's private preferences, and queryPurchases
        // reads products back from there, so any later query by the activity finds it.
        BillingClient.recordTestPurchase(app.activity(), BillingClient.SkuType.SUBS, "premium_subscription");
        app.controller.pause().resume();
        app.restarted();
        assertTrue(dialog() instanceof PremiumActiveDialog);
        click(dialog(), R.id.btnOk);
        // A second restart, after the dialog is closed, checks that premium holds in a fresh
        // activity.
        app.restarted();

        assertTrue(app.activity().isPremium());
        assertTrue(app.drawerTitles().contains(text(R.string.you_have_the_premium_version)));
        assertFalse(app.drawerTitles().contains(text(R.string.buy_premium_version)));
        assertEquals(0, banners());
        // In the trial this title appeared only after the unlock; with premium it opens the
        // detailed view directly.
        app.tapDrawerItem(text(R.string.detailed_calendar_month_view));
        assertTrue(app.shown() instanceof MonthCalendarFragment);
    }

    @Test
    public void theSearchButtonsPickerMovesTheViewAndTheNamesButtonTellsTodaysNames() throws Exception {
        MainActivity activity = app.throughFirstStart();
        // Month 5 passed to pickDate shows as entry 4 of the zero-based months array, followed by
        // the year.
        app.pickDate(2027, 5, 17);
        assertEquals(activity.getResources().getStringArray(R.array.months)[4] + " 2027", app.title());

        // The names button reports today's names, not those of the picked date.
        click(activity.findViewById(R.id.btnShowNamesDay));
        String toast = ShadowToast.getTextOfLatestToast().toString();
        // Each name NameDayCalendar lists for today in "no" must appear in the toast; the toast
        // text is used as the failure message.
        for (String name : NameDayCalendar.getNamesForDate(new Date(), "no").split(", ")) {
            assertTrue(toast, toast.contains(name));
        }
    }
}
