/*
 * Shows a month overview as an eight-column grid, a week number followed by seven days, and opens
 * a tapped day in a new DayEventsFragment. The month is padded here: leading days back to the week
 * start from settings, trailing days up to the end of the week five weeks after day 1, all flagged
 * not used. Six week numbers are then computed and interleaved, one per row. Start-up runs
 * initViews, then decideMeasurement, then measureGridThenLoad, which sets the cell size and title
 * and schedules a load. loadEvents serves a cached month or starts a load thread, and refreshOnUi
 * builds or restores the adapters, binding the cells on a thread pool.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.calendar.adapters.EventsAdapter;
import app.calendar.adapters.WeekDayAdapter;
import app.calendar.gestures.SwipeTouchListener;
import app.calendar.grid.DayCellBinder;
import app.calendar.grid.DayItem;
import app.ui.listeners.CompletionListener;
import app.calendar.schedule.CalendarUtils;
import app.calendar.schedule.DateKeys;
import app.calendar.schedule.DateUtils;
import app.calendar.schedule.DayCellViews;
import app.calendar.schedule.EventScheduler;
import app.data.EventRepositoryFactory;
import app.data.EventRepository;
import app.mvp.model.MonthRepository;
import app.mvp.presenter.EventPresenter;
import app.mvp.view.EventLoadListener;
import app.logging.ErrorLogger;
import app.prefs.AppDefaults;
import app.prefs.AppSettings;
import app.prefs.Clock;
import app.prefs.PreferenceSettings;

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

/**
 * Monat-Übersicht als Fragment.
 */
