package app.logging;

import android.util.Log;

/**
 * Writes a caught error to the log.
 */
public class ErrorLogger {
    public static void log(Throwable error) {
        Log.e("TinyCalendar", error.getMessage(), error);
    }
}
