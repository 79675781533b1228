/*
 * A walkthrough rather than a check: one method plays the game's calls in order on the real
 * MainActivity. After each step it prints the UnitySendMessage lines the game got since the
 * previous step. Store stock and an installed Messenger are prepared first, then billing,
 * purchases, consume, resume, sharing, Facebook, device helpers and teardown follow. It asserts
 * nothing, so it passes whatever is printed.
 */
package com.obdaren.baseapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.SkuDetails;
import com.facebook.share.widget.MessageDialog;
import com.obdaren.facebookmessengerhelper.FacebookMessengerHelper;
import com.obdaren.island.android.MainActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: plays the game's part on the real MainActivity, as Unity's C# calls it, and prints what the game
 * receives. Not part of the test run; start it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample extends GameTestSupport {
    /**
     * Shared by show and started for the single run.
     */
    private CrazyPlanetInternationalBaseActivity activity;
    /**
     * Index of the first game message not yet printed, so each heading lists only new ones.
     */
    private int shown;

    private void show(String heading) {
        // Settling first makes pending callbacks land under the heading of the step that caused
        // them.
        settle(activity);
        System.out.println("== " + heading);
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; shown < messages.size(); shown++) {
            System.out.println("   game <- " + messages.get(shown).msg);
        }
    }

    private String started() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Prints "nothing" when no activity was started for result.
        return started == null ? "nothing" : started.intent + " for result " + started.requestCode;
    }

    @Test
    public void playTheGame() throws Exception {
        BillingStore.addProduct(new SkuDetails("{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"Gems\",\"description\":\"A bag of gems\"}"));
        BillingStore.addProduct(new SkuDetails("{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\",\"title\":\"VIP\",\"description\":\"Monthly VIP\"}"));
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = MessageDialog.MESSENGER_PACKAGE;
        // Messenger is installed on the application's package manager before launch, so the share
        // step finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messenger);

        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        activity = host.get();
        show("start-up: log tag " + activity.getLogTag() + ", Bugly app id " + CrashReport.getAppID());

        // The same order as BillingTest.setUpBilling; show does the settling.
        activity.init(false);
        activity.setup();
        show("billing setup");
        System.out.println("   isSetupComplete=" + activity.isSetupComplete() + " isSupported=" + activity.isSupported());
        activity.loadProductList("gems,vip,unknown");
        show("product list");
        activity.makePurchase("order-1", "gems", "uid-7", "google", BillingClient.SkuType.INAPP);
        show("purchase of gems (the store answers unpaid)");
        activity.makePurchase("order-2", "no-such-sku", "uid-7", "google", BillingClient.SkuType.INAPP);
        show("purchase of an unknown sku");
        // Prints the key the build returns. PurchaseVerificationTest shows this build passing no
        // purchase to the game.
        System.out.println("== purchase verification: the shipped key is \"" + activity.getGooglePlayPublicKey() + "\", so no purchase is kept");
        activity.consume("token-the-store-does-not-own");
        show("consume of a token the store does not own");
        // Counts every consume call logged so far in the run.
        System.out.println("   " + logged("[Aladin]", "[Android consume]") + " consume calls");
        host.pause().resume();
        show("restore on resume: purchases queried again");

        activity.shareText("Island", "Join me on the island");
        System.out.println("== share text: " + shadowOf(activity).getNextStartedActivity());
        String answer = FacebookMessengerHelper.ShareToMessengerNormal("Island", "Come play", "https://example.com/i.png", "Play", "https://example.com/play");
        // peek leaves the intent queued so that started() on the next line takes and prints it;
        // the intent is kept to deliver results.
        Intent share = shadowOf(activity).peekNextStartedActivityForResult().intent;
        System.out.println("== share to Messenger returned " + answer + ", started " + started());
        // Delivers success and then cancel to the same share intent.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra(MessageDialog.EXTRA_POST_ID, "post-1"));
        shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null);
        show("share results: success, then cancel");
        activity.reauthorizeFacebookDataAccess();
        System.out.println("== Facebook re-authorisation started " + started());

        activity.copyTextToClipboard("invite-code-42");
        System.out.println("== clipboard: " + activity.getTextFromClipboard());
        System.out.println("== notifications enabled: " + activity.isNotificationEnabled());
        System.out.println("== installed: " + activity.isAppInstalled(MessageDialog.MESSENGER_PACKAGE) + ", other: " + activity.isAppInstalled("com.example.none"));
        activity.requestPermission();
        System.out.println("== settings: " + shadowOf(activity).getNextStartedActivity());
        // The same mixed grant and denial as ActivityHelpersTest.
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        System.out.println("== permission results: " + logged("[Aladin]", "Granted!") + " granted, " + logged("[Aladin]", "Denied!") + " denied");

        host.pause().stop().destroy();
        // After teardown the manager field prints as null, as BillingTest asserts.
        System.out.println("== clean-up: isSetupComplete=" + activity.isSetupComplete() + " billing manager=" + activity.mGoogleBillingManager);
    }
}
