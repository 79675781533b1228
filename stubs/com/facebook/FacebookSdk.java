// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk), which no reachable registry serves whole.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * Null before sdkInitialize here; the SDK throws instead.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
