/*
 * Shows one day's events and moves between days with the arrow buttons or with swipes on the list.
 * onCreateView inflates the layout and runs initState, which builds the settings, repository and
 * EventsPresenter, picks the start date and wires the views. loadData then starts a background
 * thread that runs presenter.loadEvents and posts reloadEvents to the main looper. refreshEvents
 * joins that thread, reports the date to dateListener, refreshes the presenter and hides the
 * progress indicator. The back key goes through the interstitial-ad decision before control
 * returns to the host activity.
 */
package app.calendar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.calendar.gestures.SwipeTouchListener;
import app.ui.listeners.CompletionListener;
import app.calendar.schedule.DateUtils;
import app.calendar.schedule.DayCellViews;
import app.data.EventRepositoryFactory;
import app.data.EventRepository;
import app.logging.ErrorLogger;
import app.mvp.model.EventsRepository;
import app.mvp.presenter.EventsPresenter;
import app.mvp.view.EventsView;
import app.prefs.AppDefaults;
import app.prefs.AppSettings;
import app.prefs.PreferenceSettings;

public class DayEventsFragment extends BaseDayFragment implements EventsView, CompletionListener {
    private static final String TAG = DayEventsFragment.class.getName();

    private EventRepository repository;
    private AppSettings settings;
    /**
     * Holds only the threads from the latest startLoading call; each call replaces the list, so
     * joinLoaderThreads never waits on an earlier thread.
     */
    private ArrayList<Thread> loaderThreads;
    private String language;
    private EventsPresenter presenter;
    private FirebaseAnalytics analytics;

    /**
     * Returns the thread unstarted. The post to the main looper runs even when loadEvents throws,
     * so refreshEvents is still reached after a failed load.
     */
    private Thread createLoaderThread() {
        return new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    presenter.loadEvents();
                } catch (Exception error) {
                    ErrorLogger.log(error);
                }

