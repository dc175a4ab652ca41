package app.tiny.calendar.ui.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app store: this app's page to rate it, and the list of the other apps.
 */
public class ExternalLinks {

    private static void openMarket(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    public static void openRate(Context context) {
        openMarket(context, "market://details?id=com.example.no.tinycalendar");
    }

    public static void openOtherApps(Context context) {
        openMarket(context, "market://search?q=pub:com.example");
    }
}
