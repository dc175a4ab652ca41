package app.tiny.calendar.ui.helpers;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import app.ui.listeners.TermsListener;

/**
 * Loads the interstitial ad. Every language shares the one ad unit.
 */
public class InterstitialLoader {

    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Returns the loading ad; when it closes after being shown, the listener's onDone runs.
     */
    public static InterstitialAd load(Context context, String language, final TermsListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                listener.onDone();
            }
        });
        interstitialAd.loadAd(BannerAdLoader.buildRequest(context));
        return interstitialAd;
    }
}
