// Stand-in for the Google Play Billing Library's BillingClientStateListener, written for this project:
// the billing service is not rebuilt.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);
}
