/*
 * Builds the navigation drawer entries as id, icon and label triples; the ids are what the menu
 * handlers and createPreferredFragment switch on. Which entries appear depends on the premium
 * flag, on whether the month-plus-day view is available and on whether the detailed view is
 * unlocked.
 */
package app.screens.helpers;

import android.app.Activity;

import com.zallerel.no.tinycalendar.R;

import app.tiny.calendar.ui.menu.NavigationMenuItem;

import java.util.ArrayList;

public class MenuItemFactory {

    public static ArrayList<NavigationMenuItem> createMenuItems(Activity activity, boolean isPremium, boolean monthPlusDayAvailable,
                                                                boolean detailedViewUnlocked, String currentLanguage) {
        ArrayList<NavigationMenuItem> items = new ArrayList<NavigationMenuItem>();

        items.add(new NavigationMenuItem(100, R.drawable.ic_menu_item_view_month,
                activity.getResources().getString(R.string.calendar_month_overview_view)));

        // Both labels share id 200, so a tap is handled by id alone whether or not the view is
        // unlocked.
        if (detailedViewUnlocked) {
            items.add(new NavigationMenuItem(200, R.drawable.ic_menu_item_view_detail,
                    activity.getResources().getString(R.string.detailed_calendar_month_view)));
        } else {
            items.add(new NavigationMenuItem(200, R.drawable.ic_menu_item_view_detail,
                    activity.getResources().getString(R.string.unlock_detailed_calendar_month_view)));
        }

        // The month-plus-day entry appears only when monthPlusDayAvailable is true.
        if (monthPlusDayAvailable)
            items.add(new NavigationMenuItem(1300, R.drawable.ic_menu_item_view_month,
                    activity.getResources().getString(R.string.calendar_month_plus_day_overview_view)));


        items.add(new NavigationMenuItem(400, R.drawable.ic_menu_item_settings,
                activity.getResources().getString(R.string.settings)));

        // A non-premium user gets entries 1000, 1100 and 1500, and a premium user gets only 1200.
        // With month-plus-day available, that makes 9 entries without premium and 7 with it.
        if (!isPremium) {
            items.add(new NavigationMenuItem(1000, R.drawable.no_menu_icon,
                    activity.getResources().getString(R.string.buy_premium_version)));
        }

        if (!isPremium) {
            items.add(new NavigationMenuItem(1100, R.drawable.no_menu_icon,
                    activity.getResources().getString(R.string.why_buy_premium_version)));
        }

        if (isPremium) {
            items.add(new NavigationMenuItem(1200, R.drawable.no_menu_icon,
                    activity.getResources().getString(R.string.you_have_the_premium_version)));
        }

        if (!isPremium) {
            items.add(new NavigationMenuItem(1500, R.drawable.no_menu_icon,
                    activity.getResources().getString(R.string.consent)));
        }

        items.add(new NavigationMenuItem(1600, R.drawable.no_menu_icon,
                activity.getResources().getString(R.string.other_apps)));

        items.add(new NavigationMenuItem(1700, R.drawable.no_menu_icon,
                activity.getResources().getString(R.string.rate_app)));

        return items;
    }
}
