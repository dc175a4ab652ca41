// Stand-in for the Google Play Billing Library's PurchasesUpdatedListener, written for this project:
// the billing service is not rebuilt.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
