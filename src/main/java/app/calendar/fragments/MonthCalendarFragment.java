/*
 * Shows one month as a list of day rows and caches the built adapter for each month it has loaded.
 * loadData calls loadMonth, which works out the month's first and last dates and a key. A cached
 * month only posts a refresh; otherwise a worker thread fills the presenter's model and then posts
 * refreshOnUi to the main looper. onLoaded then either builds day views from the model and caches
 * them or restores the cached adapter, and after that notifies dateListener, sets the header and
 * hides the progress. Swipes and the next and previous buttons move between months, and tapping a
 * day opens DayEventsFragment.
 */
package app.calendar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.sl.dto.VCalendarDay;
import com.zallerel.tinycalendar.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.calendar.grid.DayView;
import app.calendar.grid.WeekRowBinder;
import app.calendar.schedule.DateKeys;
import app.calendar.schedule.DateUtils;
import app.calendar.schedule.DayCellViews;
import app.calendar.schedule.EventScheduler;
import app.prefs.AppDefaults;
import app.prefs.AppSettings;
import app.prefs.PreferenceSettings;
import app.logging.ErrorLogger;
import app.mvp.model.MonthRepository;
import app.mvp.presenter.EventPresenter;
import app.mvp.view.EventLoadListener;
import app.data.EventRepositoryFactory;
import app.data.EventRepository;
import app.calendar.core.ui.adapters.MonthAdapter;
import app.ui.listeners.CompletionListener;
import app.calendar.gestures.SwipeTouchListener;

/**
 * Month calendar view.
 */
