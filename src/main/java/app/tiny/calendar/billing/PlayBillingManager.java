/*
 * connect starts the billing client, and its setup callback queries the subscription purchases.
 * When a purchase flow finishes, the purchases are also queried again instead of its own list
 * being used. The premium flag lives only in memory, starts false and is changed only by
 * queryPurchases. queryPurchases then notifies the added listeners and the set listener.
 */
package app.tiny.calendar.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

import app.data.EventRepository;
import app.prefs.AppSettings;

/**
 * Buys and checks the premium subscription through Google Play billing. The user is premium only while
 * the billing client reports a purchase of the subscription; nothing is stored that could stand in for
 * it.
 */
public class PlayBillingManager implements BillingManager, BillingClientStateListener, PurchasesUpdatedListener {

    private static final String TAG = PlayBillingManager.class.getName();

    /**
     * The same id selects the purchase to look for in queryPurchases and the product bought in
     * launchPurchase.
     */
    static final String SUBSCRIPTION_SKU = "premium_subscription";

    private final Activity activity;
    private final BillingClient billingClient;
    /**
     * Each listener is added at most once, decided by equals, and this class never removes any.
     */
    private final List<BillingListener> listeners = new ArrayList<>();
    private BillingListener listener;
    /**
     * Stays false until a successful query finds the subscription.
     */
    private boolean premium;

    public PlayBillingManager(Activity activity, EventRepository repository, AppSettings settings) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
    }

    @Override
    public void connect() {
        billingClient.startConnection(this);
    }

    @Override
    public void addListener(BillingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        return billingClient.isReady();
    }

    @Override
    public boolean isPremium() {
        return premium;
    }

    /**
     * Reads the purchases on record; listeners hear onBillingRefresh when the premium state changes.
     */
    @Override
    public void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        // On a failed query premium keeps its last value and no listener is called.
        if (result.getResponseCode() != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "queryPurchases failed: " + result.getResponseCode());
            return;
        }
        boolean subscribed = false;
        // One matching purchase is enough: with two purchases of which one has the subscription
        // SKU, subscribed ends true, and other SKUs are ignored.
        for (Purchase purchase : result.getPurchasesList()) {
            if (SUBSCRIPTION_SKU.equals(purchase.getSku())) {
                subscribed = true;
            }
        }
        // Listeners hear only changes; a first query that finds nothing leaves premium false and
        // calls nobody.
        if (subscribed != premium) {
            premium = subscribed;
            notifyListeners();
        }
    }

    @Override
    public void launchPurchase() {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(SUBSCRIPTION_SKU)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        // The outcome of the flow arrives later in onPurchasesUpdated; only a failure to start it
        // is logged here.
        int responseCode = billingClient.launchBillingFlow(activity, params);
        if (responseCode != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "launchBillingFlow failed: " + responseCode);
        }
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        // Purchases are only read after a successful setup; if setup fails, premium stays as it
        // was.
        if (responseCode == BillingClient.BillingResponse.OK) {
            queryPurchases();
        } else {
            Log.w(TAG, "Billing setup failed: " + responseCode);
        }
    }

    /**
     * A finished purchase is taken from the purchases on record, like any other.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // The passed list is not read, and non-OK codes change nothing.
        if (responseCode == BillingClient.BillingResponse.OK) {
            queryPurchases();
        }
    }

    private void notifyListeners() {
        for (BillingListener each : listeners) {
            each.onBillingRefresh();
        }
        // The contains check, using equals, keeps a listener that is also in the list from hearing
        // the same change twice.
        if (listener != null && !listeners.contains(listener)) {
            listener.onBillingRefresh();
        }
    }
}
