/*
 * Inflates each month screen's layout with Robolectric, without a parent, and looks up every id
 * its fragment uses. A renamed id or a changed view class fails here rather than as a null or a
 * ClassCastException at runtime. assertMonthGrid gathers the ids that the two grid-based layouts
 * share.
 */
package app.calendar.fragments;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerel.no.tinycalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each month screen's layout holds every view its fragment looks up, of the type it casts to.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthLayoutsTest {

    private View inflate(int layout) {
        // A null root returns the layout's own top view, unattached, which is enough for
        // findViewById.
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
    }

    private static void assertView(View root, int id, Class<?> type) {
        // isInstance is false for null, so a missing id fails the same way a wrong type does. The
        // failure message is the id's resource entry name.
        assertTrue(root.getResources().getResourceEntryName(id), type.isInstance(root.findViewById(id)));
    }

    private static void assertMonthGrid(View root) {
        assertView(root, R.id.gvEvents, GridView.class);
        assertView(root, R.id.gvWeekDays, GridView.class);
        assertView(root, R.id.llDummyContainer, LinearLayout.class);
        assertView(root, R.id.tvCalendarMonth, TextView.class);
        assertView(root, R.id.imgBtnNext, ImageButton.class);
        assertView(root, R.id.imgBtnPrevious, ImageButton.class);
    }

    @Test
    public void monthScreenLayoutsHoldTheirViews() {
        assertMonthGrid(inflate(R.layout.fragment_calendar_month_overview_view));

        // The month-plus-day layout holds the full grid plus the views for the chosen day.
        View monthPlusDay = inflate(R.layout.fragment_calendar_month_plus_day_overview_view);
        assertMonthGrid(monthPlusDay);
        assertView(monthPlusDay, R.id.tvChosenDate, TextView.class);
        assertView(monthPlusDay, R.id.tvCalendarDate, TextView.class);
        assertView(monthPlusDay, R.id.tvWeekDay, TextView.class);
        assertView(monthPlusDay, R.id.llCalendarDate, LinearLayout.class);
        assertView(monthPlusDay, R.id.llCalendarInfo, LinearLayout.class);

        // The detailed layout uses a list instead of the grids, so it is checked without
        // assertMonthGrid.
        View detailed = inflate(R.layout.fragment_detailed_calendar_month_view);
        assertView(detailed, R.id.lstCalendarItems, ListView.class);
        assertView(detailed, R.id.tvCalendarMonth, TextView.class);
        assertView(detailed, R.id.imgBtnNext, ImageButton.class);
        assertView(detailed, R.id.imgBtnPrevious, ImageButton.class);
    }
}
