/*
 * Checks PlayBillingManager's premium detection. Before each test a manager is built over a fresh
 * repository and settings, connected, and given one listener that counts refreshes. queryPurchases
 * makes the user premium only for a subscription recorded under SUBSCRIPTION_SKU through
 * BillingClient.recordTestPurchase. It calls the refresh listener only when premium status
 * changes.
 */
package app.tiny.calendar.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.EventRepositoryFactory;
import app.prefs.PreferenceSettings;

@RunWith(RobolectricTestRunner.class)
public class PlayBillingManagerTest {

    private Activity activity;
    private PlayBillingManager billingManager;
    /**
     * Counts onBillingRefresh calls. The listener is registered both through addListener and
     * setListener, and the asserts still expect exactly one refresh per change.
     */
    private int refreshes;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        billingManager = new PlayBillingManager(activity, EventRepositoryFactory.create(activity),
                new PreferenceSettings(activity));
        // connect is called before any query, and the first test asserts isReady right after
        // without idling a looper.
        billingManager.connect();
        BillingManager.BillingListener listener = new BillingManager.BillingListener() {
            @Override
            public void onBillingRefresh() {
                refreshes++;
            }
        };
        // MainActivity both adds and sets itself.
        billingManager.addListener(listener);
        billingManager.setListener(listener);
    }

    @Test
    public void freshUserStaysUnpaidThroughThePurchaseFlow() {
        assertTrue(billingManager.isReady());
        billingManager.queryPurchases();
        assertFalse(billingManager.isPremium());

        // launchPurchase by itself records no purchase, so the following query still finds no
        // premium subscription and triggers no refresh.
        billingManager.launchPurchase();
        billingManager.queryPurchases();

        assertFalse(billingManager.isPremium());
        assertEquals(0, refreshes);
    }

    @Test
    public void recordedSubscriptionMakesPremiumAndRefreshesOnce() {
        BillingClient.recordTestPurchase(activity, BillingClient.SkuType.SUBS,
                PlayBillingManager.SUBSCRIPTION_SKU);

        billingManager.queryPurchases();
        assertTrue(billingManager.isPremium());
        assertEquals(1, refreshes);

        // No change, no refresh: MainActivity restarts itself on each one.
        billingManager.queryPurchases();
        assertEquals(1, refreshes);
    }

    @Test
    public void purchaseOfAnotherProductIsNotPremium() {
        // A subscription under any other product id does not count, so no status change happens
        // and no refresh follows.
        BillingClient.recordTestPurchase(activity, BillingClient.SkuType.SUBS, "another_product");

        billingManager.queryPurchases();

        assertFalse(billingManager.isPremium());
        assertEquals(0, refreshes);
    }
}
