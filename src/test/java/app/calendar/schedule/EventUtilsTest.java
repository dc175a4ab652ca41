/*
 * Robolectric test of EventUtils.addPaddingDays, which pads a month's days to whole weeks with
 * days marked notUsed. The test sets the JVM default locale and restores it afterwards.
 */
package app.calendar.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallerel.tinycalendar.sl.dto.VCalendarDay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EventUtilsTest {

    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    /**
     * A Sunday-first device with the app's Monday week start: March 2024 is padded to six whole
     * Monday-to-Sunday weeks instead of looping past its end.
     */
    @Test(timeout = 20000)
    public void padsMonthToSixWeeksFromTheAppWeekStart() {
        Locale.setDefault(Locale.US);
        // Only the dates are set: the 31 days of March 2024, with no events.
        ArrayList<VCalendarDay> march = new ArrayList<VCalendarDay>();
        for (int d = 1; d <= 31; d++) {
            VCalendarDay day = new VCalendarDay();
            day.setDate(DateUtils.createDate(2024, 3, d));
            march.add(day);
        }

        ArrayList<VCalendarDay> padded = EventUtils.addPaddingDays(RuntimeEnvironment.getApplication(), march);

        // 1 March 2024 is a Friday, so Monday 26 to Thursday 29 February fill indices 0 to 3.
        // March fills 4 to 34, and 1 to 7 April fill 35 to 41, giving 42 days.
        assertEquals(42, padded.size());
        assertEquals("2024-02-26", DateUtils.formatIsoDate(padded.get(0).getDate()));
        assertTrue(padded.get(3).isNotUsed());
        assertFalse(padded.get(4).isNotUsed());
        assertTrue(padded.get(35).isNotUsed());
        assertEquals("2024-04-07", DateUtils.formatIsoDate(padded.get(41).getDate()));
    }
}
