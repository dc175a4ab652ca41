/*
 * Settings screen for the daily reminder's start time, its notification text and the app language.
 * onCreateView inflates the layout, and setupViews creates the settings, repository and
 * notification helpers before refreshViews fills the rows from the stored reminder. Tapping the
 * start time opens an action menu (request 4000). Its result either opens a time picker (request
 * 61) or clears the reminder, and both results come back through onActivityResult. The
 * notification text row switches between a read-only layout and an edit layout, and a language
 * choice restarts the host activity.
 */
package app.calendar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.billing.CalendarRegistry;
import app.billing.LanguageHelper;
import app.logging.ErrorLogger;
import app.prefs.AppSettings;
import app.prefs.PreferenceSettings;
import app.data.EventRepositoryFactory;
import app.data.EventRepository;
import app.screens.dialogs.LanguageDialog;
import app.screens.helpers.PermissionUtils;
import app.ui.models.DialogMenuItem;
import app.ui.listeners.CompletionListener;
import app.ui.menu.MenuFragment;
import app.ui.menu.TimePickerDialogFragment;
import app.calendar.schedule.DateUtils;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.sl.dto.VBaseEvent;
import com.zallerel.tinycalendar.sl.dto.VRecurrentDateEvent;
import com.zallerel.tinycalendar.ui.activities.BaseActivity;
import com.zallerel.tinycalendar.ui.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.Date;

public class SettingsFragment extends BaseDateFragment implements View.OnClickListener {

    /**
     * These three helpers are created in createHelpers from onCreateView, so each is null until
     * the view exists; notificationHelper is built on repository.
     */
    private AppSettings settings;
    private EventRepository repository;
    private NotificationHelper notificationHelper;

    /**
     * Inflates the settings layout and wires up its views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_settings, container, false);
        setupViews();

        return rootView;
    }


    private void setupViews() {
        // The helpers must exist before refreshViews runs, because it reads settings and
        // repository.
        createHelpers();
        setupNavigation();
        // The start time, text and language rows and the save button all route to onClick, which
        // matches the clicked view by its id.
        startTimeView().setOnClickListener(this);
        notificationTextView().setOnClickListener(this);
        languageView().setOnClickListener(this);
        saveButton().setOnClickListener(this);
        refreshViews();
    }

    /**
     * A start of 0 doubles as "no daily reminder", because getNotificationStartTime returns 0 when
     * none exists.
     */
    private boolean hasStartTime() throws Exception {
        return getNotificationStartTime() != 0;
    }

    /**
     * Clears the reminder through the helper and shows the not-set label; the text row is hidden
     * because no reminder is left to word.
     */
    private void resetStartTime() {
        notificationHelper.reset();
        startTimeView().setText(activity.getResources().getString(R.string.not_set));
        notificationTextLayout().setVisibility(LinearLayout.GONE);
    }

    /**
     * Only a reminder whose reminder-minutes value is 0 counts as the daily reminder; null counts
     * as none.
     */
    private boolean isDailyReminder(VRecurrentDateEvent reminder) {
        return reminder != null && reminder.getReminderInMinutes() == 0;
    }

    private void createHelpers() {
        settings = new PreferenceSettings(activity);
        repository = EventRepositoryFactory.create(activity);
        notificationHelper = new NotificationHelper(activity, repository);
    }

    private LinearLayout languageContainer() {
        return rootView.findViewById(R.id.llLanguageContainer);
    }

    private LinearLayout startTimeContainer() {
        return rootView.findViewById(R.id.llNotificationStartTime);
    }

    private TextView startTimeView() {
        return rootView.findViewById(R.id.tvStartTime);
    }

    private LinearLayout notificationTextLayout() {
        return rootView.findViewById(R.id.llNotificationText);
    }

    private LinearLayout notificationTextEditLayout() {
        return rootView.findViewById(R.id.llNotificationTextEdit);
    }

    private LinearLayout notificationTextReadOnlyLayout() {
        return rootView.findViewById(R.id.llNotificationTextReadOnly);
    }

    private TextView notificationTextView() {
        return rootView.findViewById(R.id.tvNotificationText);
    }

    private EditText notificationEditText() {
        return rootView.findViewById(R.id.edNotificationText);
    }

    private ImageButton saveButton() {
        return rootView.findViewById(R.id.imgBtnSaveNotificationText);
    }

    private TextView languageView() {
        return rootView.findViewById(R.id.tvLanguage);
    }

