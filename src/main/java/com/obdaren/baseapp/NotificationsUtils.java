package com.obdaren.baseapp;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Tells whether the user lets this app post notifications.
 */
public class NotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reflects the user's per-app switch; this call needs API level 24 or newer.
        return manager.areNotificationsEnabled();
    }
}
