/*
 * Asks whether the user wants a daily info notification. No records that the question was asked,
 * dismisses the dialog and calls the CompletionListener. Yes dismisses the dialog, schedules the
 * notification through NotificationHelper and opens DailyInfoNotificationDialog, passing this
 * dialog's CompletionListener on as that dialog's reload listener. Only the No path writes the
 * asked flag in this class.
 */
package app.screens.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.ui.notification.NotificationHelper;

import app.calendar.schedule.DateUtils;
import app.data.EventRepositoryFactory;
import app.data.EventRepository;
import app.logging.ErrorLogger;
import app.prefs.AppSettings;
import app.ui.listeners.CompletionListener;

import java.util.Date;

public class NotificationDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final AppSettings settings;
    private View view;
    private CompletionListener resultListener;

    public NotificationDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
    }

    /**
     * NotificationHelper gets its repository from EventRepositoryFactory; the schedule time is today's
     * date with the time set to 08:00.
     */
    private void scheduleDailyNotification() {
        // A new repository and helper are created on every call, and neither is kept in a field
        // afterwards.
        EventRepository repository = EventRepositoryFactory.create(context);

        NotificationHelper helper = new NotificationHelper(context, repository);
        // Daily notification at 08:00
        helper.setStartTime(DateUtils.withTime(new Date(), 8, 0));
    }


    private Button findNoButton() {
        return view.findViewById(R.id.btnNo);
    }

    private Button findYesButton() {
        return view.findViewById(R.id.btnYes);
    }

    private void declineNotification() {
        try {
            // The flag is stored before dismiss, so it is already saved if dismiss or the listener
            // then throws; such errors are logged.
            settings.setHasBeenAskedToReceiveNotification(true);
            dismiss();
            resultListener.onCompleted();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private void acceptNotification() {
        // The dialog closes before the follow-up opens. Unlike the No path, this sequence has no
        // try/catch, so a scheduling failure propagates out of onClick.
        dismiss();
        scheduleDailyNotification();
        showDailyInfoNotificationDialog();
    }

    private void showDailyInfoNotificationDialog() {
        DailyInfoNotificationDialog notificationDialog = new DailyInfoNotificationDialog(context, settings);
        // resultListener is handed over as it stands when Yes is pressed, so it must be set by
        // then. On this path this dialog never calls onCompleted itself.
        notificationDialog.setReloadListener(resultListener);
        notificationDialog.show();
    }

    public void setupView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_do_you_want_daily_info_notification, null);
        setView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findYesButton().setOnClickListener(this);
        findNoButton().setOnClickListener(this);
    }

    public void setResultListener(CompletionListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(View sender) {
        if (sender == view.findViewById(R.id.btnYes)) {
            acceptNotification();
        } else if (sender == view.findViewById(R.id.btnNo)) {
            declineNotification();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // The no-title feature must be requested before super.onCreate installs the dialog
        // content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
