// Stand-in for the Google Play Billing Library 1.x (not served): told when the store's connection changes.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
