/*
 * Shows a number on the launcher icon by posting a low-importance notification whose number is the
 * count; a count of zero or less removes it.
 */
package com.yd.bn.utilitys;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.yd.bn.settings_my.Gloab_setting_vars;

/** Launcher badge count shown through a quiet notification carrying the number. */
public class BadgeUtil {
    /**
     * On API 26 and above, the notification channel id; the channel is created on each call with a
     * count above zero.
     */
    private static final String CHANNEL_ID = "badge";
    /**
     * A fixed id, so every call replaces the previous badge notification instead of adding another
     * one.
     */
    private static final int NOTIFY_ID = 1;

    //count 为 0 时清除角标
    public static void setBadgeCount(Context context, int count, int iconRes) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        if (count <= 0) {
            nm.cancel(NOTIFY_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "复习提醒数量", NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(true);
            // Creating a channel that already exists with this id does not add a second one, so
            // calling this repeatedly is harmless.
            nm.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(Gloab_setting_vars.appCname)
                .setContentText("待复习 " + count + " 条")
                .setNumber(count)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setOnlyAlertOnce(true);
        nm.notify(NOTIFY_ID, builder.build());
    }
}
