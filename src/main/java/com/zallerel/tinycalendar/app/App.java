/*
 * The application object wraps its base context in the language from saved preferences and starts
 * ACRA crash reporting, which shows a toast on a crash. attachBaseContext runs before onCreate, so
 * the localized context exists first. The static instance is set only in onCreate, so
 * getAppContext throws a NullPointerException if called before that.
 */
package com.zallerel.tinycalendar.app;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import app.billing.ContextLocaleWrapper;
import app.billing.LanguageHelper;
import app.prefs.PreferenceSettings;

import com.zallerel.no.tinycalendar.R;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(mode = ReportingInteractionMode.TOAST,
		resToastText = R.string.crash_toast_text
)
public class App extends MultiDexApplication {

	private Context localizedContext;
    private static App instance;

	public static App getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return App.getInstance().getLocalizedContext();
	}

	@Override
	protected void attachBaseContext(Context base) {
        // The same wrapped context is stored and handed to the superclass. ACRA.init follows, so
        // it runs on an application whose base context is already attached.
        super.attachBaseContext(localizedContext = ContextLocaleWrapper.wrap(base, new LanguageHelper(new PreferenceSettings(base)).getCurrentLanguage()));
        ACRA.init(this);
	}

	public Context getLocalizedContext() {
		return localizedContext;
	}

	/**
	 * Replaces the context that getAppContext returns from then on.
	 */
	public void setLocalizedContext(Context localizedContext) {
		this.localizedContext = localizedContext;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        instance = this;

    }
}
