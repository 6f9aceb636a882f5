package com.prirovio.securevpo.billing;

import com.prirovio.securevpo.activities.BillingSetupListener;

/**
 * Stand-in for the app store's billing service, which cannot be had here. It tells its listener
 * that there is no subscription, unless a test's own call has set one.
 */
public class BillingService {
    private static boolean subscribed;
    private final BillingSetupListener listener;

    public BillingService(BillingSetupListener listener) {
        this.listener = listener;
    }

    /** For tests only: what the next connections answer. */
    public static void setSubscribedForTest(boolean value) {
        subscribed = value;
    }

    public void startConnection() {
        listener.onSubUpdate(subscribed);
    }
}