public class MonthOverviewFragment extends BaseMonthFragment
    implements EventLoadListener, View.OnClickListener, CompletionListener, AdapterView.OnItemClickListener {

    private EventRepository db;
    /**
     * Source of the first weekday, the stored header height and the language; every DayLoadTask
     * also reads it.
     */
    private AppSettings prefs;

    /**
     * Built by DateKeys.create from fromDate and toDate. It keys the adapter cache and lets a load
     * thread see that the month has changed.
     */
    private String monthKey;
    /**
     * Holds only the threads from the latest startLoadingMonth call.
     */
    private ArrayList<Thread> threads;
    /**
     * Reused for every build, with one DayItem per grid position.
     */
    private List<DayItem> dayItems = null;

    /**
     * Bounds of the shown month, set by loadEvents before a load thread starts and read when that
     * thread runs.
     */
    private Date fromDate, toDate;

    private EventsAdapter eventsAdapter;
    private WeekDayAdapter weekDaysAdapter;

    /**
     * Built adapters per month key; the shown code adds entries and never removes them.
     */
    private Map<String, AdapterPair> adapters = new HashMap<>();
    /**
     * Runs the work of refreshOnUi. The no-argument Handler uses the Looper of the thread that
     * creates the fragment.
     */
    private Handler uiHandler = new Handler();
    /**
     * Carries onEventsLoaded back from load threads on the same Looper as uiHandler.
     */
    private Handler resultHandler = new Handler();
    /**
     * Header height of a day cell; -1 from prefs sends decideMeasurement to the dummy-view
     * measurement.
     */
    private int headerHeight;
    private EventPresenter presenter;

    /**
     * Grid width divided by 8, set in measureGridThenLoad.
     */
    private int cellWidth;
    /**
     * Grid height divided by 6, one row per week.
     */
    private int cellHeight;

    /**
     * Puts the week label in front of the short weekday names to head the week-number column. The
     * adapter is attached to the grid later, by buildAdapters.
     */
    private void setupWeekDayGrid(GridView grid) {
        ArrayList<String> dayNames = DateUtils.shortWeekdayNames(activity);
        dayNames.add(0, DateUtils.shortWeekLabelNoDot(activity)); // Kalenderwoche-Spalte
        weekDaysAdapter = new WeekDayAdapter(activity, dayNames);
        grid.setNumColumns(8);
    }

    /**
     * The order matters: pad, number the weeks, interleave, then bind. Example: 42 padded days
     * plus six week numbers give 48 items, six rows of eight.
     */
    private void buildEventGrid(GridView eventGrid, ArrayList<VCalendarDay> days, int cellHeight, int cellWidth) {
        ArrayList<VCalendarDay> allDays = addPaddingDays(days);
        ArrayList<Integer> weeks = computeWeekNumbers(allDays);
        List<Object> items = new ArrayList<Object>();
        insertWeekNumbers(allDays, weeks, items);
        loadDayItems(cellHeight, cellWidth, items);
        // dayItems is index-aligned with items, so both arrays describe the same grid positions.
        eventsAdapter = new EventsAdapter(activity, items, dayItems.toArray(new DayItem[dayItems.size()]), cellHeight);
        eventGrid.setNumColumns(8);
    }

    /**
     * Example with startDay Monday and a month whose day 1 is a Wednesday: setting DAY_OF_WEEK
     * moves cal to the Monday two days earlier before buildLeadingDays runs. The same cal, still
     * using startDay as its first weekday, then goes to buildTrailingDays.
     */
    private ArrayList<VCalendarDay> addPaddingDays(ArrayList<VCalendarDay> days) {
        ArrayList<VCalendarDay> padded = new ArrayList<>();
        VCalendarDay first = days.get(0);
        VCalendarDay last = days.get(days.size() - 1);
        Calendar cal = Calendar.getInstance();
        cal.setTime(first.getDate());
        int startDay = prefs.getFirstDayInWeek();
        // DAY_OF_WEEK is set within the calendar's own week, so that week must start on startDay.
        cal.setFirstDayOfWeek(startDay);
        cal.set(Calendar.DAY_OF_WEEK, startDay);
        padded.addAll(buildLeadingDays(first, cal, startDay));
        padded.addAll(days);
        padded.addAll(buildTrailingDays(first, last, cal, startDay));
        return padded;
    }

    /**
     * The loop always runs six times whatever startWeek is, so six numbers come back, one per
     * seven-day step from the aligned start. The values come from EventScheduler.getWeekOfYear,
     * and startWeek serves only as the loop bound.
     */
    private ArrayList<Integer> computeWeekNumbers(ArrayList<VCalendarDay> allDays) {
        VCalendarDay firstDay = allDays.get(0);
        Calendar cal = Calendar.getInstance();
        cal.setTime(firstDay.getDate());
        int startDay = prefs.getFirstDayInWeek();
        cal.setMinimalDaysInFirstWeek(4);
        cal.set(Calendar.DAY_OF_WEEK, startDay);
        CalendarUtils.alignToWeekStart(cal, startDay);
        int startWeek = cal.get(Calendar.WEEK_OF_YEAR);
        ArrayList<Integer> weeks = new ArrayList<>();
        for (int w = startWeek; w <= startWeek + 5; w++) {
            weeks.add(EventScheduler.getWeekOfYear(activity, cal.getTime()));
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }
        return weeks;
    }

    /**
     * Logs presenter errors so that the posted onEventsLoaded callback does not throw.
     */
    private void refreshPresenter(){
        try {
            presenter.refresh();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Must run before setupView, because setupNavigation and decideMeasurement read prefs.
     */
    private void initPresenters() {
        prefs = new PreferenceSettings(activity);
        db = EventRepositoryFactory.create(activity);
        presenter = new EventPresenter(this, new MonthRepository(db));
    }

    /**
     * A missing bundle throws before anything changes; otherwise YEAR, MONTH and DAY, each 0 when
     * absent, set the calendar and a load is scheduled.
     */
    private void applyIntentDate(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            throw new RuntimeException("No bundle");
        }
        int year = bundle.getInt("YEAR"),
                month = bundle.getInt("MONTH"),
                day = bundle.getInt("DAY");
        Date date = DateUtils.createDate(year, month, day);
        calendar.setTime(date);
        scheduleLoad();
    }

    /**
     * Requires a cached pair for monthKey; refreshOnUi calls this only after hasCachedMonth
     * returns true.
     */
    private void restoreCachedAdapters() {
        AdapterPair pair = adapters.get(monthKey);
        eventsAdapter = pair.getEventsAdapter();
        weekDaysAdapter = pair.getWeekDaysAdapter();

        getEventGrid().setAdapter(eventsAdapter);
        eventsAdapter.notifyDataSetChanged();

        getWeekDayGrid().setAdapter(weekDaysAdapter);
        weekDaysAdapter.notifyDataSetChanged();
    }

    /**
     * Waits for the load threads so presenter.getModel() holds this month's days before the grid
     * is built. The result is cached under monthKey.
     */
    private void buildAdapters() {
        joinLoadThreads();
        buildMonth(presenter.getModel().getDays(), getEventGrid(), getWeekDayGrid());
        // The context menu is registered on the events grid each time adapters are built.
        registerForContextMenu(getEventGrid());
        getWeekDayGrid().setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.gray, null));

        getEventGrid().setAdapter(eventsAdapter);
        eventsAdapter.notifyDataSetChanged();

        getWeekDayGrid().setAdapter(weekDaysAdapter);
        weekDaysAdapter.notifyDataSetChanged();
        adapters.put(monthKey, new AdapterPair(eventsAdapter, weekDaysAdapter));
    }

    /**
     * An interrupt is logged and the remaining threads are still joined; a null list means no load
     * has started.
     */
    private void joinLoadThreads() {
        if (threads != null) {
            for (int i = 0; i < threads.size(); i++) {
                try {
                    threads.get(i).join();
                } catch (InterruptedException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    /**
     * The day carries today's date only so that a view can be built and measured.
     */
    private ViewGroup createMeasureView() {
        VCalendarDay emptyDay = new VCalendarDay();
        emptyDay.setDate(Clock.now());

        return DayCellViews.createDayView(activity, emptyDay);
    }

    /**
     * onEventsLoaded is posted even when loading threw, so the refresh cycle still continues.
     * A thread whose month is no longer the current one loads nothing.
     */
    private Thread createLoadThread() {
        // Captured now and compared with monthKey when the thread runs.
        final String key = monthKey;
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lock on presenter keeps load threads from running loadEvents at the same
                    // time. fromDate and toDate are read here, when the thread runs.
                    synchronized (presenter) {
                        if (key.equals(monthKey)) presenter.loadEvents(fromDate, toDate);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                resultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEventsLoaded();
                    }
                });
            }
        });
    }

    /**
     * Builds the event grid first, then the adapter for the week-day header.
     */
    private void setupGrids(ArrayList<VCalendarDay> calPage, int cellHeight, int cellWidth, GridView eventGrid,
                            GridView weekDaysGrid) {
        buildEventGrid(eventGrid, calPage, cellHeight, cellWidth);
        setupWeekDayGrid(weekDaysGrid);
    }

    private boolean hasCachedMonth() {
        return adapters.containsKey(monthKey);
    }

    /**
     * Posts onEventsLoaded to the main looper, so a cached month goes through the same
     * asynchronous path as a loaded one.
     */
    private void refreshCachedMonth() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onEventsLoaded();
            }
        });
    }

    /**
     * Replaces the thread list, so joinLoadThreads waits only for this month's thread.
     */
    private void startLoadingMonth() {
        threads = new ArrayList<Thread>();
        threads.add(createLoadThread());
        for (Thread thread : threads) {
            thread.start();
        }
    }

    private GridView getEventGrid() {
        return rootView.findViewById(R.id.gvEvents);
    }

    private GridView getWeekDayGrid() {
        return rootView.findViewById(R.id.gvWeekDays);
    }

    /**
     * cal arrives from addPaddingDays with startDay as its first weekday, so the switch picks the
     * last day of the week five weeks after day 1; any other startDay leaves the weekday
     * unchanged. Example with startDay Monday, day 1 a Monday and a 31-day month: five weeks on is
     * day 36, and its Sunday is day 42. So days 32 to 42 follow as eleven trailing days.
     */
    private ArrayList<VCalendarDay> buildTrailingDays(VCalendarDay first,
                                                      VCalendarDay last, Calendar cal, int startDay) {
        cal.setTime(first.getDate());
        cal.add(Calendar.WEEK_OF_YEAR, 5);
        switch (startDay) {
            case Calendar.SUNDAY: cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY); break;
            case Calendar.MONDAY: cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); break;
            case Calendar.SATURDAY: cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY); break;
        }
        Date endDate = cal.getTime();
        cal.setTime(last.getDate());
        ArrayList<VCalendarDay> days = new ArrayList<VCalendarDay>();
        cal.setTime(last.getDate());
        // Starts the day after the month's last day and flags each day not used, up to but
        // excluding endDate. Dates are compared as ISO strings, so time of day does not matter.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        for (;;) {
            if (DateUtils.formatIsoDate(cal.getTime())
                .equals(DateUtils.formatIsoDate(endDate))) {
                break;
            }
            VCalendarDay day = new VCalendarDay();
            day.setDate(cal.getTime());
            day.setNotUsed(true);
            days.add(day);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The loop stops on endDate without adding it, so endDate is appended here as the final
        // padded day.
        VCalendarDay day = new VCalendarDay();
        day.setDate(cal.getTime());
        day.setNotUsed(true);
        days.add(day);
        return days;
    }

    /**
     * Steps back a week if setting DAY_OF_WEEK moved cal past day 1. After alignToWeekStart it
     * adds days until the ISO date equals day 1, so day 1 itself is excluded, and the list is
     * empty when cal already sits on day 1.
     */
    private ArrayList<VCalendarDay> buildLeadingDays(VCalendarDay first,
                                                     Calendar cal, int startDay) {
        if (cal.getTime().after(first.getDate())) {
            cal.add(Calendar.DAY_OF_MONTH, -7);
        }
        CalendarUtils.alignToWeekStart(cal, startDay);
        ArrayList<VCalendarDay> days = new ArrayList<VCalendarDay>();
        for (;;) {
            if (DateUtils.formatIsoDate(cal.getTime())
                .equals(DateUtils.formatIsoDate(first.getDate()))) {
                break;
            }
            VCalendarDay day = new VCalendarDay();
            day.setDate(cal.getTime());
            day.setNotUsed(true);
            days.add(day);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * Example: for a 30-day month, fromDate is day 1 and toDate is day 30. Progress is shown here
     * and hidden by refreshOnUi once the grid is ready.
     */
    private void loadEvents() {
        try {
            showProgress();
            int year = getCalendar().get(Calendar.YEAR);
            int month = getCalendar().get(Calendar.MONTH) + 1;
            fromDate = DateUtils.createDate(year, month, 1);
            toDate = DateUtils.createDate(year, month, DateUtils
                .daysInMonth(year, month));
            monthKey = DateKeys.create(fromDate, toDate);
            if (hasCachedMonth()) {
                refreshCachedMonth();
            } else {
                startLoadingMonth();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private ViewGroup getDummyContainer() {
        return rootView.findViewById(R.id.llDummyContainer);
    }

    /**
     * One-shot listener on the grid's layout. Example: a grid 725 px wide and 900 px tall gives
     * cellWidth 90 and cellHeight 150. The title is set here, before scheduleLoad, so it shows
     * while the load runs.
     */
    private void measureGridThenLoad() {
        getEventGrid().getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int elementHeight = getEventGrid().getHeight();
                    int elementWidth = getEventGrid().getWidth();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getEventGrid().getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    } else {
                        getEventGrid().getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                    }
                    cellHeight = elementHeight / 6;
                    cellWidth = elementWidth / 8;
                    int year = getCalendar().get(Calendar.YEAR);
                    int month = getCalendar().get(Calendar.MONTH) + 1;
                    updateTitle(year, month);
                    scheduleLoad();
                }
            });
    }

    /**
     * prefs and the presenter must exist before setupView. With no date in AppDefaults, today is
     * used.
     */
    private void initViews() {
        initPresenters();
        selectedDate = AppDefaults.currentDate;
        if (selectedDate == null) {
            selectedDate = new Date();
        }
        setupView();
    }

    /**
     * Both branches end in measureGridThenLoad; the dummy-view branch first stores the height it
     * measures.
     */
    private void decideMeasurement() {
        headerHeight = prefs.getOverviewViewItemHeaderHeight();
        if (headerHeight == -1) {
            measureWithDummyView();
        } else {
            measureGridThenLoad();
        }
    }

    /**
     * A tap opens the day, a left swipe calls onNext and a right swipe calls onPrevious.
     */
    private void setupGridListeners() {
        getEventGrid().setOnItemClickListener(this);
        getEventGrid().setOnTouchListener(new SwipeTouchListener(activity, this) {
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
     * setupNavigation needs prefs; updateCalendarMonth comes last because it starts measuring and
     * loading.
     */
    private void setupView() {
        setupNavigation();
        getPrevButton().setOnClickListener(this);
        getNextButton().setOnClickListener(this);
        getWeekDayGrid().setVerticalScrollBarEnabled(false);
        setupGridListeners();
        updateCalendarMonth();
    }

    /**
     * Returns true for an empty list, so a page without VCalendarDay entries does not wait.
     */
    private boolean allTasksDone(List<DayLoadTask> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            if (!tasks.get(i).isLoaded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sizes the pool at twice the processor count, so 4 processors give 8 threads. It polls every
     * 250 ms until every task reports it is loaded, swallowing interrupts, and then shuts the
     * executor down so its threads can end.
     */
    private void loadDayItems(int cellHeight, int cellWidth, List<Object> dayPage) {
        if (dayItems == null) {
            dayItems = new ArrayList<>();
        } else {
            dayItems.clear();
        }
        List<DayLoadTask> tasks = new ArrayList<>();
        final int procCount = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor exec = new ThreadPoolExecutor(
            procCount * 2, procCount * 2, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
        for (int i = 0; i < dayPage.size(); i++) {
            createDayTask(tasks, exec, cellHeight, cellWidth, dayPage, i);
        }
        while (!allTasksDone(tasks)) {
            try {
                Thread.sleep(250);
            } catch (Exception ex) {}
        }
        exec.shutdown();
    }

    private void createDayTask(List<DayLoadTask> tasks, ThreadPoolExecutor exec, int cellHeight, int cellWidth,
        List<Object> dayPage, int i) {
        // A DayItem is added for every position, week numbers included, so dayItems stays aligned
        // with dayPage; only VCalendarDay positions get a task.
        Object obj = dayPage.get(i);
        DayItem item = new DayItem();
        dayItems.add(item);
        if (obj instanceof VCalendarDay) {
            VCalendarDay day = (VCalendarDay)obj;
            // cellWidth and cellHeight go in the order of the constructor's (w, h) parameters.
            DayLoadTask t = new DayLoadTask(activity, item, i, day,
                cellWidth, cellHeight, headerHeight);
            exec.execute(t);
            tasks.add(t);
        }
    }

    private void buildMonth(ArrayList<VCalendarDay> calPage,
                            GridView eventGrid, GridView weekDaysGrid) {
        // The grid's arguments go in as (cellHeight, cellWidth).
        // createDayTask passes them on as (cellWidth, cellHeight), so DayLoadTask ends up with cw =
        // cellWidth and ch = cellHeight.
        setupGrids(calPage, cellHeight, cellWidth, eventGrid, weekDaysGrid);
    }

    /**
     * Sets the calendar from selectedDate before measuring, so the title and the later load use
     * that month. Errors are logged.
     */
    private void updateCalendarMonth() {
        try {
            getCalendar().setTime(selectedDate);
            decideMeasurement();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Lays out a throwaway day view and stores its height in prefs, so decideMeasurement can skip
     * this step when it reads the value back.
     */
    private void measureWithDummyView() {
        final ViewGroup measureView = createMeasureView();
        getDummyContainer().addView(measureView);
        measureView.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    headerHeight = measureView.getHeight();
                    prefs.setOverviewViewItemHeaderHeight(headerHeight);
                    // onGlobalLayout fires on every layout pass, so the listener is removed to
                    // keep this one-shot. removeOnGlobalLayoutListener exists from API 16, and
                    // older versions use the deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        measureView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    } else {
                        measureView.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                    }
                    // Clears the dummy's children; the dummy itself stays in the container.
                    measureView.removeAllViews();
                    measureGridThenLoad();
                }
            });
    }

    /**
     * Inserts a week number at every eighth position. Example: with 42 days, the inserts go at 0,
     * 8, 16, 24, 32 and 40. Each insert shifts the later entries, so every row becomes one week
     * number followed by seven days. Only as many week numbers are used as there are rows.
     */
    private void insertWeekNumbers(ArrayList<VCalendarDay> allDays,
        ArrayList<Integer> weeks, List<Object> dayPage) {
        dayPage.addAll(allDays);
        int weekIndex = 0, rowStart = 0;
        while (rowStart < allDays.size()) {
            dayPage.add(rowStart, weeks.get(weekIndex));
            rowStart += 8;
            weekIndex++;
        }
    }

    @Override
    protected void updateDisplay() {
        // Calendar.MONTH is zero-based, hence the + 1.
        updateTitle(getCalendar().get(Calendar.YEAR), getCalendar().get(Calendar.MONTH) + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 64 with RESULT_OK changes the date; any other request code goes to the
        // superclass.
        if (requestCode == 64) {
            if (resultCode == Activity.RESULT_OK) {
                applyIntentDate(intent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void refreshOnUi() {
        // A cached month gets its adapters restored, otherwise they are built. In both cases the
        // date listener, the title and the progress indicator are updated afterwards, and errors
        // are logged.
        uiHandler.post(new Runnable() {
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
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        });
    }

    /**
     * Example: month 3 with year Y gives EventScheduler's name for month 3, a space, and then Y.
     */
    protected void updateTitle(int year, int month) {
        String title = EventScheduler
            .getMonthName(activity, month);
        title += " " + Integer.toString(year);
        getTitleView().setTextColor(Color.DKGRAY);
        getTitleView().setText(title);
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Keeps one month's events adapter and week-day adapter together, so a cached month restores
     * both grids.
     */
    private class AdapterPair {
        private EventsAdapter eventsAdapter;
        private WeekDayAdapter weekDaysAdapter;

        public AdapterPair(EventsAdapter adapter, WeekDayAdapter weekDaysAdapter) {
            this.eventsAdapter = adapter;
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
     * Binds one day cell through DayCellBinder on a pool thread, using the outer prefs. position
     * is the cell's index among the grid items, week-number cells included.
     */
    public class DayLoadTask implements Runnable {
        /**
         * volatile, so the value set on the pool thread is seen by the thread polling in
         * allTasksDone.
         */
        private volatile boolean loaded = false;
        private Context context;
        private final DayItem item;
        private final int position;
        private final VCalendarDay day;
        private final int cw, ch;
        private final int headerHeight;

        public DayLoadTask(Context context, DayItem item, int position, VCalendarDay day, int w, int h, int headerHeight) {
            this.context = context;
            this.item = item;
            this.position = position;
            this.day = day;
            this.cw = w;
            this.ch = h;
            this.headerHeight = headerHeight;
        }

        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void run() {
            DayCellBinder binder = new DayCellBinder(context, prefs,
                item, position, day, cw, ch, headerHeight);
            binder.bind();
            loaded = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initViews, because every view getter searches it.
        rootView = inflater.inflate(R.layout.fragment_calendar_month_overview_view, container, false);
        initViews();
        return rootView;
    }

    protected TextView getTitleView() {
        return rootView.findViewById(R.id.tvCalendarMonth);
    }

    @Override
    public void onCompleted() {
        // Restarts the host activity by finishing it and starting it again with its own launching
        // intent.
        Intent intent = activity.getIntent();
        activity.finish();
        startActivity(intent);
    }

    public void onItemClick(AdapterView<?> parent, View view,
        int position, long id) {
        GridView grid = parent.findViewById(R.id.gvEvents);
        // The adapter mixes Integer week numbers with VCalendarDay days, so only day cells react.
        // The date goes to dateListener and to the new fragment as a Serializable under "DATE"
        // before showFragment.
        Object obj = grid.getAdapter().getItem(position);
        if (obj instanceof VCalendarDay) {
            VCalendarDay day = (VCalendarDay)obj;
            this.dateListener.onDateChanged(day.getDate());
            Bundle args = new Bundle();
            args.putSerializable("DATE", day.getDate());

            Fragment fragment = new DayEventsFragment();
            fragment.setArguments(args);
            showFragment(fragment);
        }
    }

    public void onKeyBack(int keyCode, KeyEvent event) {
        // Only KEYCODE_BACK is handled; any other key does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
    }

    /**
     * The navigation bar is shown only for the "se" and "no" languages, while the tabs are always
     * shown. The host must be BaseActivity.
     */
    @Override
    public void setupNavigation() {
        if (prefs.getAppLanguage().toLowerCase().equals("se")
            || prefs.getAppLanguage().toLowerCase().equals("no")) {
            ((BaseActivity) activity).setSearchVisibility(View.VISIBLE);
        } else {
            ((BaseActivity) activity).setSearchVisibility(View.GONE);
        }
        ((BaseActivity) activity).setNamesDayVisibility(View.VISIBLE);
    }

    /**
     * The base-class loading hook; runs loadEvents.
     */
    @Override
    public void loadData() {
        loadEvents();
    }

    @Override
    public void onDateRefresh() {
    }

    /**
     * Reached from a load thread or a cache hit; refreshes the presenter and logs any error.
     */
    public void onEventsLoaded() {
         refreshPresenter();
    }
}
