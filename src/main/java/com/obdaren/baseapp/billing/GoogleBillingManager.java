/*
 * Wraps a Play Billing client for one activity. The constructor starts connecting, and every
 * query, purchase flow or consume goes through executeServiceRequest, which either runs it at once
 * or queues it in mPendingRequests until setup succeeds. On a successful setup the listener hears
 * the result first, then queryPurchases runs, then the queued requests run in the order they were
 * added. Purchases from queryPurchases and from the client's own onPurchasesUpdated both pass
 * verifiedPurchases before reaching the BillingUpdatesListener. mPendingRequests is also the lock
 * for the two connection flags, and destroy empties it before ending the connection.
 */
package com.obdaren.baseapp.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the connection to Google Play Billing. Requests made before the connection is up wait for it;
 * every purchase handed on has passed GoogleBillingSecurity.verifyPurchase with the given key.
 */
public class GoogleBillingManager implements PurchasesUpdatedListener {

    /**
     * onBillingClientSetupFinished gets every setup result, failures included. onPurchasesUpdated
     * gets only purchases that verified, possibly an empty list, together with the unfiltered
     * response code.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished(int resultCode);
        void onConsumeFinished(String token, int result);
        void onPurchasesUpdated(List<Purchase> purchases, int resultCode);
    }

    /**
     * The log tag comes from the caller, so billing lines appear under the host's own tag.
     */
    private final String TAG;
    private final Activity mActivity;
    private final String mBase64PublicKey;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * Requests waiting for a connection. The list is also the monitor that guards
     * mIsServiceConnected and mIsConnecting.
     */
    private final List<Runnable> mPendingRequests = new ArrayList<Runnable>();
    private boolean mIsServiceConnected = false;
    /**
     * While a connection is in flight, this stops executeServiceRequest from starting a second
     * one.
     */
    private boolean mIsConnecting = false;
    /**
     * This field is volatile because billing callbacks and destroy write it and
     * getBillingClientResponseCode reads it without the lock. It reads SERVICE_DISCONNECTED until
     * the first setup result arrives.
     */
    private volatile int mBillingClientResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED;

    public GoogleBillingManager(Activity activity, String base64PublicKey, String logTag, BillingUpdatesListener updatesListener, boolean isDebug) {
        TAG = logTag;
        mActivity = activity;
        mBase64PublicKey = base64PublicKey;
        mBillingUpdatesListener = updatesListener;
        // This object is the client's purchase listener. Connecting starts here, so requests made
        // right after construction are queued rather than started again.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        Log.d(TAG, "Starting billing setup.");
        startServiceConnection();
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    private void startServiceConnection() {
        // The flag is set before startConnection, so a request that arrives while connecting only
        // queues.
        mIsConnecting = true;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d(TAG, "Billing setup finished, responseCode=" + responseCode);
                // The code is stored before the listener is told, so getBillingClientResponseCode
                // already shows it inside that callback.
                mBillingClientResponseCode = responseCode;
                boolean connected = responseCode == BillingClient.BillingResponse.OK;
                // The queue is copied under the lock and the copy runs outside it. The client is
                // then never called while holding the lock, and requests re-entering
                // executeServiceRequest run directly. On a failed setup the queue is kept, and the
                // next executeServiceRequest reconnects and runs them then.
                List<Runnable> requests = new ArrayList<Runnable>();
                synchronized (mPendingRequests) {
                    mIsConnecting = false;
                    mIsServiceConnected = connected;
                    if (connected) {
                        requests.addAll(mPendingRequests);
                        mPendingRequests.clear();
                    }
                }
                // The order is listener, then queryPurchases, then queued requests. queryPurchases
                // runs at once here because the flag is already set.
                mBillingUpdatesListener.onBillingClientSetupFinished(responseCode);
                if (connected) {
                    queryPurchases();
                    for (Runnable request : requests) {
                        request.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected.");
                // Clearing both flags makes the next request queue and reconnect. Requests already
                // queued stay queued.
                synchronized (mPendingRequests) {
                    mIsConnecting = false;
                    mIsServiceConnected = false;
                }
                mBillingClientResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED;
            }
        });
    }

    /** Runs the request now when connected; else keeps it until the connection is up, connecting if need be. */
    private void executeServiceRequest(Runnable request) {
        // Example: two calls before the first setup finishes both queue, and neither starts a
        // connection, because the constructor's connection is in flight. After a disconnect, the
        // first call queues and connects, and the second only queues.
        synchronized (mPendingRequests) {
            if (!mIsServiceConnected) {
                mPendingRequests.add(request);
                if (!mIsConnecting) {
                    startServiceConnection();
                }
                return;
            }
        }
        // Run outside the lock, as in onBillingSetupFinished.
        request.run();
    }

    /**
     * The details answer goes straight to the caller's listener, not through
     * BillingUpdatesListener or verification.
     */
    public void querySkuDetailsAsync(final String skuType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    /** Queries in-app purchases, then subscriptions, and hands the verified ones on with the response code. */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Subscriptions are queried only if the in-app query succeeded, and the code
                // passed on is the last query's code. If INAPP is OK and SUBS fails, the in-app
                // purchases go with the SUBS failure code. If INAPP fails, the list is empty and
                // carries the INAPP code.
                List<Purchase> purchases = new ArrayList<Purchase>();
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
                    purchases.addAll(result.getPurchasesList());
                    result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
                        purchases.addAll(result.getPurchasesList());
                    }
                }
                Log.d(TAG, "queryPurchases responseCode=" + result.getResponseCode());
                mBillingUpdatesListener.onPurchasesUpdated(verifiedPurchases(purchases), result.getResponseCode());
            }
        });
    }

    public void initiatePurchaseFlow(final String sku, final String skuType, final String uid) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // uid goes to the store as the account id.
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).setAccountId(uid).build();
                // The launch code is only logged. The purchase outcome arrives later through
                // onPurchasesUpdated.
                int responseCode = mBillingClient.launchBillingFlow(mActivity, params);
                Log.d(TAG, "launchBillingFlow responseCode=" + responseCode);
            }
        });
    }

    public void consumeAsync(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String token) {
                        // The client's result and token are passed on unchanged.
                        mBillingUpdatesListener.onConsumeFinished(token, responseCode);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated responseCode=" + responseCode);
        mBillingUpdatesListener.onPurchasesUpdated(verifiedPurchases(purchases), responseCode);
    }

    /**
     * Order is kept. An IOException from verification counts as invalid, so a key the verifier
     * cannot read drops every purchase instead of throwing.
     */
    private List<Purchase> verifiedPurchases(List<Purchase> purchases) {
        List<Purchase> verified = new ArrayList<Purchase>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                boolean valid;
                try {
                    valid = GoogleBillingSecurity.verifyPurchase(mBase64PublicKey, purchase.getOriginalJson(), purchase.getSignature());
                } catch (IOException e) {
                    Log.e(TAG, "Purchase verification error: " + e.getMessage());
                    valid = false;
                }
                if (valid) {
                    verified.add(purchase);
                } else {
                    Log.i(TAG, "Skipping purchase with a bad signature: " + purchase.getOrderId());
                }
            }
        }
        return verified;
    }

    public void destroy() {
        Log.d(TAG, "Destroying the billing manager.");
        synchronized (mPendingRequests) {
            // The queue is emptied first, so nothing queued can run after destroy.
            mPendingRequests.clear();
            mIsServiceConnected = false;
        }
        mBillingClient.endConnection();
        mBillingClientResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED;
    }
}
