package app.core.calendar.data.holidays.records;

import java.util.Date;
import java.util.Map;

/**
 * A holiday or flag day: its date and its name in each language (language code to name).
 */
public class HolidayInfo {
    private final Date date;
    private final Map<String, String> names;

    public HolidayInfo(Date date, Map<String, String> names) {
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
