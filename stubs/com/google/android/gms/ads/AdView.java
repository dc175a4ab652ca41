// Stand-in for Google Mobile Ads' AdView (the banner), written for this project: the ad service is not
// rebuilt. A loaded banner is a plain grey strip with the word "Ad" where the real banner would go.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdView extends TextView {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        Log.i("Ads", "Banner " + adUnitId + " loaded, extras " + request.getNetworkExtrasBundle(AdMobAdapter.class));
        float density = getResources().getDisplayMetrics().density;
        setHeight(Math.round(adSize.getHeight() * density));
        setBackgroundColor(Color.LTGRAY);
        setText("Ad");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        setText(null);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
