/*
 * Single helper that asks NotificationManagerCompat whether the user allows this app to post
 * notifications.
 */
package com.dorvotra.powerapp.service;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {
    /**
     * 应用是否允许发送通知
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
