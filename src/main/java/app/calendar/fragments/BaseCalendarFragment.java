/*
 * Holds the Calendar that the calendar screens share and sends clicks on the previous and next
 * image buttons to onPrevious and onNext, which subclasses implement.
 */
package app.calendar.fragments;

import android.view.View;
import android.widget.ImageButton;

import com.zallerel.no.tinycalendar.R;

import java.util.Calendar;

public abstract class BaseCalendarFragment extends BaseLoadingFragment {
    protected Calendar calendar = Calendar.getInstance();

    protected ImageButton getNextButton() {
        return rootView.findViewById(R.id.imgBtnNext);
    }

    protected ImageButton getPrevButton() {
        return rootView.findViewById(R.id.imgBtnPrevious);
    }

    public Calendar getCalendar() {
        return calendar;
    }

    @Override
    public void onClick(View view) {
        // Compares the clicked view by identity with a fresh lookup of each button, so a click
        // from any other view does nothing.
        if (view == rootView.findViewById(R.id.imgBtnPrevious)) {
            onPrevious();
        } else if (view == rootView.findViewById(R.id.imgBtnNext)) {
            onNext();
        }
    }

    protected abstract void onNext();

    protected abstract void onPrevious();
}
