// Stand-in for the Google Play Billing Library 1.x (not served): receives a consume's result.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
