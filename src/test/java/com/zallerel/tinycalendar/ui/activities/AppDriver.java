/*
 * Runs the real MainActivity under Robolectric and plays a user. start launches it from a launcher
 * intent after granting two permissions. restarted follows an activity that finished itself to the
 * intent it started, destroying the old controller and building a new one, so activity() always
 * means the newest instance. throughFirstStart chains these through the whole first-start
 * sequence, recording each dialog it answers. The other helpers tap the screen in flContent, the
 * drawer and pickers. idle or settle must run after each tap so queued work finishes before
 * anything is asserted.
 */
package com.zallerel.tinycalendar.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.sl.dto.VCalendarDay;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Drives MainActivity as a user does: starts it from the launcher intent, answers dialogs, taps the
 * drawer, and follows a restart (finish and startActivity) into the activity it starts.
 */
class AppDriver {

    /**
     * Replaced on every launch. restarted destroys the previous one first.
     */
    ActivityController<MainActivity> controller;
    /**
     * Simple class names of the answered dialogs in order. throughFirstStart adds the language
     * dialog's name itself, because that dialog is answered by a row tap and not through answer.
     */
    final List<String> dialogsAnswered = new ArrayList<>();

    MainActivity start() {
        // Android grants these normal permissions on install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.VIBRATE, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zallerel.no.tinycalendar", MainActivity.class.getName()));
    }

    private MainActivity launch(Intent intent) {
        // setup() brings the activity to resumed and visible. idle then runs what it posted to the
        // main looper, such as its first dialog.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return activity();
    }

    MainActivity activity() {
        return controller.get();
    }

    /** The activity that the current one started while finishing itself. */
    MainActivity restarted() {
        // Fails unless the current activity called finish. The next intent recorded on its shadow
        // is relaunched after the old instance is paused, stopped and destroyed, so only one
        // instance stays alive.
        assertTrue("the activity restarts", activity().isFinishing());
        Intent intent = shadowOf(activity()).getNextStartedActivity();
        controller.pause().stop().destroy();
        return launch(intent);
    }

    static void idle() {
        // Runs every task already due on the paused main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the drawer's slide (stepped as the screen is drawn) and the screens' loads on their own
     * threads run to their end, while the clock moves on.
     */
    void settle() throws InterruptedException {
        // Runs up to 100 rounds. Each round moves the main clock 20 × 50 ms = 1 s, drawing the
        // decor view after every step, then drains all other loopers. From the third round on
        // (round > 1), it returns once the latest dialog is not a showing ProgressDialog.
        // Otherwise it sleeps 50 ms of real time so background threads can post their results.
        for (int round = 0; round < 100; round++) {
            for (int frame = 0; frame < 20; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                activity().getWindow().getDecorView().draw(new Canvas());
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    // Background loopers are idled directly so the work queued on them runs before
                    // the progress check.
                    shadowOf(looper).idle();
                }
            }
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (round > 1 && !(latest instanceof ProgressDialog && latest.isShowing())) {
                return;
            }
            Thread.sleep(50);
        }
    }

    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null for a dismissed dialog, so callers only ever get the one still on screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static void click(View view) {
        view.performClick();
        // Idling after each tap lets what the click posted, such as a restart or the next dialog,
        // run before the caller looks.
        idle();
    }

    static void click(AlertDialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** Notes the dialog shown and taps its button. */
    private void answer(int buttonId) {
        // If no dialog is showing, dialog() returns null and this throws, which fails the test at
        // the step that expected one.
        dialogsAnswered.add(dialog().getClass().getSimpleName());
        click(dialog(), buttonId);
    }

    /** Answers the first-start dialogs as a new user: Norwegian, relevant ads, no notification, the trial. */
    MainActivity throughFirstStart() throws InterruptedException {
        start();
        dialogsAnswered.add(dialog().getClass().getSimpleName());
        ListView languages = dialog().findViewById(R.id.lstLanguages);
        // Row 0 is taken as Norwegian. The language test in CalendarScreensTest picks row 1 to get
        // English.
        click(languages.getAdapter().getView(0, null, languages));
        // Each restarted call asserts that the previous answer finished the activity, so the chain
        // fails exactly where an expected restart did not happen.
        restarted();
        answer(R.id.btnOk);
        restarted();
        // OK and the relevant-ads choice follow without a restart between them, so both dialogs
        // appear in the same instance.
        answer(R.id.btnOk);
        answer(R.id.btnChooseShowRelevantAds);
        restarted();
        answer(R.id.btnOk);
        restarted();
        answer(R.id.btnNo);
        restarted();
        answer(R.id.btnNo);
        restarted();
        answer(R.id.btnOk);
        restarted();
        answer(R.id.btnStartTrialPeriod);
        restarted();
        // Lets the last instance finish loading its first screen before the caller asserts on it.
        settle();
        return activity();
    }

    Fragment shown() {
        // The fragment currently in flContent, which drawer taps replace and day taps cover.
        return activity().getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    View screen() {
        return shown().getView();
    }

    String title() {
        // Throws if the shown screen has no tvCalendarMonth view.
        return ((TextView) screen().findViewById(R.id.tvCalendarMonth)).getText().toString();
    }

    List<String> drawerTitles() {
        ListView list = activity().findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are inflated fresh and trimmed, because texts ends every text with a newline.
            titles.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return titles;
    }

    /** Opens the drawer with the menu button and taps the item with the given title. */
    void tapDrawerItem(String title) throws InterruptedException {
        click(activity().findViewById(R.id.btnSettingsMenu));
        // Waits until the drawer has finished sliding open before a row is tapped.
        settle();
        tapRow(activity().findViewById(R.id.left_drawer), title);
    }

    void tapRow(ListView list, String text) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matching uses contains, so the first row whose texts include the given text is the
            // one tapped.
            if (texts(row).contains(text)) {
                // Passing the position as both position and id fires the list's
                // OnItemClickListener as a real tap would.
                list.performItemClick(row, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Picks a date in the search button's date picker. */
    void pickDate(int year, int month, int day) throws InterruptedException {
        click(activity().findViewById(R.id.btnSearch));
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months are zero-based, so the 1-based month argument is lowered by one; for
        // example, month 5 becomes Calendar index 4.
        picker.updateDate(year, month - 1, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
    }

    /** Taps the day of the given month in a month grid. */
    void tapDay(int month, int day) throws InterruptedException {
        GridView grid = screen().findViewById(R.id.gvEvents);
        int position = dayPosition(grid, month, day);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        settle();
    }

    /**
     * Returns the first VCalendarDay item whose 1-based month and day match; items of other types
     * are skipped. The year is not compared, so the first matching day wins.
     */
    static int dayPosition(AdapterView<?> list, int month, int day) {
        Calendar date = Calendar.getInstance();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof VCalendarDay) {
                date.setTime(((VCalendarDay) item).getDate());
                if (date.get(Calendar.MONTH) + 1 == month && date.get(Calendar.DAY_OF_MONTH) == day) {
                    return i;
                }
            }
        }
        throw new AssertionError("no day " + day + "." + month);
    }

    /** The texts a user sees in a view, one a line. */
    static String texts(View view) {
        // An invisible or gone view contributes nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        // TextView subclasses such as buttons and edit fields are counted too. Group children are
        // then visited depth-first in child order.
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
