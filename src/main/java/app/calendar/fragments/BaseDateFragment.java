/*
 * Holds the shared state of the date fragments: onAttach stores the host activity and casts it to
 * DateSelectedListener, subclasses keep selectedDate and rootView, and handleBackPress runs a
 * two-press quit for the month views. The quit check keeps quitPending and quitDeadline between
 * calls, so the second press must come within three seconds of the first.
 */
package app.calendar.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zallerel.no.tinycalendar.R;

import java.util.Calendar;
import java.util.Date;

import app.prefs.Clock;
import app.ui.listeners.DateSelectedListener;
import com.zallerel.tinycalendar.ui.activities.BaseActivity;

/**
 * Base for fragments displaying date-based content. It keeps the selected date and the
 * attached activity, and asks for a second back press before quitting from the month views.
 */
public abstract class BaseDateFragment extends Fragment {

    /**
     * Set in onAttach, and not null after attach, since a host that is not a DateSelectedListener
     * throws there.
     */
    protected DateSelectedListener dateListener;
    protected Activity activity;
    protected View rootView;
    protected Date selectedDate;

    public abstract void onDateRefresh();

    abstract public void setupNavigation();
    private boolean quitPending = false;
    private Date quitDeadline;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            dateListener = (DateSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDateSelectedListener");
        }
    }

    /**
     * The host must be both an Activity and a DateSelectedListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
        try {
            dateListener = (DateSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnDateSelectedListener");
        }
    }

    /**
     * Example: a first back press at time t on a month fragment sets the deadline to t plus 3
     * seconds and shows a toast. A press at t plus 2 seconds finishes the activity, while a press
     * at t plus 4 seconds counts as a new first press. On any other fragment in flContent the
     * pending quit is cleared and nothing else happens.
     */
    public void handleBackPress() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.flContent);
        Date timeNow = Clock.now();
        if (!quitPending || !timeNow.before(quitDeadline)) {
            if (fragment instanceof MonthCalendarFragment || fragment instanceof MonthOverviewFragment ||
                    fragment instanceof MonthFragment) {
                quitPending = true;
                Calendar deadlineTime = Calendar.getInstance();
                deadlineTime.setTime(timeNow);
                deadlineTime.add(Calendar.SECOND, 3);
                quitDeadline = deadlineTime.getTime();
                Toast.makeText(activity, getResources().getString(R.string.press_again_to_quit),
                        Toast.LENGTH_SHORT).show();
            } else {
                quitPending = false;
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Assumes the host activity is BaseActivity.
     */
    protected void showFragment(Fragment fragment) {
        ((BaseActivity) activity).showFragment(fragment);
    }
}
