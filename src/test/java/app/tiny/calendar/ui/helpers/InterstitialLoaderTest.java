/*
 * Checks two ad helpers. InterstitialLoader.load returns an interstitial that is already loaded
 * and calls the given TermsListener's onDone when the ad is shown. BannerAdLoader.buildRequest
 * adds the AdMob "npa" extra of "1" only after the personalized-ads preference has been turned
 * off.
 */
package app.tiny.calendar.ui.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.PreferenceSettings;
import app.ui.listeners.TermsListener;

@RunWith(RobolectricTestRunner.class)
public class InterstitialLoaderTest {

    /**
     * Counts onDone calls. It is zero after loading, which shows that only showing the ad calls
     * it.
     */
    private int closes;

    @Test
    public void shownAdCallsOnDoneWhenItCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        InterstitialAd ad = InterstitialLoader.load(activity, "no", new TermsListener() {
            @Override
            public void onDone() {
                closes++;
            }
        });
        assertTrue(ad.isLoaded());
        assertEquals(0, closes);

        ad.show();

        assertEquals(1, closes);
    }

    @Test
    public void lessRelevantAdsChoiceMarksTheAdRequestsNonPersonalized() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Before any choice the AdMob extras bundle has no "npa" key, so getString returns null.
        assertNull(BannerAdLoader.buildRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // Only the stored preference changes between the two requests, so the extra comes from the
        // settings read inside buildRequest.
        new PreferenceSettings(activity).setShouldShowPersonalizedAds(false);

        assertEquals("1", BannerAdLoader.buildRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}