    /**
     * The editor closes whether or not the helper reports success, so after a failed save the
     * read-only label still shows the previous text.
     */
    private void saveNotificationText() {
        String text = notificationEditText().getText().toString();
        boolean saved = notificationHelper.saveText(text);
        if (saved) {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.data_saved),
                    Toast.LENGTH_LONG)
                    .show();
            notificationTextView().setText(text);
        }
        notificationTextEditLayout().setVisibility(LinearLayout.GONE);
        notificationTextReadOnlyLayout().setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Any exception is logged and skips the remaining steps, so a failing start time lookup leaves
     * the language row and the notification state as they were.
     */
    private void refreshViews() {
        try {
            startTimeView().setText(formatStartTime());
            if (hasMultipleLanguages()) {
                languageView().setText(LanguageHelper.getLanguageNameRes(settings
                        .getLanguageIso()));
                languageContainer().setVisibility(LinearLayout.VISIBLE);
            } else {
                languageContainer().setVisibility(LinearLayout.GONE);
            }
            updateNotificationState();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The chosen item id comes back in the MENU_ITEM_ID extra; a missing extra yields -1, which
     * matches neither branch and does nothing.
     */
    private void handleMenuResult(Intent data) {
        int menuItemId = data.getIntExtra(
                "MENU_ITEM_ID",
                -1);
        // 5000: notification wanted, 6000: no notification
        if (menuItemId == 5000) {
            // Request code 61 makes onActivityResult route the picked time to handleTimeResult.
            showCurrentTimePicker(61);
        } else if (menuItemId == 6000) {
            resetStartTime();
        }
    }

    /**
     * A missing start time reads as 0, which showTimePicker turns into its 08:00 default.
     */
    private void showCurrentTimePicker(int requestCode) {
        try {
            long startTime = getNotificationStartTime();
            showTimePicker(startTime, requestCode);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void handleTimeResult(Intent data) {
        applyPickedTime(data, startTimeView());
    }

    /**
     * Without the permissions the reminders need, both the start time row and the text row are
     * hidden. With a start time, filling the editor may also save a replacement text (see
     * loadNotificationHeader).
     */
    private void updateNotificationState() throws Exception {
        // A fresh repository is created here only to ask which permissions reminders need.
        EventRepository repo = EventRepositoryFactory.create(activity);
        boolean hasPermission = PermissionUtils.hasPermissions(activity, repo.getRequiredPermissions());
        if (hasPermission) {
            // With permission and a start time, the text row's visibility is left as it is here;
            // only applyPickedTime makes it visible.
            if (hasStartTime()) {
                // hasStartTime being true means a daily reminder exists, so the event that
                // loadNotificationHeader dereferences is present.
                notificationEditText().setText(loadNotificationHeader());
                notificationTextView().setText(notificationEditText().getText());
            } else {
                notificationTextLayout().setVisibility(LinearLayout.GONE);
            }
            startTimeContainer()
                    .setVisibility(LinearLayout.VISIBLE);
        } else {
            startTimeContainer().setVisibility(LinearLayout.GONE);
            notificationTextLayout().setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * A missing extras bundle throws and is logged, leaving the screen unchanged; a missing HOUR
     * or MINUTE extra reads as 0.
     */
    private void applyPickedTime(Intent data, TextView tv) {
        try {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                throw new RuntimeException("No bundle");
            }
            int hour = bundle.getInt("HOUR");
            int min = bundle.getInt("MINUTE");

            // For example, HOUR 7 and MINUTE 30 give 07:30 on the current date.
            Date startTime = DateUtils.withTime(new Date(), hour, min);

            // The time is stored before the header is loaded, because loadNotificationHeader reads
            // the event back from the repository.
            notificationHelper.setStartTime(startTime);
            tv.setText(DateUtils.formatTime(settings.isHourClock(), startTime));
            notificationTextLayout().setVisibility(LinearLayout.VISIBLE);
            notificationEditText().setText(loadNotificationHeader());
            notificationTextView().setText(notificationEditText().getText());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void showTimePicker(long startingTime, int requestCode) {
        FragmentManager fragmentManager = getFragmentManager();
        TimePickerDialogFragment timePickerFragment = new TimePickerDialogFragment();

        // without a stored time the picker starts at 08:00 today
        if (startingTime <= 0) {
            startingTime = DateUtils.withTime(new Date(), 8, 0).getTime();
        }
        Date date = new Date(startingTime);
        timePickerFragment.setTime(date);
        timePickerFragment.setHourClock(settings.isHourClock());
        timePickerFragment.setTitle(
                getResources()
                        .getString(R.string.start_time_title));

        // The picker hands its result to this fragment's onActivityResult with the given request
        // code.
        timePickerFragment.setTargetFragment(this, requestCode);
        timePickerFragment.show(fragmentManager, "timePicker");
    }

    private void showLanguageDialog() {
        LanguageDialog dialog = new LanguageDialog(activity, settings);
        dialog.setResultListener(new CompletionListener() {
            @Override
            public void onCompleted() {
                // restart the activity so the chosen language is applied
                Intent intent = activity.getIntent();
                // The current instance finishes and a new one starts with the same intent, so the
                // screens are built again under the chosen language.
                activity.finish();
                startActivity(intent);
            }
        });
        dialog.setupView();
        dialog.show();
    }

    /**
     * Ids 5000 and 6000 must match those checked in handleMenuResult, and request code 4000 must
     * match the case in onActivityResult.
     */
    private void showActionChoices() {
        final FragmentManager fm = getFragmentManager();
        MenuFragment menuFragment = new MenuFragment();

        menuFragment.setTitle(activity.getResources().getString(R.string.choose_action));
        ArrayList<DialogMenuItem> items = new ArrayList<>();
        items.add(new DialogMenuItem(5000,
                activity.getResources().getString(R.string.i_want_notification)));

        items.add(new DialogMenuItem(6000,
                activity.getResources().getString(R.string.i_do_not_want_notification)));

        Bundle args = new Bundle();
        // The item list travels to the menu as a serializable argument under MENU_ITEMS.
        args.putSerializable("MENU_ITEMS", items);

        menuFragment.setArguments(args);
        menuFragment.setTargetFragment(this, 4000);
        menuFragment.show(fm, "fragment_select_image_dialog");
    }

    /**
     * Swaps the read-only row for the editor; saveNotificationText swaps them back.
     */
    private void showNotificationTextEditor() {
        notificationTextReadOnlyLayout().setVisibility(LinearLayout.GONE);
        notificationTextEditLayout().setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and any result other than RESULT_OK, are ignored.
        switch (requestCode) {
            // time picker result
            case 61:
                if (resultCode == Activity.RESULT_OK) handleTimeResult(data);
                break;

            // action menu result
            case 4000:
                if (resultCode == Activity.RESULT_OK) handleMenuResult(data);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view with a fresh lookup of one of the ids given a
        // listener in setupViews.
        if (view == rootView.findViewById(R.id.tvStartTime)) {
            showActionChoices();
        } else if (view == rootView.findViewById(R.id.tvLanguage)) {
            showLanguageDialog();
        } else if (view == rootView.findViewById(R.id.tvNotificationText)) {
            showNotificationTextEditor();
        } else if (view == rootView.findViewById(R.id.imgBtnSaveNotificationText)) {
            saveNotificationText();
        }
    }

    /**
     * The language choice is offered only when the calendar of the current app language offers
     * more than one language.
     */
    private boolean hasMultipleLanguages() {
        return CalendarRegistry
                .forCountry(settings.getAppLanguage()).getLanguages().size() > 1;
    }

    /**
     * A new helper is built for each lookup. The result is the reminder's start in milliseconds,
     * as used with new Date, or 0 when no daily reminder exists.
     */
    private long getNotificationStartTime() throws Exception {
        NotificationHelper helper = new NotificationHelper(activity, repository);
        VRecurrentDateEvent existingReminder = helper.getEvent();

        if (!isDailyReminder(existingReminder)) {
            return 0;
        }

        return existingReminder.getStartTime();
    }

    /**
     * If the stored header still equals the daily_notification string, it is replaced once with
     * the have_a_great_day text and the event is read again, so the caller gets the replacement.
     * getHeader is called without a null check, so an event must exist.
     */
    private String loadNotificationHeader() throws Exception {
        NotificationHelper helper = new NotificationHelper(activity, repository);
        VBaseEvent event = helper.getEvent();

        if (event.getHeader().equals(activity.getResources().getString(R.string.daily_notification))) {
            notificationHelper.saveText(activity.getResources().getString(R.string.have_a_great_day));
            event = helper.getEvent();
        }

        return event.getHeader();
    }

    /**
     * Formats the time using settings.isHourClock(); without a daily reminder it returns the
     * not-set string instead.
     */
    private String formatStartTime() throws Exception {
        if (hasStartTime()) {
            long startTime = getNotificationStartTime();
            return DateUtils.formatTime(settings.isHourClock(), new Date(startTime));
        } else {
            return activity.getResources().getString(R.string.not_set);
        }
    }

    /**
     * Hides the host's name-day and search controls; the host activity must be a BaseActivity or
     * the cast throws.
     */
    @Override
    public void setupNavigation() {
        ((BaseActivity) activity).setNamesDayVisibility(View.INVISIBLE);
        ((BaseActivity) activity).setSearchVisibility(View.INVISIBLE);
    }

    /**
     * Only the back key is handled, and it hands control to the host through goBack.
     */
    public void handleKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
    }

    @Override
    public void onDateRefresh() {

    }

    /**
     * Leaving this screen is delegated to BaseActivity.onInterstitialClosed.
     */
    public void goBack() {
        ((BaseActivity) getActivity()).onInterstitialClosed();
    }
}
