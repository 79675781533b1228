/*
 * Checks the helper calls MainActivity offers the game: sharing text, the clipboard, notification
 * state, installed-package checks, the settings shortcut and permission results. Each test
 * launches a fresh activity under Robolectric and reads back started intents, shadow system
 * services or log lines.
 */
package com.obdaren.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.obdaren.island.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelpersTest extends GameTestSupport {

    static MainActivity launch() {
        // setup drives create, start and resume, so each test acts on a resumed activity.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void shareTextOpensAChooserForPlainText() {
        MainActivity activity = launch();
        activity.shareText("Island", "Join me");
        // The started intent is the chooser; the send intent it offers is wrapped in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Island", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clipboardRoundTripAndEmptyClipboard() {
        MainActivity activity = launch();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is cleared first so the empty case is checked. The test expects "" rather than
        // null.
        clipboard.clearPrimaryClip();
        assertEquals("", activity.getTextFromClipboard());
        activity.copyTextToClipboard("invite-code-42");
        // The clip is read directly here, so writing is proved apart from the activity's own read.
        assertEquals("invite-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("invite-code-42", activity.getTextFromClipboard());
    }

    @Test
    public void notificationsEnabledFollowsTheSystemSetting() {
        MainActivity activity = launch();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow setting is flipped both ways, so a fixed answer would fail one of the two
        // asserts.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(activity.isNotificationEnabled());
        shadowOf(manager).setNotificationsEnabled(true);
        assertTrue(activity.isNotificationEnabled());
    }

    @Test
    public void appInstalledOnlyForAnInstalledPackage() {
        MainActivity activity = launch();
        assertTrue(activity.isAppInstalled(activity.getPackageName()));
        // The shadow package manager has no such package.
        assertFalse(activity.isAppInstalled("com.example.not.installed"));
    }

    @Test
    public void requestPermissionOpensTheSettings() {
        MainActivity activity = launch();
        activity.requestPermission();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eachPermissionIsJudgedByItsOwnGrant() {
        MainActivity activity = launch();
        // One grant and one denial come in a single result. Each permission must be logged exactly
        // once with its own outcome under the "[Aladin]" tag.
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, logged("[Aladin]", Manifest.permission.CAMERA + " Granted!"));
        assertEquals(1, logged("[Aladin]", Manifest.permission.RECORD_AUDIO + " Denied!"));
    }
}
