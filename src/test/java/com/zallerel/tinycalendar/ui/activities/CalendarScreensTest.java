/*
 * End-to-end tests of the calendar screens. Each test first drives the app through first start
 * with AppDriver. It then moves by drawer taps, the date picker and day taps, and checks what the
 * user would see: texts, cell background colors and flag images. The day-view test also checks
 * when the interstitial is shown on going back, driven by the save-event counter, and that loader
 * threads end with the activity. The settings test schedules, renames and removes the daily
 * notification, then switches the language, which restarts the activity.
 */
package com.zallerel.tinycalendar.ui.activities;

import static com.zallerel.tinycalendar.ui.activities.AppDriver.click;
import static com.zallerel.tinycalendar.ui.activities.AppDriver.dayPosition;
import static com.zallerel.tinycalendar.ui.activities.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import app.billing.CalendarRegistry;
import app.calendar.fragments.DayEventsFragment;
import app.calendar.fragments.MonthOverviewFragment;
import app.data.EventRepositoryFactory;
import app.prefs.PreferenceSettings;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.ui.notification.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Set;

/**
 * The calendar screens reached from the drawer, on 17 May 2027 (Constitution Day and Whit Monday,
 * a public holiday and an official flag day) and the ordinary Wednesday 12 May.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarScreensTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own driver and its own
     * first start.
     */
    private final AppDriver app = new AppDriver();

    /** The week, weekday, holiday and name days of Monday 17 May 2027 in Norwegian. */
    private void assertShowsMay17(String texts) {
        // The week label is the short_week string with the int 20 appended. The name days come
        // from the "no" registry's description for month 5, day 17, so they follow that data and
        // not a fixed string.
        for (String text : new String[]{app.activity().getString(R.string.short_week) + 20, "Mandag", "Grunnlovsdag",
                CalendarRegistry.forCountry("no").getDescription(5, 17)}) {
            // texts doubles as the failure message, so a failing assert shows everything the view
            // held.
            assertTrue(texts, texts.contains(text));
        }
    }

    private String monthTitle(Calendar month) {
        // The months array is indexed by the zero-based Calendar.MONTH, and the year is appended
        // after a space.
        return app.activity().getResources().getStringArray(R.array.months)[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR);
    }

    private View cell(int month, int day) {
        GridView grid = app.screen().findViewById(R.id.gvEvents);
        // The cell is inflated fresh from the adapter, not taken from the grid's laid-out
        // children.
        return grid.getAdapter().getView(dayPosition(grid, month, day), null, grid);
    }

    /**
     * Searches the view and its descendants depth-first for a ColorDrawable background of the
     * resolved color. Backgrounds of any other drawable type never match.
     */
    private boolean hasColor(View view, int colorRes) {
        int color = ResourcesCompat.getColor(view.getResources(), colorRes, null);
        if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasColor(((ViewGroup) view).getChildAt(i), colorRes)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasFlag(View view) {
        ImageView flag = view.findViewById(R.id.ivFlag);
        // A flag counts only when the image view exists and has a drawable.
        return flag != null && flag.getDrawable() != null;
    }

    /**
     * Three events on one horizontal line move x from 300 to 50 within 40 ms, which the grid takes
     * as a swipe to the next month.
     */
    private void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /** The day view is added over the month it was opened from, so it must hide it and take its taps. */
    private void assertDayViewCoversTheMonth() {
        assertTrue(app.shown() instanceof DayEventsFragment);
        // An opaque background keeps the month below hidden, and a clickable root consumes taps so
        // they do not reach the month grid.
        assertEquals(PixelFormat.OPAQUE, app.screen().getBackground().getOpacity());
        assertTrue(app.screen().isClickable());
    }

    private void back() throws InterruptedException {
        // Back is sent through onKeyDown so the activity's own back handling runs, including the
        // interstitial check in the day-view test.
        app.activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
    }

    @Test
    public void monthOverviewNamesAndMovesTheMonthMarksDaysAndOpensTheTappedDay() throws Exception {
        app.throughFirstStart();
        app.tapDrawerItem(app.activity().getString(R.string.calendar_month_overview_view));
        Calendar month = Calendar.getInstance();
        assertEquals(monthTitle(month), app.title());
        Calendar today = Calendar.getInstance();
        // Today's cell is found by the current month and day and must carry the light_orange
        // background.
        assertTrue(hasColor(cell(today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)), R.color.light_orange));

        // One Next and two Previous taps leave the title one month behind the current one. The
        // left swipe then moves forward again.
        click(app.screen().findViewById(R.id.imgBtnNext));
        month.add(Calendar.MONTH, 1);
        assertEquals(monthTitle(month), app.title());
        click(app.screen().findViewById(R.id.imgBtnPrevious));
        click(app.screen().findViewById(R.id.imgBtnPrevious));
        month.add(Calendar.MONTH, -2);
        assertEquals(monthTitle(month), app.title());
        swipeLeft(app.screen().findViewById(R.id.gvEvents));
        app.settle();
        month.add(Calendar.MONTH, 1);
        assertEquals(monthTitle(month), app.title());

        // Picking the first of the month shows that month's grid with both test days. The holiday
        // cell has darker_red and a flag, the ordinary day has neither.
        app.pickDate(2027, 5, 1);
        assertTrue(hasColor(cell(5, 17), R.color.darker_red));
        assertTrue(hasFlag(cell(5, 17)));
        assertFalse(hasColor(cell(5, 12), R.color.darker_red));
        assertFalse(hasFlag(cell(5, 12)));

        // The tapped day opens DayEventsFragment over the overview, showing the date in yyyy-MM-dd
        // form.
        app.tapDay(5, 17);
        assertDayViewCoversTheMonth();
        assertTrue(texts(app.screen()).contains("2027-05-17"));
    }

    @Test
    public void monthPlusDayShowsTheTappedDaysDateWeekHolidayAndNames() throws Exception {
        app.throughFirstStart();
        // No drawer item is tapped, so the day is opened from whatever screen the finished first
        // start shows after the trial began.
        app.pickDate(2027, 5, 1);
        app.tapDay(5, 17);
        String shown = texts(app.screen());
        assertTrue(shown, shown.contains("2027-05-17"));
        assertShowsMay17(shown);
    }

    @Test
    public void detailedMonthHasARowADayWithItsTextsAndOpensTheTappedDay() throws Exception {
        app.throughFirstStart();
        app.tapDrawerItem(app.activity().getString(R.string.unlock_detailed_calendar_month_view));
        app.pickDate(2027, 5, 1);
        ListView rows = app.screen().findViewById(R.id.lstCalendarItems);
        // One row per day of the picked month, so 31 rows.
        assertEquals(31, rows.getAdapter().getCount());

        int position = dayPosition(rows, 5, 17);
        assertShowsMay17(texts(rows.getAdapter().getView(position, null, rows)));

        // Tapping by position opens the day view over the detailed month.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        app.settle();
        assertDayViewCoversTheMonth();
        assertTrue(texts(app.screen()).contains("2027-05-17"));
    }

    @Test
    public void dayViewShowsTheDayMovesADayAndGoesBackAfterAnInterstitialAtItsLevel() throws Exception {
        // Threads that exist before the app starts are remembered, so only HandlerThreads started
        // during the test are checked at the end.
        Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
        MainActivity activity = app.throughFirstStart();
        PreferenceSettings settings = new PreferenceSettings(activity);
        // The counter is changed before a pause and resume, so the resumed activity runs again
        // with the new value.
        settings.setSaveEventActionCounter(3);
        app.controller.pause().resume();
        app.tapDrawerItem(activity.getString(R.string.calendar_month_overview_view));
        app.pickDate(2027, 5, 1);
        app.tapDay(5, 17);

        String day = texts(app.screen());
        assertTrue(day, day.contains("2027-05-17"));
        assertShowsMay17(day);
        assertTrue(hasFlag(app.screen()));

        click(app.screen().findViewById(R.id.imgBtnNext));
        app.settle();
        assertTrue(texts(app.screen()).contains("2027-05-18"));
        assertFalse(hasFlag(app.screen()));
        click(app.screen().findViewById(R.id.imgBtnPrevious));
        app.settle();
        assertTrue(texts(app.screen()).contains("2027-05-17"));

        // A loaded ad that is not due yet lets the user go back without it.
        assertTrue(activity.hasInterstitialLoaded());
        // At 2, back returns to the overview without showing the loaded ad and leaves the counter
        // unchanged.
        settings.setSaveEventActionCounter(2);
        back();
        assertTrue(app.shown() instanceof MonthOverviewFragment);
        assertEquals(2, settings.getSaveEventActionCounter());
        app.tapDay(5, 17);
        // At 3, back shows the interstitial, after which none is loaded. It resets the counter to
        // 0 and still returns to the overview.
        settings.setSaveEventActionCounter(3);

        back();
        assertFalse(activity.hasInterstitialLoaded());
        assertEquals(0, settings.getSaveEventActionCounter());
        assertTrue(app.shown() instanceof MonthOverviewFragment);

        // The screens' loader threads end with them.
        app.controller.pause().stop().destroy();
        // Each new HandlerThread gets up to 5 s to exit after destroy. A thread still alive fails
        // the test with its name as the message.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && !threadsBefore.contains(thread)) {
                thread.join(5000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void settingsStoreTheDailyNotificationItsTextAndRemoveItAndTheLanguageRestartsTheApp() throws Exception {
        MainActivity activity = app.throughFirstStart();
        app.tapDrawerItem(activity.getString(R.string.settings));
        NotificationHelper notification = new NotificationHelper(activity, EventRepositoryFactory.create(activity));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        chooseInMenu(activity.getString(R.string.i_want_notification));
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The time picked as 7:30 becomes the start time of the stored notification event, and an
        // alarm is scheduled for it.
        picker.updateTime(7, 30);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(notification.getEvent().getStartTime());
        assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // Tapping the text opens its editor. Saving shows the data_saved toast and puts the new
        // text in both the event header and the label.
        click(app.screen().findViewById(R.id.tvNotificationText));
        ((EditText) app.screen().findViewById(R.id.edNotificationText)).setText("God morgen");
        click(app.screen().findViewById(R.id.imgBtnSaveNotificationText));
        assertEquals(activity.getString(R.string.data_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("God morgen", notification.getEvent().getHeader());
        assertEquals("God morgen", ((TextView) app.screen().findViewById(R.id.tvNotificationText)).getText().toString());

        // Choosing no notification deletes the event and cancels the alarm, so both reads return
        // null.
        chooseInMenu(activity.getString(R.string.i_do_not_want_notification));
        assertNull(notification.getEvent());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        assertEquals(View.VISIBLE, app.screen().findViewById(R.id.llLanguageContainer).getVisibility());
        click(app.screen().findViewById(R.id.tvLanguage));
        ListView languages = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lstLanguages);
        // Row 1 of the language list is English. The tap finishes the activity, and the restarted
        // instance stores "en" and resolves its strings in English.
        click(languages.getAdapter().getView(1, null, languages));
        MainActivity english = app.restarted();
        assertEquals("en", new PreferenceSettings(english).getLanguageIso());
        assertEquals("Settings", english.getString(R.string.settings));
    }

    private void chooseInMenu(String item) throws InterruptedException {
        click(app.screen().findViewById(R.id.tvStartTime));
        // The menu is a DialogFragment found by its tag, and its rows are tapped by text like the
        // drawer rows.
        DialogFragment menu = (DialogFragment) app.activity().getSupportFragmentManager().findFragmentByTag("fragment_select_image_dialog");
        app.tapRow(menu.getView().findViewById(R.id.lstMenuItems), item);
    }
}
