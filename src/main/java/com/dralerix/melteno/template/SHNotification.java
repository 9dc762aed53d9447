/*
 * Receives a broadcast and posts a notification built from its title, content and notificationId
 * extras. Tapping the notification opens the app's launch activity and dismisses the notification.
 */
package com.dralerix.melteno.template;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import rs.AppR;

/**
 * Target of DaemonJobService's alarms: posts the local notification that the intent carries;
 * tapping it opens the game.
 */
public class SHNotification extends BroadcastReceiver {

    private static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id serves as both the PendingIntent request code and the notification id. Broadcasts
        // with different ids therefore give separate notifications, while a repeated id replaces
        // the earlier one; a missing extra gives id 0.
        int nid = intent.getIntExtra("notificationId", 0);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent open = PendingIntent.getActivity(context, nid, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel. Creating a channel that already
            // exists leaves it in place, so this call can run on every broadcast.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(AppR.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(AppR.drawable.icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(nid, builder.build());
    }
}