public class MonthCalendarFragment extends BaseMonthFragment implements EventLoadListener, View.OnClickListener,
        CompletionListener, AdapterView.OnItemClickListener {

    /**
     * Threads of the latest uncached load; loadAndCache joins them before it reads the presenter's
     * model.
     */
    private ArrayList<Thread> loaderThreads;
    /**
     * First and last day of the month being loaded; the loader thread reads them when it runs, not
     * when it is created.
     */
    private Date monthStart;
    private Date monthEnd;
    private MonthAdapter adapter;
    private ArrayList<VCalendarDay> days;
    private List<DayView> itemViews = null;
    private EventPresenter presenter;
    private AppSettings settings;
    /**
     * Key of the month now shown, from DateKeys.create over the month range; it picks the cache
     * entry and tells a loader thread whether its month is still current.
     */
    private String monthKey;
    private EventRepository calendarDatabase;

    /**
     * Built adapters and day lists by month key; this class only adds entries, so while the
     * fragment lives a month that has been loaded is not read from the presenter again.
     */
    private Map<String, CachedMonth> monthCache = new HashMap<String, CachedMonth>();

    /**
     * Simple class which contains the days as well as the monthAdapter so that they can be reset in
     * the case when the monthAdapter is cached for already loaded months.
     */
    private class CachedMonth {
        private MonthAdapter adapter;
        private ArrayList<VCalendarDay> days;

        public CachedMonth(MonthAdapter adapter, ArrayList<VCalendarDay> days) {
            this.adapter = adapter;
            this.days = days;
        }

        public ArrayList<VCalendarDay> getDays() {
            return days;
        }

        public MonthAdapter getAdapter() {
            return adapter;
        }
    }

    /**
     * The refresh is posted to the main looper even when loadEvents fails. That way onLoaded runs
     * and hides the progress either way. A thread whose month is no longer the current one loads
     * nothing, so the shared model only ever holds the current month's days.
     */
    private Thread createMonthLoaderThread() {
        // Captured now so the thread can compare it with monthKey when it runs; if the month
        // changes in between, the load does nothing.
        final String key = monthKey;
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locking on the presenter keeps two loader threads from filling its model at
                    // the same time.
                    synchronized (presenter) {
                        if (key.equals(monthKey)) presenter.loadEvents(monthStart, monthEnd);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshOnUi();
                    }
                });
            }
        });
    }

    private boolean isMonthCached() {
        return monthCache.containsKey(monthKey);
    }

    /**
     * Used for cached months so that onLoaded still runs on the main thread, the same way a fresh
     * load reaches it.
     */
    private void postRefresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshOnUi();
            }
        });
    }

    private void startLoading() {
        // A new list each time, so joinLoaderThreads waits only on this load's thread and not on
        // earlier ones.
        loaderThreads = new ArrayList<>();
        loaderThreads.add(createMonthLoaderThread());
        for (Thread loaderThread : loaderThreads) {
            loaderThread.start();
        }
    }

    private ListView getListView() {
        return rootView.findViewById(R.id.lstCalendarItems);
    }

    private void loadMonth() {
        try {
            showProgress();
            // Calendar.MONTH counts from 0, so a calendar set in March gives month 3 here;
            // monthStart is day 1 and monthEnd is the day count daysInMonth returns for that
            // month.
            int year = getCalendar().get(Calendar.YEAR);
            int month = getCalendar().get(Calendar.MONTH) + 1;
            monthStart = DateUtils.createDate(year, month, 1);
            monthEnd = DateUtils.createDate(year, month, DateUtils.daysInMonth(year, month));

            // Key is used to see if monthAdapter should be loaded from database or cached.
            monthKey = DateKeys.create(monthStart, monthEnd);

            // showProgress has already run for both branches, so each branch has to end in
            // onLoaded, which hides it.
            if (isMonthCached()) {
                postRefresh();
            } else {
                startLoading();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void initState() {
        // Dependencies come first because setupViews calls setupNavigation, which reads settings.
        initDependencies();
        selectedDate = AppDefaults.currentDate;
        if (selectedDate == null) {
            selectedDate = new Date();
        }
        setupViews();
    }

    private void bindListeners() {
        getListView().setOnItemClickListener(this);
        // A right swipe goes to the previous month and a left swipe to the next.
        getListView().setOnTouchListener(new SwipeTouchListener(activity, this) {
            @Override
            public void onSwipeRight() {
                onPrevious();
            }

            @Override
            public void onSwipeLeft() {
                onNext();
            }
        });
    }

    private void setupViews() {
        setupNavigation();
        getNextButton().setOnClickListener(this);
        getPrevButton().setOnClickListener(this);
        bindListeners();
        // Runs last so the buttons and list listeners are bound before the first load is
        // scheduled.
        resetToSelectedDate();
    }

    private void populateItems(ArrayList<VCalendarDay> items) {
        // The list is reused across loads; clearing it does not touch cached adapters, since each
        // one got its own array from toArray.
        if (itemViews == null) {
            itemViews = new ArrayList<DayView>();
        } else {
            itemViews.clear();
        }
        for (int i = 0; i < items.size(); i++) {
            VCalendarDay day = items.get(i);

            if (day.getEvents().size() >= 2) {
                EventScheduler.sortByDisplayDate(day.getEvents());
            }

            DayView itemView = new DayView();
            itemViews.add(itemView);
            int cellWidth;
            // A stored width of -1 falls back to the max_width dimension passed through pxToDp;
            // any other value is used as it is.
            if (settings.getDetailedCalendarItemDataWidth() == -1) {
                cellWidth = (int) DayCellViews.pxToDp(activity, R.dimen.max_width);
            } else {
                cellWidth = settings.getDetailedCalendarItemDataWidth();
            }
            new WeekRowBinder(activity, settings, itemView, i, day, cellWidth).bind();
        }
        adapter = new MonthAdapter(activity, items, itemViews.toArray(new DayView[itemViews.size()]));
    }

    /**
     * Selects the first row whose date isToday; a null list, or a month without today, leaves the
     * scroll position unchanged.
     */
    private void scrollToToday(ArrayList<VCalendarDay> days) {
        if (days != null) {
            for (int i = 0; i < days.size(); i++) {
                Date dayDate = days.get(i).getDate();
                if (DateUtils.isToday(dayDate)) {
                    getListView().setSelection(i);
                    break;
                }
            }
        }
    }

    private void resetToSelectedDate() {
        try {
            getCalendar().setTime(selectedDate);
            scheduleLoad();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void onLoaded() {
        try {
            // Example: the first visit to a month builds and caches its adapter, and coming back
            // to that month later takes the restore branch without starting a loader thread.
            if (!isMonthCached()) {
                loadAndCache();
            } else {
                restoreFromCache();
            }
            // Listeners learn of the month change only here, after the rows are in place.
            dateListener.onDateChanged(getCalendar().getTime());
            updateDisplay();
            hideProgress();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void initDependencies() {
        settings = new PreferenceSettings(activity);
        calendarDatabase = EventRepositoryFactory.create(activity);
        presenter = new EventPresenter(this, new MonthRepository(calendarDatabase));
    }

    private void applyIntentDate(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Bundle.getInt gives 0 for a missing key; the month goes to createDate as it is, in the
        // same argument position where loadMonth passes a 1-based month.
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        Date date = DateUtils.createDate(bundle.getInt("YEAR"), bundle.getInt("MONTH"), bundle.getInt("DAY"));
        calendar.setTime(date);
        scheduleLoad();
    }

    private void restoreFromCache() {
        CachedMonth cached = monthCache.get(monthKey);
        adapter = cached.getAdapter();
        days = cached.getDays();
        // Reattaching the cached adapter to the list is enough; no day views are rebuilt.
        getListView().setAdapter(adapter);
        adapter.notifyDataSetChanged();
        scrollToToday(days);
    }

    private void loadAndCache() {
        // The join blocks the calling thread until the loader is done, so the model holds this
        // month's days before they are read.
        joinLoaderThreads();
        days = presenter.getModel().getDays();
        populateItems(days);
        registerForContextMenu(getListView());
        getListView().setAdapter(adapter);
        scrollToToday(days);
        // The same days list is kept both in the cache and in the days field.
        monthCache.put(monthKey, new CachedMonth(adapter, days));
    }

    private void joinLoaderThreads() {
        if (loaderThreads != null) {
            for (int i = 0; i < loaderThreads.size(); i++) {
                try {
                    // An interrupted join is logged, and the loop moves on to the next thread.
                    loaderThreads.get(i).join();
                } catch (InterruptedException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    @Override
    protected void updateDisplay() {
        // Calendar.MONTH is 0-based, so 1 is added before the month name is looked up.
        setHeaderText(getCalendar().get(Calendar.YEAR), getCalendar().get(Calendar.MONTH) + 1);
    }

    /**
     * Sets the month name together with the year.
     *
     * @param year  Year to display.
     * @param month Month to display.
     */
    protected void setHeaderText(int year, int month) {
        String monthName = EventScheduler.getMonthName(activity, month);
        String headerText = monthName + " " + Integer.toString(year);
        getHeaderView().setTextColor(Color.DKGRAY);
        getHeaderView().setText(headerText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK for request code 64 moves to the date in the result; a cancel for that
        // code is ignored, and other codes go to the superclass.
        if (requestCode == 64) {
            if (resultCode == Activity.RESULT_OK) {
                applyIntentDate(intent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    protected TextView getHeaderView() {
        return rootView.findViewById(R.id.tvCalendarMonth);
    }

    public void handleKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
    }

    public void refreshOnUi() {
        onLoaded();
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }

    @Override
    public void onDateRefresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view must exist before initState, since every view lookup goes through
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_detailed_calendar_month_view, container, false);
        initState();
        return rootView;
    }

    @Override
    public void onCompleted() {
        // Restarts the host by finishing it and starting its own intent again.
        Intent intent = activity.getIntent();
        activity.finish();
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Get the selected item
        VCalendarDay day = (VCalendarDay) ((ListView) parent.findViewById(R.id.lstCalendarItems)).getAdapter().getItem(position);
        // The listener hears of the tapped date before DayEventsFragment opens with that date
        // under the DATE key.
        dateListener.onDateChanged(day.getDate());
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATE", day.getDate());
        final Fragment dayEventsFragment = new DayEventsFragment();
        dayEventsFragment.setArguments(bundle);
        showFragment(dayEventsFragment);
    }

    @Override
    public void setupNavigation() {
        // The names-day control shows only for the language codes se or no, in any letter case;
        // search is always shown.
        if (settings.getAppLanguage().toLowerCase().equals("se") ||
                settings.getAppLanguage().toLowerCase().equals("no")) {
            ((BaseActivity) activity).setNamesDayVisibility(View.VISIBLE);
        } else {
            ((BaseActivity) activity).setNamesDayVisibility(View.GONE);
        }
        ((BaseActivity) activity).setSearchVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {
        // All loading goes through loadMonth, which reads the month from getCalendar.
        loadMonth();
    }
}
