package com.obdaren.baseapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdaren.facebookmessengerhelper.FacebookMessengerHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part for the tests: a fresh process's Messenger helper, the loopers run until
 * the callbacks have arrived, and what the game received through UnitySendMessage.
 */
public abstract class GameTestSupport {

    @Before
    public void freshProcess() {
        // The Messenger helper is a static singleton; resetting it lets each test bind to its own
        // new activity. The field name must match the helper's.
        ReflectionHelpers.setStaticField(FacebookMessengerHelper.class, "_instance", null);
    }

    static void settle(CrazyPlanetInternationalBaseActivity activity) {
        // Callbacks hop between the background and main loopers; six rounds cover a chain of up to
        // six hops, and a longer one would not finish.
        for (int i = 0; i < 6; i++) {
            shadowOf(activity.getBackgroundThreadHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The messages the game got for "Object.Method", oldest first. */
    static List<String> received(String target) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(target + "(")) {
                // This strips "target(" and the closing ")"; for example,
                // "Native.OnSetupComplete(0)" gives "0".
                messages.add(item.msg.substring(target.length() + 1, item.msg.length() - 1));
            }
        }
        return messages;
    }

    static int logged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // This counts substring matches, so a shorter text also counts every longer message
            // that contains it.
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }
}
