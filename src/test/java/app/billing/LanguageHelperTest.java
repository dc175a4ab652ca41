/*
 * Robolectric tests of how LanguageHelper picks the app language from the device locale and the
 * stored setting, and of ContextLocaleWrapper resolving strings in a chosen language. Each test
 * changes the JVM default locale. The @After hook puts back the locale captured when the test
 * instance was made, so later tests are unaffected.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.prefs.PreferenceSettings;

import com.zallerel.no.tinycalendar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageHelperTest {

    private final Locale deviceLocale = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void firstStartTakesTheDeviceLanguageAndWrapsResourcesInIt() {
        Locale.setDefault(new Locale("no", "NO"));
        PreferenceSettings settings = new PreferenceSettings(context);

        String language = new LanguageHelper(settings).getCurrentLanguage();

        assertEquals("no", language);
        // Reading the current language also stores it in the settings, so the first start fixes
        // the choice.
        assertEquals("no", settings.getLanguageIso());
        assertEquals("Mandag", ContextLocaleWrapper.wrap(context, language).getString(R.string.monday));
        // Both wrappers come from the same context, so the wrapper's language decides the string,
        // not the default locale.
        assertEquals("Monday", ContextLocaleWrapper.wrap(context, "en").getString(R.string.monday));
    }

    @Test
    public void aLanguageTheCalendarLacksFallsBackToEnglishUntilTheAppIsInitialized() {
        PreferenceSettings settings = new PreferenceSettings(context);
        Locale.setDefault(Locale.GERMANY);
        // German is not offered, so the pick falls back to English.
        assertEquals("en", new LanguageHelper(settings).getCurrentLanguage());

        settings.markAppInitialized();
        Locale.setDefault(new Locale("no"));
        // Once the app is marked initialized, the English fallback stays even though the device
        // now reports Norwegian, which is supported.
        assertEquals("en", new LanguageHelper(settings).getCurrentLanguage());
    }
}
