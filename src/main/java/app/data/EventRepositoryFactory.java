package app.data;

import android.content.Context;

/**
 * Gives the event repository over the app's SQLite store.
 */
public class EventRepositoryFactory {

    public static EventRepository create(Context context) {
        return new StoredEventRepository(context);
    }
}
