/*
 * Checks each first-start dialog on its own, hosted by a bare Robolectric FragmentActivity. Most
 * tests build a dialog or an AdConsentHelper with the test's PreferenceSettings and wire its
 * callbacks to the completed and purchases counters. They then set up and show the dialog, tap
 * buttons by view id, and read back what the dialog stored in the settings. A dialog that opens a
 * follow-up is reached through the latest AlertDialog Robolectric has recorded, so the order in
 * which dialogs are shown matters. The static click and latestDialog helpers are reused by
 * TrialAndPremiumDialogsTest.
 */
package app.screens.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.data.EventRepositoryFactory;
import app.prefs.PreferenceSettings;
import app.tiny.calendar.ui.helpers.AdConsentHelper;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.ui.notification.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The first-start chain's dialogs, opened as MainActivity opens them and answered by their buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartDialogsTest {
    private FragmentActivity activity;
    private PreferenceSettings settings;
    /**
     * Counts calls of the result listeners under test. JUnit makes a new test instance for each
     * test method, so it starts at zero in every test.
     */
    private int completed;
    /**
     * Counts calls of the purchase callback given to AdConsentHelper. Only the no-ads button moves
     * it off zero.
     */
    private int purchases;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so the dialogs have a live
        // window to attach to.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // This same settings object is handed to the dialogs, and the asserts read their stored
        // choices back through it.
        settings = new PreferenceSettings(activity);
    }

    /**
     * Throws NullPointerException if the dialog has no view with that id, which fails the test at
     * that tap.
     */
    static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Returns the most recent AlertDialog Robolectric has recorded, whether or not it is still
     * showing.
     */
    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Each row is inflated fresh from the adapter, with no recycled view, and the result keeps
     * adapter order. A row without a child with textId throws.
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void relevantAndLessRelevantAdsStoreTheChoiceAndConsent() {
        AdConsentHelper helper = new AdConsentHelper(activity, settings, () -> completed++, () -> purchases++);

        helper.askOnFirstRun();
        assertTrue(latestDialog() instanceof ConsentDialog);
        click(latestDialog(), R.id.btnChooseShowRelevantAds);
        assertTrue(settings.shouldShowPersonalizedAds());
        assertTrue(settings.hasMadeAdConsent());
        assertEquals(1, completed);

        // Clearing the consent flag lets askAgain show the dialog a second time. Both answers call
        // the completion callback, so completed goes from 1 to 2, while purchases stays 0.
        settings.setHasMadeAdConsent(false);
        helper.askAgain();
        click(latestDialog(), R.id.btnChooseShowIrrelevantAds);
        assertFalse(settings.shouldShowPersonalizedAds());
        assertTrue(settings.hasMadeAdConsent());
        assertEquals(2, completed);
        assertEquals(0, purchases);
    }

    @Test
    public void noAdsStartsThePurchaseThenRecordsNonPersonalizedConsent() {
        new AdConsentHelper(activity, settings, () -> completed++, () -> purchases++).askOnFirstRun();
        AlertDialog consent = latestDialog();

        // The no-ads button runs the purchase callback and dismisses the consent dialog without
        // recording consent.
        click(consent, R.id.btnChooseShowNoAds);
        assertEquals(1, purchases);
        assertFalse(consent.isShowing());
        assertFalse(settings.hasMadeAdConsent());

        // The non-personalized dialog takes over, and only its OK records consent with
        // personalized ads off and calls the completion callback.
        AlertDialog nonPersonalized = latestDialog();
        assertTrue(nonPersonalized instanceof NonPersonalizedAdsDialog);
        click(nonPersonalized, R.id.btnOk);
        assertFalse(settings.shouldShowPersonalizedAds());
        assertTrue(settings.hasMadeAdConsent());
        assertEquals(1, completed);
    }

    @Test
    public void norwayListsItsThreeIncludesAndOkRecordsTheChoice() {
        CountryIncludesDialog dialog = new CountryIncludesDialog(activity, settings);
        dialog.setResultListener(() -> completed++);
        dialog.setupView();
        dialog.show();

        // Rows are read through their tvIncludeItem text, and the expected list fixes both the
        // count (three) and the order.
        ListView list = dialog.findViewById(R.id.lstIncludesForCalendarCountry);
        assertEquals(List.of("Public holidays and Sundays 2017 - 2030", "Flag days", "Name days"),
                rows(list, R.id.tvIncludeItem));

        click(dialog, R.id.btnOk);
        assertTrue(settings.isCalendarCountryChoice());
        assertEquals(1, completed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void yesSchedulesTheDailyNotificationAtEightAndTheFollowUpRecordsTheAnswer() throws Exception {
        NotificationDialog dialog = new NotificationDialog(activity, settings);
        dialog.setResultListener(() -> completed++);
        dialog.setupView();
        dialog.show();

        // Yes dismisses the dialog, schedules the notification and opens a follow-up, but it does
        // not yet record that the user was asked.
        click(dialog, R.id.btnYes);
        assertFalse(dialog.isShowing());
        Calendar start = Calendar.getInstance();
        // A new NotificationHelper over a fresh repository reads the event back from storage, so
        // the check covers what was saved and not the dialog's own state.
        start.setTimeInMillis(new NotificationHelper(activity, EventRepositoryFactory.create(activity)).getEvent().getStartTime());
        assertEquals(8, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, start.get(Calendar.MINUTE));

        AlertDialog followUp = latestDialog();
        assertTrue(followUp instanceof DailyInfoNotificationDialog);
        // Until the follow-up's OK, the question still counts as unasked and completed stays 0. OK
        // then records the answer and completes once.
        assertFalse(settings.hasBeenAskedToReceiveNotification());
        assertEquals(0, completed);
        click(followUp, R.id.btnOk);
        assertTrue(settings.hasBeenAskedToReceiveNotification());
        assertEquals(1, completed);
    }

    @Test
    public void noRecordsTheAnswerWithoutANotification() throws Exception {
        NotificationDialog dialog = new NotificationDialog(activity, settings);
        dialog.setResultListener(() -> completed++);
        dialog.setupView();
        dialog.show();

        click(dialog, R.id.btnNo);
        assertTrue(settings.hasBeenAskedToReceiveNotification());
        assertEquals(1, completed);
        // No stores the answer but no event, so a fresh helper finds none.
        assertEquals(null, new NotificationHelper(activity, EventRepositoryFactory.create(activity)).getEvent());
    }

    @Test
    public void languageListOffersNorwegianAndEnglishAndATapStoresTheLanguage() {
        LanguageDialog dialog = new LanguageDialog(activity, settings);
        dialog.setResultListener(() -> completed++);
        dialog.setupView();
        dialog.show();

        ListView list = dialog.findViewById(R.id.lstLanguages);
        List<String> names = rows(list, R.id.tvLanguageName);
        // Norwegian is located by its localized name instead of a fixed position, so the test
        // holds for any row order the adapter uses.
        String norwegian = activity.getString(R.string.norwegian);
        assertEquals(2, names.size());
        assertTrue(names.contains(norwegian));
        assertTrue(names.contains(activity.getString(R.string.english)));

        // The row view's own click is performed, not a ListView item click, and that alone stores
        // the ISO code and completes.
        list.getAdapter().getView(names.indexOf(norwegian), null, list).performClick();
        assertEquals("no", settings.getLanguageIso());
        assertTrue(settings.hasChosenLanguage());
        assertEquals(1, completed);
    }

    @Test
    public void termsButtonOpensThePrivacyPolicyAndOkAcceptsTheTerms() {
        // A one-element array gives the lambda a counter it can increment, since a lambda may
        // capture only effectively final locals.
        int[] done = {0};
        TermsDialog dialog = new TermsDialog(activity, settings);
        dialog.setResultListener(() -> completed++);
        dialog.setTermsListener(() -> done[0]++);
        dialog.setupView();
        dialog.show();

        // The terms button starts an ACTION_VIEW intent whose data is the privacy_policy_url
        // string, and it also calls the result listener once.
        click(dialog, R.id.btnTermsOfService);
        // Robolectric records started intents on the activity's shadow instead of launching them.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), browser.getDataString());
        assertEquals(1, completed);

        // OK then clears the creator-not-responsible flag, calls the terms listener exactly once
        // and dismisses the dialog.
        click(dialog, R.id.btnOk);
        assertFalse(settings.shouldShowCreatorNotResponsibleInfo());
        assertEquals(1, done[0]);
        assertFalse(dialog.isShowing());
    }
}
