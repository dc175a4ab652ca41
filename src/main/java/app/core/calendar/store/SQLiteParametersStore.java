/*
 * Maps calendar events and one parameters record between model objects and four SQLite tables, all
 * reached through a single shared SQLiteOpenHelper that builds the schema from a raw resource when
 * the database is first created. Each range query builds a WHERE clause with bound arguments and
 * hands it to a per-table query helper. That helper walks the cursor, fills the shared event
 * fields through readEvent and then reads the table's own columns. Each insert or update turns a
 * model into ContentValues through toValues, writes it, then reads the row back by id, so the
 * caller receives the row as the database holds it.
 */
package app.core.calendar.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.calendar.model.Event;
import app.core.calendar.model.Parameters;
import app.core.calendar.model.SingleEvent;
import app.core.calendar.model.StoredDateEvent;
import app.core.calendar.model.StoredWeeklyEvent;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.common.enums.EventType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/**
 * ParametersStore in the app's SQLite database "events.db", created from res/raw/events_schema.sql.
 * Dates and times are stored as milliseconds, booleans as 0 and 1.
 */
public class SQLiteParametersStore implements ParametersStore {
    private static final String DATE_EVENTS = "date_events";
    private static final String WEEKLY_EVENTS = "weekly_events";
    private static final String SINGLE_EVENTS = "single_events";
    private static final String PARAMETERS = "parameters";

    /**
     * Context the shared helper was built for; getHelper compares it by identity, not with equals.
     */
    private static Context openedFor;
    /**
     * Process-wide helper handed to every store instance; read and replaced only inside the
     * synchronized getHelper.
     */
    private static SQLiteOpenHelper openHelper;

    private final SQLiteOpenHelper helper;

    public SQLiteParametersStore(Context context) {
        // The application context is passed so that every store built in the process offers the
        // same Context object and reuses one helper, and the static field holds no activity.
        helper = getHelper(context.getApplicationContext());
    }

