/*
 * Checks the activity's Messenger share and Facebook re-authorisation paths. Sharing goes through
 * FacebookMessengerHelper's static call, which returns "true" or "false" as a string and later
 * reports the activity result to the game under SHARE_RESULT. GameTestSupport resets the helper's
 * static instance before each test, so no helper carries over between tests.
 */
package com.obdaren.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.MessageDialog;
import com.obdaren.facebookmessengerhelper.FacebookMessengerHelper;
import com.obdaren.island.android.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends GameTestSupport {
    /**
     * The object and method the game's receiver gets share results on.
     */
    static final String SHARE_RESULT = "_FacebookMessengerMessageReceiver.OnShareResult";

    static String share() {
        return FacebookMessengerHelper.ShareToMessengerNormal("Island", "Come play", "https://example.com/i.png", "Play", "https://example.com/play");
    }

    @Test
    public void shareToMessengerStartsTheShareAndReportsItsResult() {
        // Installing a package with Messenger's name is what makes Messenger count as present.
        // Without it the share returns "false" and starts nothing.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = MessageDialog.MESSENGER_PACKAGE;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).installPackage(messenger);

        assertEquals("true", share());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1001, and the subtitle and button URL are carried as intent extras.
        assertEquals(1001, started.requestCode);
        assertEquals(MessageDialog.MESSENGER_PACKAGE, started.intent.getPackage());
        assertEquals("Come play", started.intent.getStringExtra("subtitle"));
        assertEquals("https://example.com/play", started.intent.getStringExtra("button_url"));

        // Three results arrive in order: OK with a post id, a cancel with no data, and a cancel
        // with an error extra. They must be reported as "true", "false", "false".
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(MessageDialog.EXTRA_POST_ID, "post-1"));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent().putExtra(MessageDialog.EXTRA_ERROR, "boom"));
        assertEquals(Arrays.asList("true", "false", "false"), received(SHARE_RESULT));
    }

    @Test
    public void shareWithoutMessengerReturnsFalse() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("false", share());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void reauthorizationIsStartedForResult() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.reauthorizeFacebookDataAccess();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_REAUTHORIZE, started.intent.getAction());
        // Started for result with LoginManager's request code, so the answer returns through the
        // activity's result path.
        assertEquals(LoginManager.REQUEST_CODE, started.requestCode);
    }
}
