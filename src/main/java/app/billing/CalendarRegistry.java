package app.billing;

/**
 * Finds the calendar of a country code.
 */
public class CalendarRegistry {

    private static NorwayCalendar norway;

    /**
     * "no" gives the Norwegian calendar; any other code, null included, an EmptyCountryCalendar.
     */
    public static synchronized CountryCalendar forCountry(String code) {
        if ("no".equalsIgnoreCase(code)) {
            if (norway == null) {
                norway = new NorwayCalendar();
            }
            return norway;
        }
        return new EmptyCountryCalendar();
    }
}
