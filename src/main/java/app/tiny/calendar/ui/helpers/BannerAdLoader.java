package app.tiny.calendar.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.prefs.PreferenceSettings;

/**
 * Places the banner ad in its container. Every language shares the one ad unit.
 */
public class BannerAdLoader {

    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Replaces what the container shows with a loading banner and returns it; premium users get none.
     */
    public static AdView load(Activity activity, String language, boolean isPremium, ViewGroup container) {
        if (isPremium) {
            return null;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.loadAd(buildRequest(activity));
        return adView;
    }

    /**
     * Users who chose non-personalized ads in the consent dialog get requests marked "npa".
     */
    static AdRequest buildRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!new PreferenceSettings(context).shouldShowPersonalizedAds()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