    /**
     * One helper, and so one connection, for the whole app.
     */
    private static synchronized SQLiteOpenHelper getHelper(final Context context) {
        // A new helper is built only when a different Context object arrives; it then replaces the
        // previous one for all later calls.
        if (openedFor != context) {
            openedFor = context;
            // Database version 1; SQLiteOpenHelper calls onCreate once, when it opens a database
            // file that does not exist yet.
            openHelper = new SQLiteOpenHelper(context, "events.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    InputStream in = context.getResources().openRawResource(R.raw.events_schema);
                    // The \A delimiter matches only at the start of the input, so next() returns
                    // the whole resource as one string.
                    String schema = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    // execSQL runs one statement per call, so the script is split on ';'. This
                    // requires that no statement hold a semicolon inside it, such as in a string
                    // literal or a trigger body.
                    for (String statement : schema.split(";")) {
                        // Skips the blank piece after the last semicolon and any whitespace-only
                        // piece between statements.
                        if (!statement.trim().isEmpty()) {
                            db.execSQL(statement);
                        }
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return openHelper;
    }

    @Override
    public List<StoredDateEvent> getDailyEvents(int startMonth, int startDay, int stopMonth, int stopDay) {
        // A daily event falls on every day, so only its type is asked for.
        return queryDateEvents("event_type = ?", EventType.RecurrentDailyEvent.toString());
    }

    @Override
    public List<StoredDateEvent> getMonthlyEvents(int startMonth, int startDay, int stopMonth, int stopDay) {
        String type = EventType.RecurrentMonthlyEvent.toString();
        // When the range spans months, every monthly event is returned: for 28 Jan to 3 Feb both
        // day 30 and day 2 lie inside, and no single day interval covers both.
        if (startMonth != stopMonth) {
            return queryDateEvents("event_type = ?", type);
        }
        // Within one month BETWEEN is inclusive, so for days 5 to 12 a stored day of 5 or 12
        // matches. The bounds go in as strings because rawQuery binds only String arguments.
        return queryDateEvents("event_type = ? AND day BETWEEN ? AND ?", type,
                Integer.toString(startDay), Integer.toString(stopDay));
    }

    /**
     * Month and day are compared as month * 100 + day; a range over the new year wraps.
     */
    @Override
    public List<StoredDateEvent> getYearlyEvents(int startMonth, int startDay, int stopMonth, int stopDay) {
        String type = EventType.RecurrentYearlyEvent.toString();
        // Month and day fold into one sortable key because day stays below 100: 20 December gives
        // 12 * 100 + 20 = 1220, and 10 January gives 110.
        int start = startMonth * 100 + startDay;
        int stop = stopMonth * 100 + stopDay;
        // If start <= stop, e.g. 301 to 331, a row must satisfy both bounds. If the range crosses
        // the new year, e.g. 1220 to 110, either bound is enough: 1225 passes the first test, 105
        // the second, and 615 neither.
        String operator = start <= stop ? "AND" : "OR";
        // The bounds arrive as text. CAST turns each into an integer so the computed key is
        // compared as a number; in SQLite an integer expression compared with text is not compared
        // numerically.
        return queryDateEvents("event_type = ? AND (month * 100 + day >= CAST(? AS INTEGER) " + operator
                        + " month * 100 + day <= CAST(? AS INTEGER))",
                type, Integer.toString(start), Integer.toString(stop));
    }

    @Override
    public List<StoredWeeklyEvent> getWeeklyEvents(Date start, Date stop) {
        // Overlap test: the event starts on or before the range's stop, and it either has no end
        // or ends on or after the range's start. The stop value comes first because it fills the
        // first '?'.
        return queryWeeklyEvents("start_date <= ? AND (end_date IS NULL OR end_date >= ?)",
                Long.toString(stop.getTime()), Long.toString(start.getTime()));
    }

    @Override
    public List<SingleEvent> getSingleEvents(Date start, Date stop) {
        // The same overlap test without the open-end case: in SQL a row whose end_date is NULL
        // fails end_date >= ?, so it is not returned here.
        return querySingleEvents("start_date <= ? AND end_date >= ?",
                Long.toString(stop.getTime()), Long.toString(start.getTime()));
    }

    @Override
    public StoredDateEvent findTimedEvent(String id) {
        List<StoredDateEvent> events = queryDateEvents("id = ?", id);
        // When no row has the id this gives null; when several share it, the first row the cursor
        // yields is returned.
        return events.isEmpty() ? null : events.get(0);
    }

    @Override
    public StoredDateEvent insertTimedEvent(StoredDateEvent event) {
        // insertOrThrow throws SQLException when the row is rejected, e.g. by a constraint in the
        // schema, rather than returning -1 as insert does.
        helper.getWritableDatabase().insertOrThrow(DATE_EVENTS, null, toValues(event));
        // The row is read back so the caller gets the stored state rather than its own object.
        return findTimedEvent(event.getId());
    }

    @Override
    public StoredDateEvent updateTimedEvent(StoredDateEvent event) {
        // If no row has this id, update changes nothing and the read-back returns null.
        helper.getWritableDatabase().update(DATE_EVENTS, toValues(event), "id = ?", new String[]{event.getId()});
        return findTimedEvent(event.getId());
    }

    @Override
    public void deleteTimedEvent(String id) {
        helper.getWritableDatabase().delete(DATE_EVENTS, "id = ?", new String[]{id});
    }

    @Override
    public StoredWeeklyEvent findWeeklyEvent(String id) {
        List<StoredWeeklyEvent> events = queryWeeklyEvents("id = ?", id);
        return events.isEmpty() ? null : events.get(0);
    }

    @Override
    public StoredWeeklyEvent insertWeeklyEvent(StoredWeeklyEvent event) {
        helper.getWritableDatabase().insertOrThrow(WEEKLY_EVENTS, null, toValues(event));
        return findWeeklyEvent(event.getId());
    }

    @Override
    public StoredWeeklyEvent updateWeeklyEvent(StoredWeeklyEvent event) {
        helper.getWritableDatabase().update(WEEKLY_EVENTS, toValues(event), "id = ?", new String[]{event.getId()});
        return findWeeklyEvent(event.getId());
    }

    @Override
    public SingleEvent findSingleEvent(String id) {
        List<SingleEvent> events = querySingleEvents("id = ?", id);
        return events.isEmpty() ? null : events.get(0);
    }

    @Override
    public Parameters findParameters(String id) {
        // The id is a bound argument, so its text is never spliced into the SQL.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM " + PARAMETERS + " WHERE id = ?",
                new String[]{id});
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            Parameters parameters = new Parameters();
            parameters.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
            // Only a stored 1 reads as true; 0 and any other value read as false.
            parameters.setRemindUser(getInt(cursor, "remind_user") == 1);
            parameters.setIntParameter(getInt(cursor, "int_parameter"));
            parameters.setDateParameter(getDate(cursor, "date_parameter"));
            return parameters;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Parameters insertParameters(Parameters parameters) {
        helper.getWritableDatabase().insertOrThrow(PARAMETERS, null, toValues(parameters));
        return findParameters(parameters.getId());
    }

    @Override
    public Parameters updateParameters(Parameters parameters) {
        helper.getWritableDatabase().update(PARAMETERS, toValues(parameters), "id = ?",
                new String[]{parameters.getId()});
        return findParameters(parameters.getId());
    }

    private List<StoredDateEvent> queryDateEvents(String where, String... args) {
        List<StoredDateEvent> events = new ArrayList<>();
        // The table name is a constant. The WHERE text comes only from this class's own methods,
        // and they pass every value as a bound argument.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM " + DATE_EVENTS + " WHERE " + where, args);
        try {
            while (cursor.moveToNext()) {
                StoredDateEvent event = new StoredDateEvent();
                readEvent(cursor, event);
                event.setEventTypeName(getString(cursor, "event_type"));
                event.setMonth(getInt(cursor, "month"));
                event.setDay(getInt(cursor, "day"));
                events.add(event);
            }
        } finally {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws
            // IllegalArgumentException for a missing column.
            cursor.close();
        }
        return events;
    }

    private List<StoredWeeklyEvent> queryWeeklyEvents(String where, String... args) {
        List<StoredWeeklyEvent> events = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM " + WEEKLY_EVENTS + " WHERE " + where, args);
        try {
            while (cursor.moveToNext()) {
                StoredWeeklyEvent event = new StoredWeeklyEvent();
                readEvent(cursor, event);
                event.setWeekdays(getString(cursor, "weekdays"));
                event.setWeekFrequency(getInt(cursor, "week_frequency"));
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    private List<SingleEvent> querySingleEvents(String where, String... args) {
        List<SingleEvent> events = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM " + SINGLE_EVENTS + " WHERE " + where, args);
        try {
            while (cursor.moveToNext()) {
                SingleEvent event = new SingleEvent();
                readEvent(cursor, event);
                // Stored as 0 or 1; only 1 reads as excluded.
                event.setExcluded(getInt(cursor, "excluded") == 1);
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /**
     * Fills the columns all three event tables share. Each query helper calls it before reading
     * its table's own columns.
     */
    private void readEvent(Cursor cursor, Event event) {
        event.setId(getString(cursor, "id"));
        event.setParentId(getString(cursor, "parent_id"));
        event.setReplacedEventId(getString(cursor, "replaced_event_id"));
        event.setHeader(getString(cursor, "header"));
        event.setDescription(getString(cursor, "description"));
        event.setColor(getInt(cursor, "color"));
        event.setImage(getString(cursor, "image"));
        // getDate turns a NULL column into a null Date instead of a Date at epoch zero.
        event.setStartDate(getDate(cursor, "start_date"));
        event.setEndDate(getDate(cursor, "end_date"));
        // Times are read directly as longs, without the NULL check that getDate applies to dates.
        event.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
        event.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
        event.setOpenEnded(getInt(cursor, "open_ended") == 1);
        event.setRecurrent(getInt(cursor, "recurrent") == 1);
        event.setReminderOption(getInt(cursor, "reminder_option"));
        event.setReminderIds(getString(cursor, "reminder_ids"));
    }

    /**
     * Writes the shared columns, then only the columns of the subtype's own table. The caller
     * chooses the table, so a StoredDateEvent must go to date_events, and so on for the other two.
     */
    private ContentValues toValues(Event event) {
        ContentValues values = new ContentValues();
        values.put("id", event.getId());
        values.put("parent_id", event.getParentId());
        values.put("replaced_event_id", event.getReplacedEventId());
        values.put("header", event.getHeader());
        values.put("description", event.getDescription());
        values.put("color", event.getColor());
        values.put("image", event.getImage());
        // toMillis keeps a missing date as a NULL column instead of failing on getTime.
        values.put("start_date", toMillis(event.getStartDate()));
        values.put("end_date", toMillis(event.getEndDate()));
        values.put("start_time", event.getStartTime());
        values.put("end_time", event.getEndTime());
        values.put("open_ended", event.isOpenEnded() ? 1 : 0);
        values.put("recurrent", event.isRecurrent() ? 1 : 0);
        values.put("reminder_option", event.getReminderOption());
        values.put("reminder_ids", event.getReminderIds());
        // The branches exclude each other; an Event of any other type gets only the shared
        // columns.
        if (event instanceof StoredDateEvent) {
            StoredDateEvent dated = (StoredDateEvent) event;
            values.put("event_type", dated.getEventTypeName());
            values.put("month", dated.getMonth());
            values.put("day", dated.getDay());
        } else if (event instanceof StoredWeeklyEvent) {
            StoredWeeklyEvent weekly = (StoredWeeklyEvent) event;
            values.put("weekdays", weekly.getWeekdays());
            values.put("week_frequency", weekly.getWeekFrequency());
        } else if (event instanceof SingleEvent) {
            values.put("excluded", ((SingleEvent) event).isExcluded() ? 1 : 0);
        }
        return values;
    }

    private ContentValues toValues(Parameters parameters) {
        ContentValues values = new ContentValues();
        values.put("id", parameters.getId());
        values.put("remind_user", parameters.isRemindUser() ? 1 : 0);
        values.put("int_parameter", parameters.getIntParameter());
        values.put("date_parameter", toMillis(parameters.getDateParameter()));
        return values;
    }

    private static Long toMillis(Date date) {
        // Returns a boxed Long so a null date becomes a NULL column; any other date becomes its
        // epoch milliseconds.
        return date == null ? null : date.getTime();
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static Date getDate(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }
}
