/*
 * Drives MainActivity through Robolectric's full start-up and then checks what start-up left
 * behind. The checks cover the static activity references, the Messenger page id and callback
 * setup, the Facebook SDK, the background handler thread, the crash-report app id and the network
 * security config resource.
 */
package com.obdaren.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;

import com.facebook.FacebookSdk;
import com.obdaren.facebookmessengerhelper.FacebookMessengerHelper;
import com.obdaren.island.android.MainActivity;
import com.obdaren.island.android.resources.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends GameTestSupport {

    @Test
    public void onCreateRunsWhole() throws Exception {
        // setup() runs create, start, postCreate, resume and visible in turn, so every check below
        // sees the state after the whole start-up and not just after onCreate.
        CrazyPlanetInternationalBaseActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("[Aladin]", activity.TAG);
        // The base activity and the Unity player each hold the activity in a static field, so a
        // second activity in the same process would replace both values.
        assertEquals(activity, CrazyPlanetInternationalBaseActivity.currentActivity);
        assertEquals("YOUR_MESSENGER_PAGE_ID", FacebookMessengerHelper.getFacebookMessengerPageId());
        assertTrue(activity.handlerThread.isAlive());
        // The background handler must run on handlerThread's looper, so that work posted to it
        // runs off the main thread.
        assertEquals(activity.handlerThread.getLooper(), activity.getBackgroundThreadHandler().getLooper());
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(FacebookMessengerHelper.callbackManager != null);
        assertEquals(activity, UnityPlayer.currentActivity);
        // In the dialog class, only the three-argument registerCallback changes the request code
        // from its default, so start-up must have registered the dialog under 1001.
        assertEquals(1001, FacebookMessengerHelper.instance().dialog.getRequestCode());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals(R.xml.network_security_config, activity.getApplicationInfo().networkSecurityConfigRes);
        XmlResourceParser config = activity.getResources().getXml(R.xml.network_security_config);
        // next() advances the parser on each test, so the empty body is enough to skip the
        // start-document event and reach the root element's start tag.
        while (config.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals("network-security-config", config.getName());
    }
}
