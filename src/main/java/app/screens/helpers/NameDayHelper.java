/*
 * Builds today's name-day sentence for the given iso code from NameDayCalendar. It picks the
 * singular or plural template and puts the names where the template has an asterisk.
 */
package app.screens.helpers;

import android.content.Context;

import com.zallerel.no.tinycalendar.R;

import app.calendar.core.util.NameDayCalendar;

import java.util.Date;

public class NameDayHelper {

    public static String getNameDayText(Context context, String iso) {
        String nameDayNames = NameDayCalendar.getNamesForDate(new Date(), iso);

        String nameDayText = "";
        if (!nameDayNames.equals("")) {
            if (nameDayNames.contains(",")) {
                // the last separator becomes the localized "and"
                int lastComma = nameDayNames.lastIndexOf(",");
                String andWord = context.getResources().getString(R.string.and);
                nameDayNames = nameDayNames.substring(0, lastComma) + " " + andWord + nameDayNames.substring(lastComma + 1);
                nameDayText =
                        context.getResources().getString(R.string.today_these_people_have_name_day)
                                .replace("*", nameDayNames);
            } else {
                nameDayText = context.getResources().getString(R.string.today_this_person_has_name_day)
                        .replace("*", nameDayNames);
            }
        }
        return nameDayText;
    }

    /**
     * Falls back to the nobody-has-name-day string when getNameDayText returns an empty string.
     */
    public static  String getNameDayTextOrDefault(Context context, String iso) {
        String text = getNameDayText(context, iso);
        if (text.equals(""))
        {
            return context.getResources().getString(R.string.nobody_has_name_day_today);
        }

        return text;
    }
}
