package app.core.calendar.data.holidays.records;

import java.util.Date;
import java.util.Map;

/**
 * A note on a day: its date and its text in each language (language code to text).
 */
public class DayNote {
    private final Date date;
    private final Map<String, String> names;

    public DayNote(Date date, Map<String, String> names) {
        this.date = date;
        this.names = names;
    }

    public Date getDate() {
        return date;
    }

    public Map<String, String> getNames() {
        return names;
    }
}
