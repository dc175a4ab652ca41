/*
 * Abstract contract that fragments and helpers call on their host activity, covering view
 * visibility, interstitial ad handling, fragment navigation, the drawer and a premium flag. Every
 * method is abstract, so each concrete subclass supplies all of the behaviour and nothing is
 * shared here.
 */
package com.zallerel.tinycalendar.ui.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The host activity as the fragments and helpers see it; MainActivity extends it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract void setSearchVisibility(int visibility);

    public abstract void setNamesDayVisibility(int visibility);

    public abstract boolean canShowInterstitial();

    public abstract void showInterstitialAd();

    public abstract boolean hasInterstitialLoaded();

    public abstract InterstitialAd getInterstitialAd();

    public abstract void showFragment(Fragment fragment);

    public abstract void refreshDrawerList();

    public abstract void onInterstitialClosed();

    public abstract boolean isPremium();

    public abstract void replaceFragment(Fragment fragment);
}
