package app.tiny.calendar.billing;

/**
 * The premium subscription as the app sees it. Only a purchase the billing service reports makes the
 * user premium.
 */
public interface BillingManager {

    /**
     * Hears that the premium state has changed.
     */
    interface BillingListener {
        void onBillingRefresh();
    }

    void connect();

    /**
     * Adds a listener for changes of the premium state.
     */
    void addListener(BillingListener listener);

    /**
     * Sets the listener for the purchase flow; it hears the changes too, once even when also added.
     */
    void setListener(BillingListener listener);

    boolean isReady();

    boolean isPremium();

    void queryPurchases();

    void launchPurchase();
}
