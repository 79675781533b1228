// Part of the stand-in for the Google Play Billing Library (not served; this class is the stand-in's own): the one
// store of this process behind every BillingClient. It holds the product catalogue and the user's owned purchases,
// both empty until the example or a test adds to them. It answers unpaid: a purchase flow never buys anything, and
// only a test's own call adds an owned purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BillingStore {
    private static final List<SkuDetails> catalogue = new ArrayList<SkuDetails>();
    private static final Map<String, List<Purchase>> owned = new HashMap<String, List<Purchase>>();

    private BillingStore() {
    }

    public static synchronized void addProduct(SkuDetails details) {
        catalogue.add(details);
    }

    public static synchronized void addOwnedPurchase(String skuType, Purchase purchase) {
        ownedOfType(skuType).add(purchase);
    }

    static synchronized List<SkuDetails> details(String skuType, List<String> skus) {
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (SkuDetails details : catalogue) {
            if (details.getType().equals(skuType) && skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized boolean holds(String sku, String skuType) {
        return !details(skuType, Collections.singletonList(sku)).isEmpty();
    }

    static synchronized List<Purchase> owned(String skuType) {
        return new ArrayList<Purchase>(ownedOfType(skuType));
    }

    static synchronized boolean consume(String purchaseToken) {
        for (List<Purchase> purchases : owned.values()) {
            for (Iterator<Purchase> it = purchases.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(purchaseToken)) {
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Purchase> ownedOfType(String skuType) {
        List<Purchase> purchases = owned.get(skuType);
        if (purchases == null) {
            purchases = new ArrayList<Purchase>();
            owned.put(skuType, purchases);
        }
        return purchases;
    }
}