                // Moves the follow-up work onto the main thread; the loader thread itself only
                // runs loadEvents.
                Handler uiHandler = new Handler(Looper.getMainLooper());

                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        reloadEvents();
                    }
                });

            }
        });
    }

    private LinearLayout getDateLayout() {
        return rootView.findViewById(R.id.llCalendarDate);
    }

    private ListView getEventsList() {
        return rootView.findViewById(R.id.lstEvents);
    }

    /**
     * initDependencies must come first: setupViews reads settings for tab visibility and starts a
     * load that uses the presenter. A null AppDefaults.currentDate falls back to the current time.
     */
    private void initState() {
        initDependencies();

        selectedDate = AppDefaults.currentDate;

        if (selectedDate == null) {
            selectedDate = new Date();
        }

        setupViews();
    }

    /**
     * A left swipe on the events list calls onNext and a right swipe calls onPrevious, the same
     * handlers as the arrow buttons.
     */
    private void setupSwipeListener() {
        getEventsList().setOnTouchListener(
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
    }

    /**
     * setupNavigation reads settings, so initDependencies must already have run;
     * updateCalendarTime comes last because it starts the load.
     */
    private void setupViews() {
        setupNavigation();

        getPrevButton().setOnClickListener(this);
        getNextButton().setOnClickListener(this);

        setupSwipeListener();

        updateCalendarTime();
    }

    /**
     * The back key always goes through the interstitial decision; nothing else is done here.
     */
    private void handleBack() {
        showInterstitialAd();
    }

    /**
     * Copies selectedDate into the shared calendar before scheduleLoad, so the load that follows
     * works on that day. Any exception is logged, and the load is then not scheduled.
     */
    private void updateCalendarTime() {
        try {
            getCalendar().setTime(selectedDate);

            scheduleLoad();
        } catch (Exception error) {
            ErrorLogger.log(error);
        }
    }

    /**
     * language is read once here and used later by updateDisplay and refreshOnUi, while
     * setupNavigation reads the setting again. The presenter gets this fragment as its view and
     * the repository wrapped in an EventsRepository.
     */
    private void initDependencies() {
        settings = new PreferenceSettings(activity);

        language = settings.getAppLanguage();
        repository = EventRepositoryFactory.create(activity);

        presenter = new EventsPresenter(this, new EventsRepository(repository));
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Three cases. If the activity wants an ad, it is shown and the counter resets to 0. If the ad
     * is not loaded, the counter is incremented and the next screen opens directly. If the ad is
     * loaded but should not be shown, the next screen opens directly and the counter stays.
     */
    private void showInterstitialAd() {
        AppSettings settings = new PreferenceSettings(activity);

        // Show interstitial.
        if (((BaseActivity) activity).canShowInterstitial()) {
            Bundle bundle = new Bundle();
            bundle.putString("do_show", "yes");
            FirebaseAnalytics.getInstance(activity).logEvent("show_interstitial_ad", bundle);

            ((BaseActivity) activity).getInterstitialAd()
                    .setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            openNextScreen();
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.d("Day", "SaveCounter: loaded");
                        }
                    });

            ((BaseActivity) activity).showInterstitialAd();
            // The counter resets as soon as the activity is asked to show the ad, not when the ad
            // closes; onAdClosed only opens the next screen.
            settings.setSaveEventActionCounter(0);

        } else if (!((BaseActivity) activity).hasInterstitialLoaded()) { // Interstitial is not loaded.
            Bundle bundle = new Bundle();
            bundle.putString("do_show", "yes");
            FirebaseAnalytics.getInstance(activity).logEvent("interstitial_ad_not_loaded", bundle);

            // Example: a stored counter of 2 becomes 3 and is saved before the next screen opens.
            int counter = settings.getSaveEventActionCounter();
            counter++;
            settings.setSaveEventActionCounter(counter);
            Log.d("Day", "SaveCounter: " + counter);

            openNextScreen();
        } else {
            openNextScreen();
        }
    }

    /**
     * Reads the YEAR, MONTH and DAY extras, where Bundle.getInt gives 0 for a missing key, moves
     * the calendar to that date and schedules a load. A result with no extras throws a
     * RuntimeException, which onActivityResult does not catch.
     */
    private void handleIntentDate(Intent data) {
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

    /**
     * Joins the threads in list order on the calling thread. An interrupt is logged and the
     * remaining threads are still joined. A null list means no load has been started, so there is
     * nothing to wait for.
     */
    private void joinLoaderThreads() {
        if (loaderThreads != null) {
            for (int i = 0; i < loaderThreads.size(); i++) {
                try {
                    loaderThreads.get(i).join();
                } catch (InterruptedException e) {
                    Log.e("Test", Log.getStackTraceString(e));
                }
            }
        }
    }

    @Override
    protected void updateDisplay() {
        // Reads the date from a copy of the shared calendar. Calendar.MONTH is zero-based, so
        // January arrives as 0 and is passed to bindDate as 1. Errors are logged, not thrown.
        try {
            Calendar shownDay = Calendar.getInstance();
            shownDay.setTime(getCalendar().getTime());

            int year = shownDay.get(Calendar.YEAR);
            int month = shownDay.get(Calendar.MONTH) + 1;
            int day = shownDay.get(Calendar.DAY_OF_MONTH);

            DayCellViews.bindDate(activity, language, year, month,
                    day, getDateText(), getWeekDayText(), getInfoLayout(), getDateLayout());
        } catch (Exception error) {
            ErrorLogger.log(error);
        }
    }

    protected LinearLayout getInfoLayout() {
        return rootView.findViewById(R.id.llCalendarInfo);
    }

    protected TextView getDateText() {
        return rootView.findViewById(R.id.tvCalendarDate);
    }

    protected TextView getWeekDayText() {
        return rootView.findViewById(R.id.tvWeekDay);
    }

    /**
     * Shows the progress indicator, then starts a single loader thread; the matching hideProgress
     * call is in refreshEvents.
     */
    public void startLoading() {
        try {
            showProgress();

            loaderThreads = new ArrayList<Thread>();
            loaderThreads.add(createLoaderThread());

            for (Thread thread : loaderThreads) {
                thread.start();
            }
        } catch (Exception error) {
            ErrorLogger.log(error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 64 with RESULT_OK moves the screen to the returned date. Other results for
        // that code are ignored, and any other code goes to the superclass.
        if (requestCode == 64) {
            // If there's a result.
            if (resultCode == Activity.RESULT_OK) {
                handleIntentDate(data);
            }
        } else { // Otherwise, delegate.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hands control back to the host activity, which must be a BaseActivity or the cast throws.
     * All three branches of showInterstitialAd end here, directly or through onAdClosed.
     */
    public void openNextScreen() {
        ((BaseActivity) activity).onInterstitialClosed();
    }

    public void onKeyBack(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
    }

    /**
     * Runs on the main looper, reached from the runnable that the loader thread posts.
     */
    public void reloadEvents() {
        refreshEvents();
    }

    /**
     * Splits the date the same way as updateDisplay, but also binds the day model that the
     * presenter holds from its last load.
     */
    @Override
    public void refreshOnUi() {
        try {
            Calendar shownDay = Calendar.getInstance();
            shownDay.setTime(getCalendar().getTime());

            int year = shownDay.get(Calendar.YEAR);
            int month = shownDay.get(Calendar.MONTH) + 1;
            int day = shownDay.get(Calendar.DAY_OF_MONTH);

            DayCellViews.bindDay(activity, language, year, month,
                    day, getDateText(), getWeekDayText(), getInfoLayout(),
                    getDateLayout(), presenter.getDayModel().getDay());
        } catch (Exception error) {
            ErrorLogger.log(error);
        }
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Blocks the calling thread until the loader thread ends; the post that leads here is that
     * thread's last step, so the wait is short. dateListener hears about the date before the
     * presenter refreshes. If any step throws, hideProgress is skipped and the error is logged.
     */
    public void refreshEvents() {
        try {
            joinLoaderThreads();

            dateListener.onDateChanged(getCalendar().getTime());

            presenter.refresh();
            hideProgress();
        } catch (Exception error) {
            ErrorLogger.log(error);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // rootView must be set before initState, because every view getter looks up its ID in it.
        rootView = inflater.inflate(R.layout.fragment_events, container, false);

        this.initState();

        return rootView;
    }

    @Override
    public void onDateRefresh() {
    }

    /**
     * Restarts the host activity by finishing it and starting it again with the intent that
     * launched it.
     */
    @Override
    public void onCompleted() {
        Intent intent = activity.getIntent();
        activity.finish();

        startActivity(intent);
    }

    /**
     * The names-day view is shown only when the app language, compared in lower case, is "se" or
     * "no"; search is always shown.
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
     * The base-class loading hook; here it starts the background day load.
     */
    @Override
    public void loadData() {
        startLoading();
    }
}
