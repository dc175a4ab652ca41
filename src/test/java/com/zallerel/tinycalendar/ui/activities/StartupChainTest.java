/*
 * Checks the dialog chain of a fresh start and the double-back quit on a month view, both driven
 * through AppDriver. The first test compares, in order, the dialog names that AppDriver collects
 * in dialogsAnswered during throughFirstStart. The second test sends back-key presses straight to
 * onKeyDown.
 */
package com.zallerel.tinycalendar.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.calendar.fragments.MonthFragment;

import com.zallerel.no.tinycalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupChainTest {

    private final AppDriver app = new AppDriver();
    /**
     * A single back-key down event, reused for every press.
     */
    private final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void aFreshStartWalksTheDialogsInOrderAndEndsOnMonthPlusDayInTheTrial() throws Exception {
        app.throughFirstStart();
        // The list must match exactly and in order, ending with the trial start.
        assertEquals(List.of("LanguageDialog", "PatienceDialog", "TermsDialog", "ConsentDialog",
                "CountryIncludesDialog", "NotificationDialog", "OtherAppInstallDialog",
                "WhyBuyPremiumDialog", "TrialStartDialog"), app.dialogsAnswered);
        // No dialog is left open once the chain has ended.
        assertNull(AppDriver.dialog());
        assertTrue(app.shown() instanceof MonthFragment);
    }

    @Test
    public void twoBackPressesWithinThreeSecondsOnAMonthViewQuit() throws Exception {
        MainActivity activity = app.throughFirstStart();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
        // A press after the three seconds only asks again.
        Thread.sleep(3100);
        // The 3100 ms real sleep puts this press just past the three-second window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        // The previous press opened a new window, so this press falls inside it and finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
