/*
 * Builds and posts a custom reminder notification for a calendar event as queued background work,
 * and after a boot refreshes the stored notifications of upcoming events. start enqueues the
 * intent, and onHandleWork first loads the preferences the helpers read. It then either runs
 * notifyUpcomingEvents or handleIntent, which loads the event, fills a RemoteViews layout with
 * today's date, weekday, name day, flag and special-day row, and posts it. The fields preferences,
 * repository, date and idGenerator carry the shared state, so they must be assigned before any
 * helper runs. Day kinds are looked up in the country calendar chosen by the preferences.
 */
package com.zallerel.tinycalendar.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import app.data.request.WeekEventRequest;
import app.data.request.DateEventRequest;
import app.data.request.EventUpdateRequest;
import app.data.request.DayQuery;
import app.data.request.RangeQuery;
import app.data.EventRepository;
import app.data.EventRepositoryFactory;
import app.billing.CalendarRegistry;
import app.billing.CountryCalendar;
import app.billing.LanguageHelper;
import app.billing.ContextLocaleWrapper;
import app.calendar.schedule.DateUtils;
import app.calendar.schedule.EventScheduler;
import app.calendar.schedule.FileUtils;
import app.calendar.schedule.DayCellViews;
import app.logging.ErrorLogger;
import app.prefs.AppSettings;
import app.prefs.PreferenceSettings;
import app.prefs.Clock;
import app.screens.helpers.PermissionUtils;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.sl.dto.VBaseEvent;
import com.zallerel.tinycalendar.sl.dto.VCalendarDay;
import com.zallerel.tinycalendar.sl.dto.VRecurrentDateEvent;
import com.zallerel.tinycalendar.sl.dto.VRecurrentWeekEvent;
import com.zallerel.tinycalendar.ui.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NotificationService extends JobIntentService {
    /**
     * Android vibration pattern in milliseconds: wait 1000, vibrate 2000, pause 1000, vibrate
     * 2000, pause 1000. It is given both to the builder and to the channel.
     */
    private static final long[] VIBRATION = {1000, 2000, 1000, 2000, 1000};
    private EventRepository repository;
    /**
     * Set to the current time in handleIntent, so every date label and day lookup describes the
     * moment the work runs, not the event's own time.
     */
    private Date date;
    /**
     * Assigned at the start of onHandleWork; it supplies the country ISO code, locale and app
     * language that every day lookup and label depends on.
     */
    private AppSettings preferences;
    /**
     * Created in handleIntent and used only when a recurring week event needs a fresh notification
     * id.
     */
    private NotificationIdGenerator idGenerator;

    /**
     * Pairs the custom layout with the plain reminder text, so createContent can hand both to
     * buildBuilder and postNotification in one value.
     */
    private class NotificationContent {
        private RemoteViews views;
        private String text;

        public RemoteViews getViews() {
            return views;
        }

        public String getText() {
            return text;
        }

        public void setViews(RemoteViews views) {
            this.views = views;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * The checks run in order and the first true one returns. Any exception, such as a failed day
     * lookup, is logged and counts as not highlighted, so the weekday text just loses its marker.
     */
    private boolean isHighlightedDay() {
        try {
            CountryCalendar countryCalendar = CalendarRegistry.forCountry(preferences.getCalendarCountryIso());
            VCalendarDay day = getCalendarDay();
            if (isSpecialDay(day, countryCalendar))
                return true;
            if (isSpecialCalendarDay())
                return true;
            if (isFlagDay())
                return true;
            if (isSpecialEvent())
                return true;
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
        return false;
    }

    /**
     * Calendar.MONTH is zero-based, so the +1 gives 1 to 12 (March gives 2, then 3). An empty
     * name-day string means none.
     */
    private boolean hasNameDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String nameDayText = EventScheduler.getNameDays(DateUtils.createDate(year, month, day), preferences.getCalendarCountryIso());
        return !nameDayText.equals("");
    }

    /**
     * Asks the country calendar whether the service's current date is a day off.
     */
    private boolean isSpecialEvent() {
        CountryCalendar countryCalendar = CalendarRegistry.forCountry(preferences.getCalendarCountryIso());
        return countryCalendar.isDayOff(date);
    }

    /**
     * The special-day map is keyed by the language code of the preference locale, such as "en". A
     * missing key yields null text.
     */
    private String getSpecialDayLabel(VCalendarDay day) {
        return day.getSpecialCalendarDay().get(preferences.getLocale().getLanguage());
    }

    private String getSpecialDayText(VCalendarDay day) {
        return day.getSpecialCalendarDay().get(preferences.getLocale().getLanguage());
    }

    /**
     * The header is compared with the localized daily_notification string from the
     * language-wrapped context. On a match the friendlier have_a_great_day text is shown instead,
     * and any other header passes through unchanged.
     */
    private String getDisplayHeader(String header) {
        if (header.equals(getBaseContext().getResources().getString(R.string.daily_notification)))
            return getBaseContext().getResources().getString(R.string.have_a_great_day);
        else
            return header;
    }

    private String getNameDayText() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return EventScheduler.getNameDays(DateUtils.createDate(year, month, day), preferences.getCalendarCountryIso());
    }

    private boolean isSpecialCalendarDay() {
        CountryCalendar countryCalendar = CalendarRegistry.forCountry(preferences.getCalendarCountryIso());
        return countryCalendar.isDayOff(date);
    }

    private boolean isFlagDay() {
        CountryCalendar countryCalendar = CalendarRegistry.forCountry(preferences.getCalendarCountryIso());
        return countryCalendar.isFlagDay(date);
    }

    /**
     * Needs both a special-day map on the day and a day-off entry for that day's own date. A null
     * day throws here, and both callers catch that.
     */
    private static boolean isSpecialDay(VCalendarDay day, CountryCalendar countryCalendar) {
        return day.getSpecialCalendarDay() != null && countryCalendar.isDayOff(day.getDate());
    }

    private String getHolidayText(VCalendarDay day) {
        return day.getSpecialCalendarDay().get(preferences.getLocale().getLanguage());
    }

    private String getSpecialDayTitle(VCalendarDay day) {
        return day.getSpecialCalendarDay().get(preferences.getLocale().getLanguage());
    }

    /**
     * Spans 00:00 to 23:59 of the current date, so the repository returns the single day that
     * contains it.
     */
    private VCalendarDay getCalendarDay() throws Exception {
        Date from = DateUtils.withTime(date, 0, 0);
        Date to = DateUtils.withTime(date, 23, 59);
        return repository.getDay(new DayQuery(from, to));
    }

    /**
     * The flag image is only replaced on flag days. On other days ivFlag keeps whatever the layout
     * inflated.
     */
    private void setFlagImage(RemoteViews remoteViews) {
        if (isFlagDay()) {
            int imageId = DayCellViews.getFlagResource(preferences.getAppLanguage());
            remoteViews.setImageViewResource(R.id.ivFlag, imageId);
        }
    }

    /**
     * The first matching kind wins. Special days and special calendar days are shown in red,
     * flag days in blue, and special events in the default color. When none match, the row
     * container is emptied. On an exception the row is left as inflated.
     */
    private void setSpecialDayView(RemoteViews remoteViews) {
        try {
            CountryCalendar countryCalendar = CalendarRegistry.forCountry(preferences.getCalendarCountryIso());
            VCalendarDay day = getCalendarDay();

            if (isSpecialDay(day, countryCalendar)) {
                String text = getHolidayText(day);
                remoteViews.setTextColor(R.id.tvHolidayOrSpecialDay, Color.RED);
                remoteViews.setTextViewText(R.id.tvHolidayOrSpecialDay, text);
            } else if (isSpecialCalendarDay()) {
                String text = getSpecialDayTitle(day);
                remoteViews.setTextColor(R.id.tvHolidayOrSpecialDay, Color.RED);
                remoteViews.setTextViewText(R.id.tvHolidayOrSpecialDay, text);
            } else if (isFlagDay()) {
                String text = getSpecialDayText(day);
                remoteViews.setTextColor(R.id.tvHolidayOrSpecialDay, Color.BLUE);
                remoteViews.setTextViewText(R.id.tvHolidayOrSpecialDay, text);
            } else if (isSpecialEvent()) {
                remoteViews.setTextViewText(R.id.tvHolidayOrSpecialDay, getSpecialDayLabel(day));
            } else {
                remoteViews.removeAllViews(R.id.llHolidayOrSpecialDay);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * A highlighted day gets " !" after the localized weekday, so "Monday" becomes "Monday !".
     */
    private String getWeekDayText() {
        if (isHighlightedDay()) {
            return DateUtils.formatWeekday(getBaseContext(), date) + " !";
        }
        return DateUtils.formatWeekday(getBaseContext(), date);
    }

    /**
     * Splits the date into a 1-based year, month and day because formatDate and
     * DateUtils.createDate take the month as 1 to 12.
     */
    private String getDateText() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return formatDate(getBaseContext(), year, month, day);
    }

    /**
     * Picks the launcher mipmap by an exact match of the app-language setting against the listed
     * codes.
     */
    private int getLauncherIconRes() throws Exception {
        String language = preferences.getAppLanguage();
        switch (language) {
            case "no":
                return R.mipmap.ic_launcher_no;
            case "in":
                return R.mipmap.ic_launcher_in;
            case "us":
                return R.mipmap.ic_launcher_us;
            case "se":
                return R.mipmap.ic_launcher_se;
            default:
                throw new Exception("Not yet implemented");
        }
    }

    private RemoteViews createRemoteView() {
        return new RemoteViews(getPackageName(), R.layout.notification);
    }

    /**
     * Produces the ISO date, then the month name in parentheses, a comma, the short week label and
     * the week-of-year number of the current date.
     */
    private String formatDate(Context context, int year, int month, int day) {
        return DateUtils.formatIsoDate(DateUtils.createDate(year, month, day)) +
                " (" + EventScheduler.getMonthName(context, month) + ")" +
                ", " + DateUtils.shortWeekLabel(context) + EventScheduler.getWeekOfYear(getBaseContext(), date);
    }

    private void setNotificationText(VBaseEvent event, RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.tvNotificationsText, getDisplayHeader(event.getHeader()));
    }

    /**
     * The steps fill separate parts of one inflated layout. Any exception, such as a non-numeric
     * associator, escapes to handleIntent, so nothing is posted. The reminder text is built for
     * the current date, not the event's date.
     */
    private NotificationService.NotificationContent createContent(VBaseEvent event) throws Exception {
        NotificationService.NotificationContent content = new NotificationService.NotificationContent();
        RemoteViews views = createRemoteView();
        content.setText(EventScheduler.buildReminderLabel(getBaseContext(), true, event, date));
        setImageView(event.getAssociator(), views);
        views.setImageViewResource(R.id.ivImage, getLauncherIconRes());
        views.setTextViewText(R.id.tvCalendarDate, getDateText());
        views.setTextViewText(R.id.tvWeekDay, getWeekDayText());
        setFlagImage(views);
        setNotificationText(event, views);
        updateNameDay(views);
        setSpecialDayView(views);
        content.setViews(views);
        return content;
    }

    // The associator is either an image file path or a color value
    private void setImageView(String associator, RemoteViews remoteViews) {
        if (FileUtils.isFilePath(associator)) {
            File imgFile = new File(associator);
            // A path that no longer points to a file gets the placeholder drawable instead of a
            // decoded bitmap.
            if (!imgFile.exists()) {
                remoteViews.setImageViewResource(R.id.ivImage, R.drawable.no_image_with_no_frame);
            } else {
                remoteViews.setImageViewBitmap(R.id.ivImage, BitmapFactory.decodeFile(associator));
            }
        } else {
            // Anything that is not a file path is read as an integer ARGB color. A non-numeric
            // value throws NumberFormatException, which stops createContent.
            int colorId = Integer.parseInt(associator);
            remoteViews.setInt(R.id.ivImage, "setBackgroundColor", colorId);
        }
    }

    /**
     * With no name day, the whole llNameDay container is emptied so the layout shows no blank row.
     */
    private void updateNameDay(RemoteViews remoteViews) {
        if (hasNameDay())
            remoteViews.setTextViewText(R.id.tvNameDay, getNameDayText());
        else
            remoteViews.removeAllViews(R.id.llNameDay);
    }

    /**
     * The decoded array maps keys to notification ids. A new id is drawn on every call, even if no
     * entry holds oldId.
     */
    private void updateWeekEvent(VRecurrentWeekEvent event, int oldId) throws Exception {
        int newId = idGenerator.nextId();
        SparseIntArray ids = NotificationIdCodec.decode(event.getNotificationIds());
        // Replace the id of the shown notification with a fresh one
        for (int i = 0; i < ids.size(); i++) {
            if (ids.valueAt(i) == oldId) {
                // put on an existing key only replaces its value, so size and indices stay the
                // same while looping. For example, {1:17, 3:17, 5:22} with oldId 17 and newId 30
                // becomes {1:30, 3:30, 5:22}.
                ids.put(ids.keyAt(i), newId);
            }
        }

        // The request takes the re-encoded id string and the old id, so the repository can
        // reschedule against the replaced notification.
        repository.updateWeekEvent(new WeekEventRequest(event, NotificationIdCodec.encode(ids), oldId, event));
    }

    /**
     * Date-based recurrences pass only the old id, and no fresh id is drawn for them.
     */
    private void updateDateEvent(VRecurrentDateEvent event, int oldId) throws Exception {
        repository.updateDateEvent(new DateEventRequest(event, oldId, event));
    }

    /**
     * Events that are neither week nor date recurrences are left unchanged. Failures are logged
     * here, so they cannot undo a notification already posted.
     */
    private void handleRecurringEvent(VBaseEvent event, int oldId) {
        try {
            if (event instanceof VRecurrentWeekEvent) {
                updateWeekEvent((VRecurrentWeekEvent) event, oldId);
            } else if (event instanceof VRecurrentDateEvent) {
                updateDateEvent((VRecurrentDateEvent) event, oldId);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The tap intent carries the event key and notification id back to MainActivity.
     */
    private void showNotification(VBaseEvent event, int notificationId) throws Exception {
        Intent notificationIntent = new Intent(getBaseContext(), MainActivity.class);
        notificationIntent.putExtra("EVENT_ID", event.getPk_pkey());
        notificationIntent.putExtra("NOTIFICATION_ID", notificationId);
        // Using the notification id as the request code keeps one PendingIntent per notification,
        // and FLAG_UPDATE_CURRENT refreshes its extras if that id is reused.
        final PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationService.NotificationContent content = createContent(event);
        NotificationCompat.Builder builder = buildBuilder(pendingIntent, content);
        postNotification(notificationId, content, builder);
    }

    /**
     * JobIntentService requires the same job id for every enqueue of this class, so the 1 must
     * stay fixed.
     */
    public static void start(Context context, Intent intent) {
        enqueueWork(context, NotificationService.class, 1, intent);
    }

    /**
     * Ticker and title are empty because the custom layout carries the visible content. The plain
     * reminder label serves as content text, and auto-cancel removes the notification when it is
     * tapped.
     */
    private NotificationCompat.Builder buildBuilder(PendingIntent pendingIntent, NotificationService.NotificationContent content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker("")
                .setContentTitle("")
                .setContentText(content.getText())
                .setContent(content.getViews())
                .setContentIntent(pendingIntent)
                .setVibrate(VIBRATION)
                .setLights(Color.GREEN, 1000, 5000)
                .setAutoCancel(true);
        // Uses the device's default notification sound. From Android 8 on, the channel settings
        // govern sound, vibration and lights instead of the builder.
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        return builder;
    }

    private void postNotification(int notificationId, NotificationService.NotificationContent content, NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            throw new RuntimeException("NotificationManager could not be initialized");
        }
        // From Android 8 on, the channel carries the sound, vibration and light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must equal the "CHANNEL_ID" passed to the builder, or newer Android
            // versions will not show the notification. Creating an existing channel again keeps
            // its user-changed settings.
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID",
                    getString(R.string.daily_notification), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setVibrationPattern(VIBRATION);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            notificationManager.createNotificationChannel(channel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification = builder.build();
            // Assigning the same RemoteViews as bigContentView makes the expanded notification
            // show the full layout too.
            notification.bigContentView = content.getViews();
            notificationManager.notify(notificationId, notification);
        } else {
            // Older versions get the layout only through setContent, which buildBuilder has
            // already applied.
            builder.setContent(content.getViews());
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Works with its own repository instance, not the field, and returns silently when the
     * repository's required permissions are not all granted.
     */
    private void notifyUpcomingEvents() {
        EventRepository repository = EventRepositoryFactory.create(getBaseContext());
        String[] permissions = repository.getRequiredPermissions();
        if (!PermissionUtils.hasPermissions(getBaseContext(), permissions))
            return;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Clock.now());
        Date from = DateUtils.startOfDay(calendar.getTime());
        // The window starts at today's midnight and covers the next 100 days, so work handled on
        // the 1st of a month reaches about three months ahead.
        Date to = DateUtils.addDays(from, 100);

        try {
            ArrayList<VCalendarDay> days = repository.getDaysInRange(new RangeQuery(from, to));
            Set<String> updated = new HashSet<>();
            for (VCalendarDay day : days) {
                ArrayList<VBaseEvent> events = day.getEvents();
                for (VBaseEvent event : events) {
                    // Only events that already carry notification ids are updated, each once
                    // (a recurring event is listed on every day it falls on).
                    if (!event.getNotificationIds().equals("") && updated.add(event.getPk_pkey())) {
                        repository.updateEvent(new EventUpdateRequest(event));
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The fields repository, date and idGenerator are only assigned here, and the helpers read them, so
     * they must be set before showNotification runs. The notification is posted first and the
     * stored id is swapped afterwards. If posting throws, the recurring update is skipped and the
     * failure is only logged.
     */
    protected void handleIntent(Intent intent) {
        try {
            repository = EventRepositoryFactory.create(getBaseContext());
            date = Clock.now();
            String eventId = intent.getStringExtra("EVENT_ID");
            // -1 marks an intent without a notification id, and it is still used as the request
            // code and notify id.
            int notificationId = intent.getIntExtra("NOTIFICATION_ID", -1);
            // The event key comes from the intent as a string and is resolved through
            // EventScheduler, not through the repository field.
            VBaseEvent event = EventScheduler.loadEvent(getBaseContext(), eventId);
            idGenerator = new NotificationIdGenerator(getApplicationContext());
            showNotification(event, notificationId);
            handleRecurringEvent(event, notificationId);
        } catch (Exception exception) {
            Log.e("UI_ERROR", Log.getStackTraceString(exception));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context with the preferred language makes every getString and resource
        // lookup in this service return text in that language.
        super.attachBaseContext(ContextLocaleWrapper.wrap(newBase, new LanguageHelper(new PreferenceSettings(newBase)).getCurrentLanguage()));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Must run before either branch, because the day, name-day and launcher-icon helpers read
        // it.
        preferences = new PreferenceSettings(getApplicationContext());
        // Work enqueued after a device boot sets this extra, and it refreshes stored events
        // instead of posting a notification.
        if (intent.getBooleanExtra("IS_INTENT_ACTION_BOOT", false))
            notifyUpcomingEvents();
        else
            handleIntent(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // From Android 8 on, JobScheduler binds the service to hand it the enqueued work.
        return super.onBind(intent);
    }
}
