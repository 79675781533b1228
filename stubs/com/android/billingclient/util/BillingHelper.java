// Stand-in for the Google Play Billing Library's helper (com.android.billingclient.util.BillingHelper),
// which no reachable registry serves.
package com.android.billingclient.util;

import android.util.Log;

public final class BillingHelper {
    private BillingHelper() {
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
