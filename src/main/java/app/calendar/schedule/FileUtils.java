package app.calendar.schedule;

import java.io.File;

/**
 * Checks on an event's image, which is a file path; an associator is a path or a colour number.
 */
public class FileUtils {

    public static boolean isEmpty(String path) {
        return path == null || path.equals("");
    }

    public static boolean isFilePath(String associator) {
        return associator != null && associator.contains(File.separator);
    }
}
