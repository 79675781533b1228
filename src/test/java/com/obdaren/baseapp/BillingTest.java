/*
 * Drives billing through the activity the way the game does and checks what reaches the game, read
 * from UnitySendMessage log lines via received(). BillingStore is a test store stocked once for
 * the class with an in-app "gems" and a subscription "vip"; settle runs the background and main
 * loopers so asynchronous client callbacks arrive. The tests cover setup, product lists asked
 * before or during connecting, a connection dropped mid-query, purchase flows, consume retries,
 * resume and destroy.
 */
package com.obdaren.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obdaren.baseapp.billing.GoogleBillingManager;
import com.obdaren.island.android.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends GameTestSupport {
    /**
     * The activity's log tag, used by logged() counts.
     */
    static final String TAG = "[Aladin]";

    /**
     * Products stay stocked for every test in the class. Owned purchases are added per test.
     */
    @BeforeClass
    public static void stockTheStore() throws Exception {
        BillingStore.addProduct(new SkuDetails("{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"Gems\",\"description\":\"A bag of gems\"}"));
        BillingStore.addProduct(new SkuDetails("{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\",\"title\":\"VIP\",\"description\":\"Monthly VIP\"}"));
    }

    /**
     * This is the order the game uses: init(false), then setup, then settle so callbacks arrive.
     * The activity is returned for chaining.
     */
    static CrazyPlanetInternationalBaseActivity setUpBilling(CrazyPlanetInternationalBaseActivity activity) {
        activity.init(false);
        activity.setup();
        settle(activity);
        return activity;
    }

    static CrazyPlanetInternationalBaseActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void setupConnectsAndQueriesPurchases() {
        CrazyPlanetInternationalBaseActivity activity = launch();
        assertFalse(activity.isSetupComplete());
        setUpBilling(activity);
        // Setup must send exactly two setup-complete messages to the game, each with argument "0".
        assertEquals(Arrays.asList("0", "0"), received("Native.OnSetupComplete"));
        assertTrue(activity.isSetupComplete());
        assertTrue(activity.isSupported());
    }

    @Test
    public void productListAskedBeforeSetupArrivesOnceSetUp() throws Exception {
        CrazyPlanetInternationalBaseActivity activity = launch();
        // This is asked with no init or setup at all. Three skus are asked and two come back in
        // the order asked, with the unknown one left out and the JSON keys in alphabetical order.
        activity.loadProductList("gems,vip,unknown");
        settle(activity);
        JSONArray products = new JSONArray(received("Native.OnProductInfoBack").get(0));
        assertEquals(2, products.length());
        assertEquals("{\"description\":\"A bag of gems\",\"price\":\"$0.99\",\"sku\":\"gems\",\"title\":\"Gems\",\"type\":\"inapp\"}",
                products.getJSONObject(0).toString());
        assertEquals("vip", products.getJSONObject(1).getString("sku"));
        assertEquals("subs", products.getJSONObject(1).getString("type"));
    }

    @Test
    public void productListAskedWhileConnectingWaitsForPurchases() {
        CrazyPlanetInternationalBaseActivity activity = launch();
        activity.init(false);
        activity.setup();
        // This is asked after setup but before the connection callback has run. Exactly one answer
        // is expected.
        activity.loadProductList("gems");
        settle(activity);
        assertEquals(1, received("Native.OnProductInfoBack").size());
    }

    @Test
    public void productListFailureIsReloaded() throws Exception {
        CrazyPlanetInternationalBaseActivity activity = setUpBilling(launch());
        activity.loadProductList("gems");
        // The details query is on its way to the store when the connection drops.
        shadowOf(activity.getBackgroundThreadHandler().getLooper()).idle();
        activity.mGoogleBillingManager.destroy();
        settle(activity);
        assertTrue(received("Native.OnProductInfoBack").isEmpty());
        // The reload is expected after a wall-clock delay, so this polls up to 100 times at 100
        // ms, about ten seconds, before requiring the full gems entry.
        for (int i = 0; i < 100 && received("Native.OnProductInfoBack").isEmpty(); i++) {
            Thread.sleep(100);
            settle(activity);
        }
        assertEquals("[{\"description\":\"A bag of gems\",\"price\":\"$0.99\",\"sku\":\"gems\",\"title\":\"Gems\",\"type\":\"inapp\"}]",
                received("Native.OnProductInfoBack").get(0));
    }

    @Test
    public void purchaseStartsTheFlowAndReportsTheStoresAnswer() {
        CrazyPlanetInternationalBaseActivity activity = launch();
        // No setup is done first. The store must log the flow with account id uid-7, and the game
        // gets ret "2" for the store's answer.
        activity.makePurchase("order-1", "gems", "uid-7", "google", BillingClient.SkuType.INAPP);
        settle(activity);
        assertEquals(1, logged("BillingClient", "launchBillingFlow sku=gems type=inapp accountId=uid-7"));
        assertEquals(Collections.singletonList("{\"ret\":\"2\"}"), received("Native.OnTransactionComplete"));

        activity.makePurchase("order-2", "no-such-sku", "uid-7", "google", BillingClient.SkuType.INAPP);
        settle(activity);
        // An unknown sku is reported to the game as ret "-1".
        assertEquals("{\"ret\":\"-1\"}", received("Native.OnTransactionComplete").get(1));
    }

    @Test
    public void consumeOfOwnedTokenEndsRetriesAndForeignTokenStopsAfterFourCalls() throws Exception {
        // The signature does not verify, but the store still owns the token, so one consume call
        // succeeds.
        BillingStore.addOwnedPurchase(BillingClient.SkuType.INAPP,
                new Purchase("{\"orderId\":\"order-9\",\"productId\":\"gems\",\"purchaseToken\":\"owned-token\"}", "unsigned"));
        CrazyPlanetInternationalBaseActivity activity = setUpBilling(launch());
        activity.consume("owned-token");
        settle(activity);
        assertEquals(1, logged(TAG, "[Android consume]"));
        assertEquals(1, logged(TAG, "Consumption successful"));

        activity.consume("foreign-token");
        settle(activity);
        // The counts add up: 1 call from the owned token plus 4 for the foreign one gives 5. Each
        // of those 4 ends in ITEM_NOT_OWNED, and no fifth attempt is made.
        assertEquals(5, logged(TAG, "[Android consume]"));
        assertEquals(4, logged(TAG, "onConsumeFinished Error:" + BillingClient.BillingResponse.ITEM_NOT_OWNED));
    }

    @Test
    public void resumeQueriesPurchasesAgainOnceBillingIsUp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Resuming before billing is set up must send the game nothing.
        controller.pause().resume();
        assertTrue(received("Native.OnSetupComplete").isEmpty());
        setUpBilling(controller.get());
        controller.pause().resume();
        settle(controller.get());
        // Setup sends two setup-complete messages, and the resume after it adds one, so three in
        // all.
        assertEquals(3, received("Native.OnSetupComplete").size());
    }

    @Test
    public void destroyEndsBillingAndResetsState() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        CrazyPlanetInternationalBaseActivity activity = setUpBilling(controller.get());
        // The manager is kept here because destroy must null the activity's field; its response
        // code is checked afterwards.
        GoogleBillingManager manager = activity.mGoogleBillingManager;
        controller.pause().stop().destroy();
        assertEquals(BillingClient.BillingResponse.SERVICE_DISCONNECTED, manager.getBillingClientResponseCode());
        assertNull(activity.mGoogleBillingManager);
        assertNull(activity.mGoogleBillingDataAdapter);
        assertFalse(activity.isSetupComplete());
        assertFalse(activity.isSupported());
    }
}
