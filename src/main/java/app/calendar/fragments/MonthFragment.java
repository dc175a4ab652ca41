/*
 * Shows a month as an eight-column grid, a week number followed by seven days, and the details of
 * a tapped day. Setup runs in order: initState creates the settings, repository and
 * EventPresenter, clears the day views, takes the start date and wires the listeners. Next, the
 * cell header height is measured on a dummy day view when none is stored, and the grid's laid-out
 * size sets the cell size before scheduleLoad. loadMonth computes the month's first and last day
 * and a key for them; a month seen before is served from adapterCache, otherwise a thread loads
 * its events. onEventsLoaded refreshes the presenter, and refreshOnUi builds or restores the grid
 * adapters, binding the day cells on a thread pool.
 */
package app.calendar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.sl.dto.VCalendarDay;
import com.zallerel.tinycalendar.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.calendar.adapters.EventsAdapter;
import app.calendar.adapters.WeekDayAdapter;
import app.calendar.gestures.SwipeTouchListener;
import app.calendar.grid.DayCellBinder;
import app.calendar.grid.DayItem;
import app.ui.listeners.CompletionListener;
import app.calendar.schedule.DateKeys;
import app.calendar.schedule.DateUtils;
import app.calendar.schedule.DayCellViews;
import app.calendar.schedule.EventScheduler;
import app.calendar.schedule.EventUtils;
import app.data.EventRepositoryFactory;
import app.data.EventRepository;
import app.logging.ErrorLogger;
import app.mvp.model.MonthRepository;
import app.mvp.presenter.EventPresenter;
import app.mvp.view.EventLoadListener;
import app.prefs.AppDefaults;
import app.prefs.AppSettings;
import app.prefs.Clock;
import app.prefs.PreferenceSettings;

