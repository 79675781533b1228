/*
 * Checks that a purchase reaches the game only when its signature verifies against the activity's
 * public key. A fresh RSA pair signs purchase JSON with SHA1withRSA. KeyedActivity returns that
 * pair's public key, while plain MainActivity uses the key it ships. verificationRules calls
 * GoogleBillingSecurity.verifyPurchase directly.
 */
package com.obdaren.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.obdaren.baseapp.billing.GoogleBillingSecurity;
import com.obdaren.island.android.MainActivity;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseVerificationTest extends GameTestSupport {
    /**
     * Generated once when the class loads, so every signature in a run matches PUBLIC_KEY.
     */
    static final KeyPair KEYS = newKeyPair();
    /**
     * getEncoded gives the X.509 form of an RSA public key, encoded here in standard Base64.
     */
    static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());

    /** The game's activity as a build that ships the test's public key. */
    public static class KeyedActivity extends MainActivity {
        @Override
        public String getGooglePlayPublicKey() {
            return PUBLIC_KEY;
        }
    }

    static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Checked exceptions become an error so the method can initialise a static field.
            throw new AssertionError(e);
        }
    }

    static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KEYS.getPrivate());
        // getBytes uses the default charset. The JSON here is plain ASCII.
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    static String purchaseJson(String orderId, String token) {
        // Only orderId and token vary; package, product and purchaseTime are fixed so the
        // game-side fields can be checked.
        return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.obdaren.island.android\",\"productId\":\"gems\","
                + "\"purchaseTime\":1767225600000,\"purchaseToken\":\"" + token + "\"}";
    }

    @Test
    public void onlySignedPurchasesReachTheGameAndOnlyWithTheKey() throws Exception {
        String signedJson = purchaseJson("signed-order", "signed-token");
        String tamperedJson = purchaseJson("tampered-order", "tampered-token");
        BillingStore.addOwnedPurchase(BillingClient.SkuType.INAPP, new Purchase(signedJson, sign(signedJson)));
        // The second purchase carries the signature of the first one's JSON, so it fails against
        // its own.
        BillingStore.addOwnedPurchase(BillingClient.SkuType.INAPP, new Purchase(tamperedJson, sign(signedJson)));

        CrazyPlanetInternationalBaseActivity shipped = BillingTest.setUpBilling(BillingTest.launch());
        assertTrue(shipped.isSetupComplete());
        // Setup completes, yet no transaction reaches the game: neither purchase verifies against
        // the shipped key.
        assertTrue(received("Native.OnTransactionComplete").isEmpty());

        CrazyPlanetInternationalBaseActivity keyed = Robolectric.buildActivity(KeyedActivity.class).setup().get();
        BillingTest.setUpBilling(keyed);
        List<String> transactions = received("Native.OnTransactionComplete");
        // Exactly one transaction arrives: the signed purchase, with its fields copied from the
        // JSON plus the original JSON and signature.
        assertEquals(1, transactions.size());
        JSONObject purchase = new JSONObject(transactions.get(0));
        assertEquals("signed-order", purchase.getString("orderId"));
        assertEquals("signed-token", purchase.getString("token"));
        assertEquals("gems", purchase.getString("sku"));
        assertEquals(1767225600000L, purchase.getLong("purchaseTime"));
        assertEquals("com.obdaren.island.android", purchase.getString("packageName"));
        assertEquals(signedJson, purchase.getString("originalJson"));
        assertEquals(sign(signedJson), purchase.getString("signature"));

        // Both tokens are consumed and the loopers settled. Nothing further is asserted.
        keyed.consume("signed-token");
        keyed.consume("tampered-token");
        settle(keyed);
    }

    @Test
    public void verificationRules() throws Exception {
        String data = purchaseJson("o", "t");
        assertTrue(GoogleBillingSecurity.verifyPurchase(PUBLIC_KEY, data, sign(data)));
        // A single added space changes the signed data, so the check fails.
        assertFalse(GoogleBillingSecurity.verifyPurchase(PUBLIC_KEY, data + " ", sign(data)));
        assertFalse(GoogleBillingSecurity.verifyPurchase("", data, sign(data)));
        // A signature that is not Base64 gives false rather than an exception.
        assertFalse(GoogleBillingSecurity.verifyPurchase(PUBLIC_KEY, data, "not base64 !"));
        try {
            // A key that is not an X.509 key must throw IOException instead of returning false.
            GoogleBillingSecurity.verifyPurchase("AAAA", data, sign(data));
            fail("a key that is no X.509 key must throw");
        } catch (IOException expected) {
        }
    }
}