public class MonthFragment extends BaseMonthFragment implements EventLoadListener,
        AdapterView.OnItemClickListener, CompletionListener {
    /**
     * Reused across months and cleared in setupGrids. It holds one DayItem per grid position,
     * week-number cells included, so its indexes match the adapter items.
     */
    private List<DayItem> dayItems = null;

    /**
     * Maps a month key from DateKeys.create to that month's adapters. buildAdapters adds to it and
     * restoreCachedAdapters reads from it; the shown code never removes an entry.
     */
    private Map<String, AdapterPair> adapterCache = new HashMap<String, AdapterPair>();

    /**
     * Width of one grid column: the grid width divided by 8, set in measureGrid.
     */
    private int cellWidth;

    private EventsAdapter eventsAdapter;

    private WeekDayAdapter weekDaysAdapter;

    private ArrayList<Thread> loadThreads;

    /**
     * The no-argument Handler uses the Looper of the thread that creates the fragment; load
     * threads post onEventsLoaded through it.
     */
    private Handler mainHandler = new Handler();

    /**
     * First day of the shown month. The load thread reads it when it runs, not when it is created.
     */
    private Date firstDay;

    /**
     * Last day of the shown month, taken from DateUtils.daysInMonth.
     */
    private Date lastDay;

    /**
     * Key for the current firstDay and lastDay. Load threads compare it to drop loads for a month
     * that is no longer shown, and it also keys adapterCache.
     */
    private String monthKey;

    private EventPresenter eventPresenter;

    private EventRepository dbHelper;

    private AppSettings settings;

    private String language;

    /**
     * Carries the work of refreshOnUi; it is bound to the Looper of the thread that creates the
     * fragment.
     */
    private Handler postHandler = new Handler();

    /**
     * Height of a day cell's header, read from settings or measured on a dummy view, and passed to
     * every DayTask.
     */
    private int headerHeight;

    private boolean measuring = false;

    /**
     * Grid height divided by 6, one row per week.
     */
    private int cellHeight;

    /**
     * Sets the calendar from selectedDate before measuring, because measuring ends in scheduleLoad
     * and loadMonth reads the month from this calendar.
     */
    private void restartLoading() {
        try {
            setMeasuring(false);

            getCalendar().setTime(selectedDate);

            decideMeasurement();
        } catch (Exception error) {
            ErrorLogger.log(error);
        }
    }

    /**
     * Lays out a throwaway day view and takes its height as headerHeight. The height is saved
     * through settings so that decideMeasurement can read it back instead of measuring again.
     */
    private void measureWithDummyView() {
        final ViewGroup dummy = createMeasureView();

        getDummyContainer().addView(dummy);

        ViewTreeObserver observer = dummy.getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                headerHeight = dummy.getHeight();

                settings.setOverviewViewItemHeaderHeight(headerHeight);

                // onGlobalLayout fires on every layout pass, so the listener is removed to keep
                // this one-shot; otherwise measureGrid would run again each time.
                // removeOnGlobalLayoutListener exists from API 16, and older versions use the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    dummy.getViewTreeObserver().removeOnGlobalLayoutListener(
                            this);
                } else {
                    dummy.getViewTreeObserver().removeGlobalOnLayoutListener(
                            this);
                }

                // Clear views.
                dummy.removeAllViews();

                // headerHeight is now known, so the grid is measured next. removeAllViews above
                // emptied the dummy but left the dummy itself in its container.
                measureGrid();
            }
        });
    }

    /**
     * Keeps the events adapter and the week-day adapter built for one month together, so a cached
     * month restores both grids.
     */
    private class AdapterPair {
        private EventsAdapter eventsAdapter;
        private WeekDayAdapter weekDaysAdapter;

        public AdapterPair(EventsAdapter eventsAdapter,
                WeekDayAdapter weekDaysAdapter) {
            this.eventsAdapter = eventsAdapter;
            this.weekDaysAdapter = weekDaysAdapter;
        }

        public EventsAdapter getEventsAdapter() {
            return eventsAdapter;
        }

        public WeekDayAdapter getWeekDaysAdapter() {
            return weekDaysAdapter;
        }
    }

    /**
     * Inserts a week number before each run of seven days. It then binds every day cell on a pool
     * of twice as many threads as processors (4 processors give 8), and blocks until every task
     * reports it is loaded. Example with 42 days: i takes the values 0, 8, 16, 24, 32 and 40,
     * giving six inserts. After the first insert, items[0] is the first week number and
     * items[1..7] are days 0 to 6, so the insert at 8 lands before day 7, and the same happens for
     * each row.
     */
    private void loadDayItems(int cellHeight, int cellWidth, GridView eventsGrid,
            GridView weekDaysGrid, ArrayList<VCalendarDay> days,
            ArrayList<Integer> weekNumbers, List<Object> items,
            int weekNumberOffset) {
        // Add week numbers
        for (int i = 0; i < days.size(); i += 8) {
            items.add(i, weekNumbers.get(weekNumberOffset++));
        }

        final List<DayTask> tasks = new ArrayList<DayTask>();
        final int nThreads = Runtime.getRuntime().availableProcessors() * 2;

        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                nThreads, nThreads, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);

            // Every position gets a DayItem, week numbers included, so dayItems lines up index by
            // index with items; only VCalendarDay entries get a task to fill theirs.
            DayItem item = new DayItem();

            dayItems.add(item);

            if (object instanceof VCalendarDay) {
                VCalendarDay day = (VCalendarDay) object;

                DayTask task = new DayTask(activity, item, i, day,
                        cellWidth, cellHeight, headerHeight);

                threadPoolExecutor.execute(task);

                tasks.add(task);
            }
        }

        // Wait for tasks to complete.
        while (!allTasksDone(tasks)) {
            // An interrupt is swallowed and the wait goes on, polling every 250 ms; it ends only
            // when allTasksDone sees every flag set.
            try {
                Thread.sleep(250);
            } catch (Exception error) {
            }
        }

        // Assign an adapter.
        eventsAdapter = new EventsAdapter(activity, items,
                dayItems.toArray(new DayItem[dayItems.size()]), cellHeight);

        // Eight columns: the week-number column plus seven days.
        eventsGrid.setNumColumns(8);

        ArrayList<String> weekDays = DateUtils.shortWeekdayNames(activity);

        // The week label heads the week-number column, matching the number at the start of each
        // grid row.
        weekDays.add(0, DateUtils.shortWeekLabelNoDot(activity));

        weekDaysAdapter = new WeekDayAdapter(activity, weekDays);

        weekDaysGrid.setNumColumns(8);
    }

    /**
     * Returns true for an empty list, so a page with no VCalendarDay entries does not wait at all.
     */
    private boolean allTasksDone(List<DayTask> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            if (!tasks.get(i).isLoaded()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Binds one day cell through DayCellBinder on a pool thread, using the outer fragment's
     * settings. index is the cell's position among the grid items, week-number cells included.
     */
    public class DayTask implements Runnable {
        private Context context;

        private final DayItem item;

        private final int index;

        private final VCalendarDay day;

        private final int cellWidth, cellHeight;

        private final int headerHeight;

        /**
         * Set only after bind returns normally, and polled from another thread by allTasksDone.
         */
        private boolean loaded = false;

        public DayTask(Context context, DayItem item, int index,
                VCalendarDay day, int cellWidth, int cellHeight,
                int headerHeight) {
            this.context = context;
            this.item = item;
            this.index = index;
            this.day = day;
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
            this.headerHeight = headerHeight;
        }

        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void run() {
            DayCellBinder binder = new DayCellBinder(context, settings, item, index, day,
                    cellWidth, cellHeight, headerHeight);

            binder.bind();

            loaded = true;
        }
    }

    /**
     * Takes the cell size from the fields set by measureGrid; setupGrids receives it in
     * (cellHeight, cellWidth) order.
     */
    private void buildGrids(ArrayList<VCalendarDay> days,
            GridView eventsGrid, GridView weekDaysGrid) {
        setupGrids(days, cellHeight, cellWidth, eventsGrid, weekDaysGrid);
    }

    /**
     * Calendar.MONTH is zero-based, so the title gets month + 1.
     */
    @Override
    protected void updateDisplay() {
        updateTitle(this.calendar.get(Calendar.YEAR),
                this.calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Moves the calendar to the YEAR, MONTH and DAY extras, which default to 0 when absent, and
     * schedules a load. A result with no extras throws a RuntimeException.
     */
    private void applyIntentDate(Intent data) {
        Bundle bundle = data.getExtras();

        if (bundle != null) {
            int year = bundle.getInt("YEAR");
            int month = bundle.getInt("MONTH");
            int day = bundle.getInt("DAY");

            Date date = DateUtils.createDate(year, month, day);

            calendar.setTime(date);

            scheduleLoad();
        } else {
            throw new RuntimeException("No bundle");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 64 with RESULT_OK changes the date here; any other request code goes
        // to the superclass.
        if (requestCode == 64) {
            // If there's a result.
            if (resultCode == Activity.RESULT_OK) {
                applyIntentDate(data);
            }
        } else { // Otherwise, delegate.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requires an entry for monthKey, which refreshOnUi checks with hasCachedMonth first; without
     * one, pair is null. Reusing the pair avoids rebinding every day cell.
     */
    private void restoreCachedAdapters() {
        AdapterPair pair = adapterCache.get(monthKey);

        eventsAdapter = pair.getEventsAdapter();
        weekDaysAdapter = pair.getWeekDaysAdapter();

        getEventGrid().setAdapter(eventsAdapter);
        eventsAdapter.notifyDataSetChanged();

        // Update week days grid.
        getWeekDayGrid().setAdapter(weekDaysAdapter);
        weekDaysAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the load threads first so the presenter's model holds this month's days. It then
     * builds both grids, attaches their adapters and caches the pair under monthKey. Both the join
     * and the wait inside loadDayItems block the thread of postHandler.
     */
    private void buildAdapters() {
        joinLoadThreads();

        buildGrids(eventPresenter.getModel().getDays(),
                getEventGrid(), getWeekDayGrid());

        registerForContextMenu(getEventGrid());

        getWeekDayGrid().setBackgroundColor(ResourcesCompat.getColor(activity.getResources(),
                R.color.gray, null));

        // Update events grid.
        getEventGrid().setAdapter(eventsAdapter);
        eventsAdapter.notifyDataSetChanged();

        // Update week days grid.
        getWeekDayGrid().setAdapter(weekDaysAdapter);
        weekDaysAdapter.notifyDataSetChanged();

        adapterCache.put(monthKey,
                new AdapterPair(eventsAdapter, weekDaysAdapter));
    }

    /**
     * Runs its work through postHandler. A cached month gets its adapters restored, otherwise they
     * are built; in both cases the date listener, the title and the progress indicator are updated
     * afterwards.
     */
    @Override
    public void refreshOnUi() {
        postHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!hasCachedMonth()) {
                        buildAdapters();
                    } else {
                        restoreCachedAdapters();
                    }

                    dateListener.onDateChanged(getCalendar().getTime());

                    updateDisplay();

                    hideProgress();
                } catch (Exception error) {
                    ErrorLogger.log(error);
                }
            }
        });

    }

    /**
     * An interrupt is logged and the remaining threads are still joined. A null list means no load
     * has started yet.
     */
    private void joinLoadThreads() {
        if (loadThreads != null) {
            for (int i = 0; i < loadThreads.size(); i++) {
                try {
                    loadThreads.get(i).join();
                } catch (InterruptedException e) {
                    Log.e("Test", Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Today's date is used only so that a view can be built; only the view's height is used.
     */
    private ViewGroup createMeasureView() {
        VCalendarDay day = new VCalendarDay();

        // Measure with empty day.
        day.setDate(Clock.now());

        return DayCellViews.createDayView(activity, day);
    }

    /**
     * firstDay and lastDay are read when the thread runs. loadMonth sets them before start, and
     * onEventsLoaded is posted even after a failed load. A thread whose month is no longer the
     * current one loads nothing.
     */
    private Thread createLoadThread() {
        // monthKey is captured when the thread is created, and the thread compares it with the
        // field when it runs. The lock on eventPresenter keeps load threads from running
        // loadEvents at the same time.
        final String key = monthKey;
        return new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    synchronized (eventPresenter) {
                        if (key.equals(monthKey)) eventPresenter.loadEvents(firstDay, lastDay);
                    }
                } catch (Exception error) {
                    ErrorLogger.log(error);
                }

                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        onEventsLoaded();
                    }
                });

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // rootView must be set before initState, because every view getter searches it.
        rootView = inflater.inflate(
                R.layout.fragment_calendar_month_plus_day_overview_view, container,
                false);

        this.initState();

        return rootView;
    }

    /**
     * Example: month 3 with year Y gives EventScheduler's name for month 3, a space, and then Y.
     */
    protected void updateTitle(int year, int month) {
        final String title = EventScheduler.getMonthName(activity, month) + " "
                + Integer.toString(year);

        getTitleView().setTextColor(Color.DKGRAY);
        getTitleView().setText(title);
    }

    /**
     * Restarts the host activity by finishing it and starting it again with its own launching
     * intent.
     */
    @Override
    public void onCompleted() {
        Intent intent = activity.getIntent();
        activity.finish();

        startActivity(intent);
    }

    protected TextView getTitleView() {
        return rootView.findViewById(R.id.tvCalendarMonth);
    }

    /**
     * The adapter mixes Integer week numbers with VCalendarDay days, so only a day cell reacts.
     * The tapped date goes to dateListener, to the chosen-date text in ISO form, and to the day
     * detail views.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        GridView events = parent.findViewById(R.id.gvEvents);

        Object item = events.getAdapter().getItem(position);

        if (item instanceof VCalendarDay) {
            VCalendarDay day = (VCalendarDay) item;

            dateListener.onDateChanged(day.getDate());

            getChosenDateText().setText(
                    DateUtils.formatIsoDate(day.getDate()));

            showDayDetails(day);
        }
    }

    /**
     * Binds the tapped day's own VCalendarDay into the detail views, after converting the
     * zero-based Calendar month. Errors are logged.
     */
    private void showDayDetails(VCalendarDay day) {
        try {
            Calendar thatDay = Calendar.getInstance();
            thatDay.setTime(day.getDate());

            int year = thatDay.get(Calendar.YEAR);
            int month = thatDay.get(Calendar.MONTH) + 1;
            int monthDay = thatDay.get(Calendar.DAY_OF_MONTH);

            DayCellViews.bindDay(activity, language, year, month,
                    monthDay, getDateText(), getWeekDayText(), getInfoLayout(),
                    getDateLayout(), day);
        } catch (Exception error) {
            ErrorLogger.log(error);
        }
    }

    /**
     * Example: for a 30-day month, firstDay is day 1 and lastDay is day 30. Progress is shown here
     * and hidden later in refreshOnUi. A cached month skips the thread and goes to onEventsLoaded
     * through the main looper.
     */
    private void loadMonth() {
        try {
            showProgress();

            int year = getCalendar().get(Calendar.YEAR);
            int month = getCalendar().get(Calendar.MONTH) + 1;

            firstDay = DateUtils.createDate(year, month, 1);
            lastDay = DateUtils.createDate(year, month,
                    DateUtils.daysInMonth(year, month));

            monthKey = DateKeys.create(firstDay, lastDay);

            if (hasCachedMonth()) {
                refreshOnMainThread();
            } else {
                startLoadingMonth();
            }
        } catch (Exception error) {
            ErrorLogger.log(error);
        }
    }

    /**
     * Posts the call instead of making it directly, so a cache hit reaches the presenter
     * asynchronously, as a thread load does.
     */
    private void refreshOnMainThread() {
        Handler uiHandler = new Handler(Looper.getMainLooper());

        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                onEventsLoaded();
            }
        });
    }

    /**
     * Replaces the list, so joinLoadThreads later waits only for this month's thread.
     */
    private void startLoadingMonth() {
        loadThreads = new ArrayList<Thread>();
        loadThreads.add(createLoadThread());

        for (Thread thread : loadThreads) {
            thread.start();
        }
    }

    private ViewGroup getDummyContainer() {
        return rootView.findViewById(R.id.llDummyContainer);
    }

    /**
     * Waits for the grid's layout to read its real size. Example: a grid 725 px wide and 900 px
     * tall gives cellWidth 90, with the remainder dropped, and cellHeight 150. scheduleLoad runs
     * only after both are set, because the day tasks use them.
     */
    private void measureGrid() {
        final GridView grid = getEventGrid();

        grid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int height = getEventGrid().getHeight();
                        int width = getEventGrid().getWidth();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getEventGrid().getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            getEventGrid().getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }

                        // Reset height of cell.
                        cellHeight = height / 6;
                        cellWidth = width / 8;

                        // Schedule load.
                        scheduleLoad();
                    }
                });
    }

    /**
     * Pads the month with EventUtils.addPaddingDays and computes week numbers for the padded days.
     * It then hands the combined item list to loadDayItems with week offset 0, which blocks until
     * every cell is bound.
     */
    private void setupGrids(ArrayList<VCalendarDay> days, int cellHeight, int cellWidth,
            GridView eventsGrid, GridView weekDaysGrid) {
        ArrayList<VCalendarDay> completeDays = EventUtils.addPaddingDays(
                activity, days);

        // Reusing the list does no harm because each EventsAdapter receives a toArray copy, so
        // clearing it leaves the arrays of cached adapters as they were.
        if (dayItems == null) {
            dayItems = new ArrayList<DayItem>();
        } else {
            dayItems.clear();
        }

        ArrayList<Integer> weekNumbers = EventUtils.computeWeekNumbers(
                activity, completeDays);

        List<Object> allItems = new ArrayList<Object>();
        allItems.addAll(completeDays);

        // Load on background.
        loadDayItems(cellHeight, cellWidth, eventsGrid, weekDaysGrid,
                completeDays, weekNumbers, allItems, 0);
    }

    /**
     * Rebuilds everything through initState: new settings, repository and presenter, cleared day
     * views, the date from AppDefaults, then a fresh measurement and load.
     */
    @Override
    public void onDateRefresh() {
        initState();
    }

    private LinearLayout getDateLayout() {
        return rootView.findViewById(R.id.llCalendarDate);
    }

    private LinearLayout getInfoLayout() {
        return rootView.findViewById(R.id.llCalendarInfo);
    }

    private GridView getEventGrid() {
        return rootView.findViewById(R.id.gvEvents);
    }

    private GridView getWeekDayGrid() {
        return rootView.findViewById(R.id.gvWeekDays);
    }

    /**
     * True only once buildAdapters has stored adapters for monthKey; a month that is still loading
     * does not count as cached.
     */
    private boolean hasCachedMonth() {
        return adapterCache.containsKey(monthKey);
    }

    private TextView getDateText() {
        return rootView.findViewById(R.id.tvCalendarDate);
    }

    private TextView getWeekDayText() {
        return rootView.findViewById(R.id.tvWeekDay);
    }

    private TextView getChosenDateText() {
        return rootView.findViewById(R.id.tvChosenDate);
    }

    /**
     * Dependencies come first because setupView reads settings and loading needs the presenter.
     * With no date in AppDefaults, today is used.
     */
    private void initState() {
        initDependencies();

        resetDayViews();

        selectedDate = AppDefaults.currentDate;

        if (selectedDate == null) { // Use today.
            selectedDate = new Date();
        }

        setupView();
    }

    /**
     * Empties the date, weekday and detail views, so no day is shown until one is tapped.
     */
    private void resetDayViews() {
        getDateText().setText("");
        getWeekDayText().setText("");

        DayCellViews.clearDayViews(getInfoLayout(), getDateLayout());
    }

    private void initDependencies() {
        settings = new PreferenceSettings(activity);

        language = settings.getAppLanguage();
        dbHelper = EventRepositoryFactory.create(activity);

        eventPresenter = new EventPresenter(this, new MonthRepository(dbHelper));
    }

    /**
     * Only KEYCODE_BACK is handled; any other key does nothing.
     */
    public void handleKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
    }

    /**
     * Reached after a thread load or a cache hit; it asks the presenter to refresh and logs any
     * error.
     */
    public void onEventsLoaded() {
        refreshPresenter();
    }

    public void setMeasuring(boolean measuring) {
        this.measuring = measuring;
    }

    private void refreshPresenter() {
        try {
            eventPresenter.refresh();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * A stored value of -1 is taken to mean that no height has been measured yet. Both branches
     * end in measureGrid.
     */
    private void decideMeasurement() {
        // Measure it using an empty view
        headerHeight = settings.getOverviewViewItemHeaderHeight();

        if (headerHeight == -1) {
            measureWithDummyView();
        } else {
            measureGrid();
        }
    }

    /**
     * A tap selects a day, a left swipe calls onNext and a right swipe calls onPrevious.
     */
    private void setupGridListeners() {
        getEventGrid().setOnItemClickListener(this);

        getEventGrid().setOnTouchListener(
                new SwipeTouchListener(activity, this) {

                    @Override
                    public void onSwipeLeft() {
                        onNext();
                    }

                    @Override
                    public void onSwipeRight() {
                        onPrevious();
                    }

                });

        getEventGrid().setVerticalScrollBarEnabled(false);
    }

    /**
     * Clears AppDefaults.needsRefresh before loading. restartLoading comes last because it starts
     * measuring and loading.
     */
    private void setupView() {
        setupNavigation();

        AppDefaults.needsRefresh = false;

        getPrevButton().setOnClickListener(this);
        getNextButton().setOnClickListener(this);

        setupGridListeners();

        getWeekDayGrid().setVerticalScrollBarEnabled(false);

        restartLoading();
    }

    /**
     * The names-day view is shown only for "se" or "no", compared in lower case; search is always
     * shown. The host must be a BaseActivity.
     */
    @Override
    public void setupNavigation() {
        if (settings.getAppLanguage().toLowerCase().equals("se")
                || settings.getAppLanguage().toLowerCase().equals("no")) {
            ((BaseActivity) activity)
                    .setNamesDayVisibility(View.VISIBLE);
        } else {
            ((BaseActivity) activity)
                    .setNamesDayVisibility(View.GONE);
        }

        ((BaseActivity) activity).setSearchVisibility(LinearLayout.VISIBLE);
    }

    /**
     * The base-class loading hook; runs loadMonth.
     */
    @Override
    public void loadData() {
        loadMonth();
    }

}
